/*
 * Single-method callback that reports a selected function as an int code.
 */
package jp.telbevo.reader.commonmenu.viewer;

public interface CharSelectListener
{
	void onCharSelectFunc(int func);
}
