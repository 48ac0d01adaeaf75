package app.license;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.error.DatabaseException;
import app.storage.BookDatabase;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * Per-title reading limit (閲覧期限) of one title volume: the volume's read_expiration, which the
 * store sends as time_limit in the product detail. Written from its callers (shelf, search, viewer
 * menus): an expired volume is not opened and the shelf offers to remove it.
 */
public class BookLicenseChecker {

    private final String titleId;
    private final String volNo;

    public BookLicenseChecker(String titleId, String volNo) {
        this.titleId = titleId;
        this.volNo = volNo;
    }

    /**
     * true when the volume's reading period has ended, or when its record can't be read.
     * The date rule is the one BookDatabase applies to read_expiration: "yyyy-MM-dd HH:mm:ss",
     * a date alone meaning the start of that day, an empty value meaning no limit.
     */
    public boolean isExpired() {
        BookTitleModel model;
        try {
            BookDatabase database = BookDatabase.getInstance();
            model = database.findTitle(titleId, volNo, false);
            if (model == null) {
                model = database.findTitle(titleId, volNo, true);
            }
        } catch (DatabaseException e) {
            return true;
        }
        if (model == null || model.getRead_expiration() == null || model.getRead_expiration().isEmpty()) {
            return false;
        }
        StringBuilder expiration = new StringBuilder(model.getRead_expiration());
        if (expiration.length() != 19) {
            expiration.append(" 00:00:00");
        }
        try {
            Date limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiration.toString());
            return new Date().after(limit);
        } catch (ParseException e) {
            return false;
        }
    }
}
