/*
 * Declares pointer actions at a screen point (press, move, release, set focus, query status), plus
 * a pen-key state setter and getter and a selection-text getter.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

public interface PointerController {


	public abstract void changePenKeyStatus(boolean b);
	public abstract boolean getPenKeyStatus();
	public abstract PointerStatusInfo getPointerStatus(Point pt);
	public abstract String getSelectString();
	public abstract boolean movePointer(Point pt);
	public abstract boolean pressPointer(Point pt);
	public abstract EventExecInfo releasePointer(Point pt);

	public abstract boolean setFocus(Point pt);
}
