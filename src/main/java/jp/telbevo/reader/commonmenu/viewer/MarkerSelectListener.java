/*
 * Single-method callback that receives the marker function code sent by MarkerMenuClickListener.
 */
package jp.telbevo.reader.commonmenu.viewer;

public interface MarkerSelectListener
{
	void onMarkerSelectFunc(int func);
}
