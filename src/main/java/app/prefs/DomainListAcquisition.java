/*
 * Building an instance refreshes the shared static domainListAcquisitionDate from the shelf store,
 * or sets the sentinel default when the key is unset; the two formats are exposed for callers.
 */
package app.prefs;

import java.text.SimpleDateFormat;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

public final class DomainListAcquisition {
    public static String domainListAcquisitionDate;
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DomainListAcquisition() {
        domainListAcquisitionDate = PreferenceManager2.getInstance().getString2("domainlist_acquisition_date", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
    }
}
