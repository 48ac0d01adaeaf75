/*
 * Click handler that hands a fixed selection number to a callback and then hides a view.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;

public final class CharSelectClickListener implements View.OnClickListener {
    public final int action;
    public final CharSelectListener callback;
    public final View view;

    /**
     * view must not be null, since every click hides it.
     */
    public CharSelectClickListener(CharSelectListener callback, View view, int action) {
        this.action = action;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // Each action gives a callback value one higher: 0 gives 1, 1 gives 2, 2 gives 3, and 3 or
        // any other value gives 4. The view is hidden in every case, even when callback is null.
        switch (action) {
            case 0:
                if(callback != null) this.callback.onCharSelectFunc(
                    1
                );

                view.setVisibility(View.GONE);
                break;
            case 1:
                if(callback != null) this.callback.onCharSelectFunc(
                    2
                );

                view.setVisibility(View.GONE);
                break;
            case 2:
                if(callback != null) this.callback.onCharSelectFunc(
                    3
                );

                view.setVisibility(View.GONE);
                break;
            default:
            case 3:
                if(callback != null) this.callback.onCharSelectFunc(
                    4
                );

                view.setVisibility(View.GONE);
                break;
        }

    }

}
