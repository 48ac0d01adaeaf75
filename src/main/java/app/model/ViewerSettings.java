/*
 * Holds a viewer's reading and display options as public mutable fields, and implements
 * Serializable so an instance can be written whole with Java serialization. The constructor starts
 * bookFormat at UNKNOWN, colorTone at ORIGINAL, every other non-final enum field at NONE, every
 * flag at false and brightness at 0.
 */
package app.model;

import java.io.Serializable;

/**
 * ビューア設定クラス
 */
public final class ViewerSettings implements Serializable {
    public Orientation readingDirection;
    public TouchOperation touchOperation;
    /**
     * Final and set to LRTAP, while touchOperation starts at NONE and can change.
     */
    public final TouchOperation fallbackTouchOperation;
    public ContentFormat bookFormat;
    public FontSize fontSize;
    public FontFamily fontFamily;
    public PageTurnEffect pageTurnEffect;
    public ColorTone colorTone;
    public MarginSize marginSize;
    public PageEdgeState pageEdgeState;
    public boolean autoCrop;
    public boolean tapToTurn;
    public int brightness;
    public boolean verticalText;
    public boolean keepScreenOn;
    public boolean nightMode;

    {
        // This DisplayMode is a local of the initializer block and sets no field.
        DisplayMode displayMode = DisplayMode.NONE;
    }

    public ViewerSettings() {
        this.bookFormat = ContentFormat.UNKNOWN;
        this.fontSize = FontSize.NONE;
        this.fontFamily = FontFamily.NONE;
        this.pageTurnEffect = PageTurnEffect.NONE;
        this.colorTone = ColorTone.ORIGINAL;
        this.readingDirection = Orientation.NONE;
        this.touchOperation = TouchOperation.NONE;
        this.fallbackTouchOperation = TouchOperation.LRTAP;
        this.marginSize = MarginSize.NONE;
        this.pageEdgeState = PageEdgeState.NONE;
        this.autoCrop = false;
        this.tapToTurn = false;
        this.brightness = 0;
        this.verticalText = false;
        this.keepScreenOn = false;
        this.nightMode = false;
    }
}
