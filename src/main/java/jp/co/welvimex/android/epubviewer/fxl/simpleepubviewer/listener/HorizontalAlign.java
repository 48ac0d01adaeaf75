package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener;

/**
 * 水平方向の配置方法.
 */
public enum HorizontalAlign {
    /** 左揃え */
    LEFT,
    /** 中央揃え */
    CENTER,
    /** 右揃え */
    RIGHT,
}
