/*
 * Holds a raw map of active download instances for one viewer; ViewerDownloadListener removes an
 * entry by content ID when that download ends.
 */
package jp.telbevo.reader.commonmenu.viewer;

import java.util.HashMap;

public final class DownloadRegistry {
    public final ViewerBaseActivity viewer;
    public final HashMap downloadInstances;

    public DownloadRegistry(ViewerBaseActivity viewer) {
        this.viewer = viewer;
        downloadInstances = new HashMap<>();
    }
}
