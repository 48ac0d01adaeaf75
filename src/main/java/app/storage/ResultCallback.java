/*
 * Receives a ReaderModel result together with any target object.
 */
package app.storage;

public interface ResultCallback {
	public void onResult(ReaderModel result,Object target);
}
