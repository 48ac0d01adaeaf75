/*
 * Region callbacks; each confirmed single tap fires one of left/right/center and one of
 * upper/lower.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener;

/**
 * UI操作Listenerインターフェースクラス.
 * 
 */
public interface UIEventListener {

    public abstract void onLeftAreaTapped();

    public abstract void onRightAreaTapped();

    public abstract void onCenterAreaTapped();

    public abstract void onUpperAreaTapped();

    public abstract void onLowerAreaTapped();

}
