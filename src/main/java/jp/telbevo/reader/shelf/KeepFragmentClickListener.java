/*
 * Forwards each click, with the clicked view, to KeepFragment.invokeNoOpClick.
 */
package jp.telbevo.reader.shelf;

import android.view.View;

public final class KeepFragmentClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        KeepFragment.invokeNoOpClick(view);
    }
}
