/*
 * Listener contract with two callbacks around the viewer-opening animation.
 */
package app.afterreading;

public interface ViewerAnimationListener {
	// アニメーション開始のイベント
	public void onStartOpenViewerAnimation();
	// アニメーション完了のイベント
	public void onEndOpenViewerAnimation();
}
