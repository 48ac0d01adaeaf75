/*
 * Table that maps each BookTitleModel.STATUS ordinal to a fixed case number (NORMAL 1,
 * DOWNLOAD_RESUME 2, DOWNLOADING 3, DOWNLOAD_COMPLETE 4) so code can switch on a status as an int.
 * Each entry is set in its own try block. If a constant is missing at run time, the
 * NoSuchFieldError leaves only that slot at 0.
 */
package jp.telbevo.reader.commonmenu.viewer;

import jp.telbevo.reader.model.BookTitleModel;

// BookTitleModel.STATUSのswitch文用の対応表
public abstract class BookStatusSwitchMap {
    public static final int[] $SwitchMap$jp$telbevo$reader$model$BookTitleModel$STATUS = new int[BookTitleModel.STATUS.values().length];

    static {
        try {
            $SwitchMap$jp$telbevo$reader$model$BookTitleModel$STATUS[BookTitleModel.STATUS.STATUS_NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$model$BookTitleModel$STATUS[BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$model$BookTitleModel$STATUS[BookTitleModel.STATUS.STATUS_DOWNLOADING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$telbevo$reader$model$BookTitleModel$STATUS[BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
