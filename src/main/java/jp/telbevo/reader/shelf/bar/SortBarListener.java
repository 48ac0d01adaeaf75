package jp.telbevo.reader.shelf.bar;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * ソートリスナー
 */
public interface SortBarListener
{
    /** ソート実行開始報告 */
    public void onNotifySortStart(SortBarController sortbar);
    /** ソート完了時報告 */
    public void onNotifySortComplete(SortBarController sortbar, ArrayList<BookTitleModelSmall> contents);
    /** ソート失敗時報告 */
    public void onNotifySortFailed(SortBarController sortbar);
    /** ソートキャンセル時報告 */
    public void onNotifySortCancel(SortBarController sortbar);
}
