package jp.co.welrirel.android.xmdf;

/**
 * フローやテーブルに設定されている属性情報のラッパークラスクラス
 *
 */

public class FlowDefaultAttribute {
    /**
     * フローの詳細属性
     */

    public static final int XE_BINDING_NONE = 0;
    /**
     * フローの詳細属性
     */
    public static final int XE_BINDING_RIGHT = 1;
    /**
     * フローの詳細属性
     */
    public static final int XE_BINDING_LEFT = 2;

    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_NONE = 0;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_MAXIMUM = 1;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_BIG = 2;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_FALSE = 3;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_FALSE_ONLY = 4;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_TRUE = 1;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_TRUE_ONLY = 2;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_SMALL = 4;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_MEDIUM = 3;
    /**
     * デフォルト属性の種別
     */
    public static final int XE_DEFAULT_ATTRIBUTE_MINIMUM = 5;

//-----------------------------------------------------------------
    // VariableGroup
    //-----------------------------------------------------------------
    private int flowCount;
    /**
     * Plain value holder: fields are set once in the constructor and there are no setters.
     */
    private int baseline;
    private int viewType;
    private int letterSpacing;
    private int linePitch;
    private int margin;
    private String fontName;
    private int fontSize;
    private int boldFlag;
    private int rubyFlag;
    private boolean isTextColor;
    /**
     * Colour parts are Java bytes, so component values above 127 read back as negative numbers;
     * mask with 0xff to get 0 to 255.
     */
    private byte textcolor_R;
    private byte textcolor_G;
    private byte textcolor_B;
    /**
     * The bgcolor_* values mean something only when isBgColor is true; isTextColor plays the same
     * role for textcolor_*.
     */
    private boolean isBgColor;
    private byte bgcolor_R;
    private byte bgcolor_G;
    private byte bgcolor_B;
    private int binding;


//-----------------------------------------------------------------
    // ConstructorGroup
    //-----------------------------------------------------------------
    /**
     * フローの属性を格納する。
     * @param flowCount : Flow番号
     * @param baseline : Baseline
     * @param viewType : Flowの表示設定
     * @param letterSpacing : 字ピッチ
     * @param linePitch : 行ピッチ
     * @param margin : 行送り方向マージン
     * @param fontName : フォント名
     * @param fontSize : フォントサイズ
     * @param boldFlag : 半角文字太さ補正フラグ
     * @param rubyFlag : ルビ許可フラグ
     * @param textColor : テキストカラーの有無
     * @param textcolor_R : テキストカラーの赤成分値
     * @param textcolor_G : テキストカラーの緑成分値
     * @param textcolor_B : テキストカラーの青成分値
     * @param bgColor : 背景カラーの有無
     * @param bgcolor_R : 背景カラーの赤成分値
     * @param bgcolor_G : 背景カラーの緑成分値
     * @param bgcolor_B : 背景カラーの青成分値
     * @param binding : Flowの綴じ方向
     */
    public FlowDefaultAttribute(int flowCount, int baseline, int viewType, int letterSpacing,
            int linePitch, int margin, String fontName, int fontSize, int boldFlag, int rubyFlag,
            boolean textColor, byte textcolor_R, byte textcolor_G, byte textcolor_B,
            boolean bgColor, byte bgcolor_R, byte bgcolor_G, byte bgcolor_B,
            int binding) {
        // Every argument is stored as given with no range or null check.
        this.flowCount = flowCount;
        this.baseline = baseline;
        this.viewType = viewType;
        this.letterSpacing = letterSpacing;
        this.linePitch = linePitch;
        this.margin = margin;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.boldFlag = boldFlag;
        this.rubyFlag = rubyFlag;
        this.isTextColor = textColor;
        this.textcolor_R = textcolor_R;
        this.textcolor_G = textcolor_G;
        this.textcolor_B = textcolor_B;
        this.isBgColor = bgColor;
        this.bgcolor_R = bgcolor_R;
        this.bgcolor_G = bgcolor_G;
        this.bgcolor_B = bgcolor_B;
        this.binding = binding;
    }

//-----------------------------------------------------------------
    // AccessorGroup
    //-----------------------------------------------------------------

    /**
     *
     * @return Baseline
     */
    public int getBaseline() {
        return baseline;
    }

    /**
     *
     * @return 背景色の青成分
     */
    public byte getBgColor_B() {
        return bgcolor_B;
    }

    /**
     *
     * @return 背景色の緑成分
     */
    public byte getBgColor_G() {
        return bgcolor_G;
    }

    /**
     *
     * @return 背景色の赤成分
     */
    public byte getBgColor_R() {
        return bgcolor_R;
    }

    /**
     *
     * @return フローの綴じ方向
     */
    public int getBinding() {
        return binding;
    }

    /**
     *
     * @return 半角文字太さ補正フラグ
     */
    public int getBoldFlag() {
        return boldFlag;
    }

    /**
     *
     * @return フロー番号
     */
    public int getFlowCount() {
        return flowCount;
    }

    /**
     *
     * @return フォント名
     */
    public String getFontName() {
        return fontName;
    }

    /**
     *
     * @return フォントサイズ
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     *
     * @return 背景カラーの有無
     */
    public boolean getIsBgColor() {
        return isBgColor;
    }

    /**
     *
     * @return テキストカラーの有無
     */
    public boolean getIsTextColor() {
        return isTextColor;
    }

    /**
     *
     * @return 字ピッチ
     */
    public int getLetterSpacing() {
        return letterSpacing;
    }

    /**
     *
     * @return 行ピッチ
     */
    public int getLinePitch() {
        return linePitch;
    }

    /**
     *
     * @return 行送り方向マージン
     */
    public int getMargin() {
        return margin;
    }

    /**
     *
     * @return ルビ許可フラグ
     */
    public int getRubyFlag() {
        return rubyFlag;
    }

    /**
     *
     * @return テキストカラーの青成分
     */
    public byte getTextColor_B() {
        return textcolor_B;
    }

    /**
     *
     * @return テキストカラーの緑成分
     */
    public byte getTextColor_G() {
        return textcolor_G;
    }

    /**
     *
     * @return テキストカラーの赤成分
     */
    public byte getTextColor_R() {
        return textcolor_R;
    }

    /**
     *
     * @return 配置情報
     */
    public int getViewType() {
        return viewType;
    }

}
