/*
 * Touch listener for a book row that records the row's thumbnail and progress bar on the shared
 * adapter and then drives pressed feedback. Each event goes to the adapter's gesture detector
 * first and is then checked directly: down tints the thumbnail, and up or cancel clears the tint.
 * It returns false, so the row's click listener still receives the tap.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.telbevo.reader.R;

public final class ItemTouchListener implements View.OnTouchListener
{
    public final BookListAdapter adapter;

    public ItemTouchListener(BookListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        ImageView touchedImage = (ImageView) v.findViewById(R.id.shelf_book_list_thumbnail);
        adapter.touchedImage = touchedImage;
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.shelf_book_download_progressbar);
        adapter.touchedProgress = progressBar;

        adapter.gestureDetector.onTouchEvent(event);
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            /**
             * 押下表示にする
             */
            adapter.showPressFeedback();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            /**
             * 画像を元に戻す
             */
            adapter.clearPressFeedback();
        }

        return false; // イベントは消費しない
    }
}
