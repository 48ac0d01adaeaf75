/*
 * Holds the title, the volume and the shelf activity until run, so the activity stays referenced
 * until the posted runnable has executed.
 */
package app.sample;

import app.webpage.ProductDetailFetcher;
import jp.telbevo.reader.shelf.BSFragmentActivity;

/**
 * The contents menu's "read sample": the shelf activity downloads and opens the sample of one
 * volume (posted so it starts after the menu click returns).
 */
public final class SampleDownloadRunnable implements Runnable {
    public final String titleId;
    public final String volNo;
    public final ProductDetailFetcher fetcher;
    public final BSFragmentActivity activity;

    public SampleDownloadRunnable(String titleId, String volNo, ProductDetailFetcher fetcher, BSFragmentActivity activity) {
        this.titleId = titleId;
        this.volNo = volNo;
        this.fetcher = fetcher;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only titleId and volNo are passed on; the activity both downloads the sample and opens
        // it.
        activity.downloadSampleBookFromBookActionMenuDialog(titleId, volNo);
    }
}
