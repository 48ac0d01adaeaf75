/*
 * Drives the viewer's search bar: it swaps icons between normal and pressed drawables, reads and
 * writes the search text, rotates the option-menu arrow and switches between the normal bar and
 * the search-entry layout. None of its layout fields is assigned in this class, so each method
 * works on whatever views have been stored in them. Some methods skip their work when a field is
 * null, and others dereference the field directly. Book and author names are kept in fields and
 * copied into their text views when those views exist.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.StringUtil;
import jp.telbevo.reader.R;

public final class SearchBarView extends BaseViewerLayout {
    /**
     * Parallel to pressedIconIds: slot 0 is the back-to-shelf icon, slots 2 and 3 are the backward
     * and forward search icons, and slot 4 is the option menu; setIconState applies no drawable
     * for slot 1.
     */
    public static final int[] normalIconIds = {R.drawable.btn_30back, R.drawable.btn_bookname, R.drawable.btn_search_bl, R.drawable.btn_search_fw, R.drawable.btn_func_menu};
    public static final int[] pressedIconIds = {R.drawable.btn_30back_p, R.drawable.btn_bookname_p, R.drawable.btn_search_bl_p, R.drawable.btn_search_fw_p, R.drawable.btn_func_menu_p};
    public String authorName;
    public TextView authorNameView;
    public LinearLayout backShelfLayout;
    public String bookName;
    public TextView bookNameView;
    public LinearLayout bottomLayout;
    public LinearLayout normalSearchLayout;
    public LinearLayout optionMenuLayout;
    public LinearLayout topLayout;
    public int viewWidth;
    public EditText mEditText = null;
    public LinearLayout mSearchClearLayout = null;
    public LinearLayout searchDialogLayout = null;
    public LinearLayout leftSearchLayout = null;
    public LinearLayout rightSearchLayout = null;

    public SearchBarView(Activity activity) {
        super(activity);
    }

    private ImageView getBackShelfImageView() {
        return (ImageView) this.backShelfLayout.findViewById(R.id.btn_to_booklist);
    }

    private ImageView getLeftSearchImageView() {
        return (ImageView) this.leftSearchLayout.findViewById(R.id.btn_search_backward);
    }

    private ImageView getOptionMenuImageView() {
        return (ImageView) this.optionMenuLayout.findViewById(R.id.option_menu_arrow);
    }

    private ImageView getRightSearchImageView() {
        return (ImageView) this.rightSearchLayout.findViewById(R.id.btn_search_forward);
    }

    /**
     * Picks the ImageView for the slot and sets the drawable from the same slot of the pressed or
     * normal array; e.g. index 3 with pressed true puts pressedIconIds[3] on the forward-search
     * image. Index 1, any index outside 0, 2, 3 and 4, or a null container layout leaves every
     * icon unchanged.
     */
    public final void setIconState(int index, boolean pressed) {
        int iconIds;
        ImageView targetImageView = null;
        if (index == 0) {
            LinearLayout linearLayout = this.backShelfLayout;
            targetImageView = linearLayout != null ? getBackShelfImageView() : null;
        } else if (index == 2) {
            LinearLayout linearLayout2 = this.leftSearchLayout;
            targetImageView = linearLayout2 != null ? getLeftSearchImageView() : null;
        } else if (index == 3) {
            LinearLayout linearLayout3 = this.rightSearchLayout;
            targetImageView = linearLayout3 != null ? getRightSearchImageView() : null;
        } else if (index == 4) {
            LinearLayout linearLayout4 = this.optionMenuLayout;
            targetImageView = linearLayout4 != null ? getOptionMenuImageView() : null;
        }
        if (targetImageView != null) {
            if (pressed) {
                iconIds = pressedIconIds[index];
            } else {
                iconIds = normalIconIds[index];
            }
            targetImageView.setImageResource(iconIds);
        }
    }

    /**
     * Sets both search arrows to their alternate drawables, and does nothing if either image is
     * not found in its layout.
     */
    public final void resetSearchIcons() {
        ImageView leftImageView = getLeftSearchImageView();
        ImageView rightImageView = getRightSearchImageView();
        if (leftImageView == null || rightImageView == null) {
            return;
        }
        leftImageView.setImageResource(R.drawable.btn_search_bl_a);
        rightImageView.setImageResource(R.drawable.btn_search_fw_a);
    }

    public final void hideKeyboard() {
        // The window token comes from mEditText, so that field must be set before this is called.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(this.mEditText.getWindowToken(), 0);
    }

    public void setEditText(String text) {
        EditText editText = this.mEditText;
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * Returns null when no edit text is attached. Text for which StringUtil.countChars reports
     * more than 255 is passed through StringUtil.truncate with a limit of 255; shorter text is
     * returned as typed.
     */
    public String getEditText() {
        EditText editText = this.mEditText;
        if (editText != null) {
            if (StringUtil.countChars(editText.getText().toString()) > 255) {
                EditText editText2 = this.mEditText;
                return StringUtil.truncate(255, editText2.getText().toString());
            }
            return editText.getText().toString();
        }
        return null;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public void setOptionButtonState(boolean opened) {
        // The pivot is the arrow's own centre (relative 0.5, 0.5), and setFillAfter keeps the
        // final angle, so opening leaves the arrow turned 180 degrees and closing turns it back to
        // 0.
        ImageView image = (ImageView) this.optionMenuLayout.findViewById(R.id.option_menu_arrow);
        if (opened) {
            RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
            rotateAnim.setFillAfter(true);
            image.startAnimation(rotateAnim);
            return;
        }
        RotateAnimation rotateAnim2 = new RotateAnimation(180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        rotateAnim2.setFillAfter(true);
        image.startAnimation(rotateAnim2);
    }

    public void setSearchDialogEnable(boolean mode) {
        View dialogView = this.searchDialogLayout;
        View normalView = this.normalSearchLayout;
        // Visibility 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the two layouts shows
        // and the hidden one takes no space.
        if (mode) {
            normalView.setVisibility(8);
            dialogView.setVisibility(0);
            return;
        }
        normalView.setVisibility(0);
        dialogView.setVisibility(8);
    }

    public void setSearchEditClearLayout(View.OnClickListener listener) {
        LinearLayout linearLayout = this.mSearchClearLayout;
        // The clear layout is enabled here so that it responds to the listener just attached.
        linearLayout.setOnClickListener(listener);
        linearLayout.setEnabled(true);
    }

    public void setSearchEditTextWatcherEvent(TextWatcher textWatcher) {
        // The watcher is added rather than replacing earlier ones, so calling this twice leaves
        // both watchers attached.
        this.mEditText.addTextChangedListener(textWatcher);
    }

    public void setBookName(String bookName) {
        // The field is updated even when bookNameView is null; only the visible text depends on
        // the view.
        this.bookName = bookName;
        TextView textView = this.bookNameView;
        if (textView != null) {
            textView.setText(this.bookName);
        }
    }

    public void setAuthorName(String authorName) {
        // The field is updated even when authorNameView is null; only the visible text depends on
        // the view.
        this.authorName = authorName;
        TextView textView = this.authorNameView;
        if (textView != null) {
            textView.setText(this.authorName);
        }
    }

    @Override // android.view.View
    public void setEnabled(boolean enable) {
        // View.setEnabled does not pass the state down to child views, so the back-to-shelf layout
        // is set explicitly; backShelfLayout must be non-null here.
        super.setEnabled(enable);
        this.backShelfLayout.setEnabled(enable);
    }
}
