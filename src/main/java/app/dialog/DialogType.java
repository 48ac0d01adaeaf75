package app.dialog;

public enum DialogType {

	/**
	 * Only this type produces a dialog; any other type would be dropped by enqueue.
	 */
	INFORMATION; /* title and message */

}
