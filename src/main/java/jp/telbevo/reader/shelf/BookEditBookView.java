/*
 * A LinearLayout row whose BookEditBookCheckBox is found, stripped of its touch listener and
 * disabled once inflation finishes. Its state then changes only through clickCheck, which
 * BookEditGridView calls on a tap. Every method needs onFinishInflate to have run first.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BookEditBookView
  extends LinearLayout
{
  private BookEditBookCheckBox mCheckBox = null;
  
  public BookEditBookView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  /**
   * Toggles the box and returns the new state, so the caller can store it in the adapter.
   */
  public boolean clickCheck()
  {
    mCheckBox.toggle();
    return mCheckBox.isChecked();
  }
  
  public boolean isChecked()
  {
    return mCheckBox.isChecked();
  }
  
  public void onFinishInflate()
  {
    mCheckBox = ((BookEditBookCheckBox)findViewById(2131296412));
    mCheckBox.setOnTouchListener(null);
    mCheckBox.setEnabled(false);
    super.onFinishInflate();
  }
}
