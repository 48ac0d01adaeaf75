/*
 * A LinearLayout that carries a TextView and a PopupWindow as public fields; the constructor
 * leaves both null, so they must be assigned before use.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class PopupMenuLayout extends LinearLayout {
	public TextView textView;
	public PopupWindow popupWindow;
	
	
	public PopupMenuLayout(Context context) 
	{
		super(context);
	}

}
