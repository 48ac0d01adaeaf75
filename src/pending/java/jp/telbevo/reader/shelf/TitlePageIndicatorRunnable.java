/*
 * Stores an indicator, a page and an action code so that a page task can run later as a Runnable.
 * Action 0 calls runPostedPageTask, and any other value calls runDefaultPostedPageTask. Both calls
 * receive the stored indicator and page.
 */
package jp.telbevo.reader.shelf;

public final class TitlePageIndicatorRunnable implements Runnable {
    public final int action;

    public final TitlePageIndicator indicator;
    public final int page;

    public TitlePageIndicatorRunnable(TitlePageIndicator indicator, int page, int action) {
        this.action = action;

        this.indicator = indicator;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TitlePageIndicator.runPostedPageTask(this.indicator, this.page);
                return;
            default:
                TitlePageIndicator.runDefaultPostedPageTask(this.indicator, this.page);
                return;
        }
    }
}
