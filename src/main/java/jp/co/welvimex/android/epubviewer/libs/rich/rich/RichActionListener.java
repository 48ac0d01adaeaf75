/*
 * Callback that receives one parsed RichActionContent for each action delivered to it.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

public interface RichActionListener {

	public void onReceiveAction(RichActionContent content);
}
