/*
 * Forwards every call except getSelectString to a native method of the same name, splitting the
 * Point into its x and y ints. The native library is loaded in a static block when the class is
 * initialised, so the JNI_ methods are bound before any instance can call them. Each forwarding
 * wrapper catches Exception and hands it to the UI base from AbstractXmdfActivity for dispatch. It
 * then returns a neutral value instead of rethrowing, so callers see false, null or a default
 * status rather than an exception.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

public class PointerControllerImpl implements PointerController {

	private long heapPtr;

	static {
		System.loadLibrary("telbevo");
	}

	public PointerControllerImpl(long heapPointer) {
		heapPtr = heapPointer;
	}

	private native void JNI_changePenKeyStatus(boolean arg_State);

	private native boolean JNI_getPenKeyStatus();

	private native PointerStatusInfo JNI_getPointerStatus(int x, int y);

	private native boolean JNI_movePointer(int x, int y);

	private native boolean JNI_pressPointer(int x, int y);

	private native EventExecInfo JNI_releasePointer(int x, int y);

	private native boolean JNI_setFocus(int x, int y);

	@Override
	public void changePenKeyStatus(boolean b) {
		try {
			JNI_changePenKeyStatus(b);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}

	}

	@Override
	public boolean getPenKeyStatus() {
		try {
			return JNI_getPenKeyStatus();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return false;
		}
	}

	@Override
	public PointerStatusInfo getPointerStatus(Point pt) {
		try {
			return JNI_getPointerStatus(pt.x, pt.y);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// Fallback status uses object type 0 (UNKNOWN), no event, no selection, char kind 0
			// and list index 0; a char kind of 0 makes the constructor skip its char-kind check.
			return new PointerStatusInfo(0, false, false, (short) 0, 0);
		}
	}

	@Override
	public String getSelectString() {
		return null;
	}

	@Override
	public boolean movePointer(Point pt) {
		try {
			return JNI_movePointer(pt.x, pt.y);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return false;
		}
	}

	@Override
	public boolean pressPointer(Point pt) {
		try {
			return JNI_pressPointer(pt.x, pt.y);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return false;
		}
	}

	@Override
	public EventExecInfo releasePointer(Point pt) {
		try {
			return JNI_releasePointer(pt.x, pt.y);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// On failure this returns null, so callers must null-check the release result before
			// reading it.
			return null;
		}
	}

	@Override
	public boolean setFocus(Point pt) {
		try {
			return JNI_setFocus(pt.x, pt.y);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return false;
		}

	}



}
