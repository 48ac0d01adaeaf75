/*
 * Callback pair for a request to open the viewer and for the cancellation of that request.
 */
package app.afterreading;

public interface ViewerOpenListener {
  public void onOpenRequested();
  public void onOpenCancelled();
}
