/*
 * Mutable BookReaderModel holding status text and code, which start empty, a ready flag, an
 * optional response and a page index starting at 0. Only the page index and the ready flag have
 * accessors.
 */
package app.storage;

import jp.telbevo.reader.model.BookReaderModel;
import jp.telbevo.reader.model.GeneralResponseModel;

public final class ReaderModel implements BookReaderModel {
    public String statusText = "";
    public String statusCode = "";
    public boolean ready = false;
    public GeneralResponseModel response = null;
    public int pageIndex = 0;

    public ReaderModel() {
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final void setReady(boolean isReady) {
        this.ready = isReady;
    }

    public final void setPageIndex(int index) {
        this.pageIndex = index;
    }
}
