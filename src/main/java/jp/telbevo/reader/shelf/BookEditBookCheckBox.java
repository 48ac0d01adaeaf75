/*
 * A CheckBox that never consumes touches: onTouchEvent returns false, so taps pass on to its
 * parent, and its state changes only through calls such as toggle().
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class BookEditBookCheckBox
  extends CheckBox
{
  public BookEditBookCheckBox(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    return false;
  }
}
