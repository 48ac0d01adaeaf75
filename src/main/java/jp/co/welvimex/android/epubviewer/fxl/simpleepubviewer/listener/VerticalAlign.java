package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener;

/**
 * 垂直方向の配置方法.
 *
 */
public enum VerticalAlign {
    /** 上揃え */
    TOP,
    /** 中央揃え */
    MIDDLE,
    /** 下揃え */
    BOTTOM,
}
