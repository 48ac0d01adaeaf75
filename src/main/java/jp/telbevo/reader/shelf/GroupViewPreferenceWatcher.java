/*
 * Reads shelf settings from the shared DownloadSettings instance, calling load with the given
 * context before every read.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import app.prefs.DownloadSettings;
import app.prefs.SortOrder;

/**
 * 本棚の設定値を取得するクラス.
 *
 *
 */
public class GroupViewPreferenceWatcher {

    private SortOrder getSeriesIndFromPreference(Context context) {
        DownloadSettings settings = DownloadSettings.instance;
        settings.load(context);

        return settings.sortOrder;
    }

    /**
     * 新着表示の設定を取得する.
     *
     */
    public boolean getNewIndication(Context context) {
        // Returns the autoDownload value from the freshly loaded settings.
        DownloadSettings settings = DownloadSettings.instance;
        settings.load(context);

        return settings.autoDownload;
    }

    /**
     * Maps ASCENDING to 0 and every other sort order, including null, to 1.
     */
    public int getSeriesInd(Context context) {
        if (getSeriesIndFromPreference(context) == SortOrder.ASCENDING)
            return 0;

        return 1;
    } // end of getSeriesInd
}
