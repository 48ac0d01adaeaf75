/*
 * A mutable set of character and font attributes, built up one setter at a time. Each flagged
 * setter stores its value and ORs one CHAR_FLAG_ bit into flag, so flag records which attributes
 * were given explicitly. Getters return the raw fields whether or not their bit is set, and an
 * unset field reads as 0, false or null. Char pitch, line pitch, margin, magnify rate and ruby
 * type are passed to ArgumentCheck before they are stored. setColumn maps out-of-range values to
 * auto instead of checking them. setDirectionForApp skips the direction under EPUB. The four
 * Ltx*DataInfo references are stored without any flag bit.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**
 * フォント情報のラッパークラスクラス
 *
 */

public class FontInfo {

    //<!-- 出力桁規定 -->

    /**
     * 出力桁規定 自動設定
     */
    public static final int    COLUMN_AUTO         = 0xffff;
    /**
     * 出力桁規定 無効
     */
    public static final int    COLUMN_NONE         = 0;
    /**
     * 出力桁規定 最小値
     */
    public static final int    COLUMN_MIN          = 1;
    /**
     * 出力桁規定 最大値
     */
    public static final int    COLUMN_MAX          = 50;


    //<!-- ダイレクションフラグ -->

    /**
     * 追加フォント選択用フラグ サイズ情報
     */
    public static final int    CHAR_FLAG_SIZE              = 0x00000001;
    /**
     * 追加フォント選択用フラグ 行ピッチ情報
     */
    public static final int    CHAR_FLAG_LINE_PITCH        = 0x00000004;
    /**
     * 追加フォント選択用フラグ ルビ（漢字→ひらがな）情報
     */
    public static final int    CHAR_FLAG_RUBY              = 0x00000008;
    /**
     * 追加フォント選択用フラグ ルビ（ひらがな→漢字）情報
     */
    public static final int    CHAR_FLAG_TEXT_RUBY_TYPE    = 0x00000010;
    /**
     * 追加フォント選択用フラグ 左綴じフラグ
     */
    public static final int    CHAR_FLAG_DIR               = 0x00000002;
    /**
     * 追加フォント選択用フラグ 太字設定情報
     */
    public static final int    CHAR_FLAG_BOLD              = 0x00000020;
    /**
     * 追加フォント選択用フラグ 未使用
     */
    public static final int    CHAR_FLAG_FIT               = 0x00000040;
    /**
     * 追加フォント選択用フラグ 未使用
     */
    public static final int    CHAR_FLAG_MOTITYPE          = 0x00000080;
    /**
     * 追加フォント選択用フラグ 字ピッチ情報
     */
    public static final int    CHAR_FLAG_CHAR_PITCH        = 0x00000100;
    /**
     * 追加フォント選択用フラグ 前ラインとの余白（豆腐圧縮）情報
     */
    public static final int    CHAR_FLAG_MARGIN            = 0x00000200;
    /**
     * 追加フォント選択用フラグ リンクアンダーライン有無情報
     */
    public static final int    CHAR_FLAG_LINK_UNDERLINE    = 0x00000400;
    /**
     * 追加フォント選択用フラグ 文字拡大率情報
     */
    public static final int    CHAR_FLAG_MAGNIFY           = 0x00001000;
    /**
     * 追加フォント選択用フォント フォント名情報
     */
    public static final int    CHAR_FLAG_FONTNAME          = 0x00002000;
    /**
     * 追加フォント選択用フラグ 文字表示のみならハードウェア振動するかを管理する情報
     */
    public static final int    CHAR_FLAG_HARDWARE_VIBRATION = 0x00004000;
    /**
     * 追加フォント選択用フラグ 文字色（背景色）情報
     */
    public static final int    CHAR_FLAG_BG_COLOR          = 0x00010000;
    /**
     * 追加フォント選択用フラグ リンク文字色情報
     */
    public static final int    CHAR_FLAG_LK_COLOR          = 0x00020000;
    /**
     * 追加フォント選択用フラグ 文字色情報
     */
    public static final int    CHAR_FLAG_FG_COLOR          = 0x00008000;
    /**
     * 追加フォント選択用フラグ 電光表示時のブリンク速度[%]
     */
    public static final int    CHAR_FLAG_TELOP_RATE        = 0x00080000;
    /**
     * 追加フォント選択用フラグ 電光表示の有無
     */
    public static final int    CHAR_FLAG_BACKLIGHT         = 0x00040000;
    /**
     * 追加フォント選択用フラグ 段組み文字の存在
     */
    public static final int    CHAR_FLAG_COLUMN            = 0x00800000;
    /**
     * 追加フォント選択用フラグ 縦組み全角文字の横組み
     */
    public static final int    CHAR_FLAG_HORIZONTAL_FIT    = 0x08000000;


    //<!-- 字ピッチ規定 -->

    /**
     * 字ピッチ規定 最小値
     */
    public static final int    CHAR_PITCH_MIN      = 0;
    /**
     * 字ピッチ規定 最大値
     */
    public static final int    CHAR_PITCH_MAX      = 5;


    //<!-- 行ピッチ規定 -->

    /**
     * 行ピッチ規定 最小値
     */
    public static final int    LINE_PITCH_MIN      = 0;
    /**
     * 行ピッチ規定 最大値
     */
    public static final int    LINE_PITCH_MAX      = 5;


    //<!-- font属性(★) -->

    /**
     * font属性(★) TEXT_RUBY_TYPE 無し
     */
    public static final int    TEXT_RUBY_TYPE_NONE     = 0x00;
    /**
     * font属性(★) TEXT_RUBY_TYPE かっこルビ
     */
    public static final int    TEXT_RUBY_TYPE_KAKKO    = 0x01;
    /**
     * font属性(★) TEXT_RUBY_TYPE 位置・大きさ指定ルビ
     */
    public static final int    TEXT_RUBY_TYPE_AOZORA   = 0x02;


    //<!-- 拡大率規定 -->

    /**
     * 拡大率規定 最小値
     */
    public static final int    MAGNIFY_RATE_MIN    = 100;
    /**
     * 拡大率規定 最大値
     */
    public static final int    MAGNIFY_RATE_MAX    = 300;


    //<!-- 文字の余白設定 -->

    /**
     * 字の余白設定 最小値
     */
    public static final int    MARGIN_MIN          = 0;
    /**
     * 字の余白設定 最大値
     */
    public static final int    MARGIN_MAX          = 4;



//-----------------------------------------------------------------
    // VariableGroup
    //-----------------------------------------------------------------
    private long flag;
    /**
     * Size index byte, written only by setCharSizeIndex, which also sets CHAR_FLAG_SIZE (0x1).
     */
    private byte size;
    /**
     * Passed to ArgumentCheck with the range CHAR_PITCH_MIN..CHAR_PITCH_MAX (0..5) before it is
     * stored.
     */
    private int char_pitch;
    private int line_pitch;
    /**
     * One of the TEXT_RUBY_TYPE_ values, checked by setTextRubyFlag against that list.
     */
    private byte text_ruby_type;
    private boolean ruby_flag;
    /**
     * Written by setDirection, and by setDirectionForApp only when that method delegates.
     */
    private boolean dir_flag;
    private boolean bold_flag;
    private boolean fit_flag;
    private boolean motitype_flag;
    private int margin;
    private boolean link_underline_flag;
    /**
     * The colors are stored as plain ints exactly as given; no channel packing or unpacking
     * happens in this class.
     */
    private int bgcolor;
    private boolean backlight_blink_flag;
    /**
     * Stored with no range check, unlike magnify_rate.
     */
    private long telop_rate;
    /**
     * Default 0 lies below MAGNIFY_RATE_MIN, so isSetMagnifyRate tests the flag bit rather than
     * this value.
     */
    private long magnify_rate;
    private String fontName;
    private boolean hardware_vibration_flag;
    private int link_fgcolor;
    private int fgcolor;
    /**
     * After setColumn, this holds 0, a value in 1..50, or COLUMN_AUTO (0xffff); before any call it
     * is 0.
     */
    private int columnSetting;
    private boolean columnCenterSpread;
    private boolean horizontal_fit_flag;

    /**
     * These references stay null until their setters run, and setting them adds no bit to flag.
     */
    private LtxMarginDataInfo marginData;
    private LtxLinePitchDataInfo linePitchData;
    private LtxCharPitchDataInfo charPitchData;
    private LtxFontSizeDataInfo fontSizeData;


//-----------------------------------------------------------------
    // AccessorGroup
    //-----------------------------------------------------------------
    /**
     *
     * @return 文字色（背景色）
     */
    public int getBackgroundColor() {
        return bgcolor;
    }

    /**
     *
     * @return 電光表示のブリンク有無
     */
    public boolean getBacklightBlinkFlag() {
        return backlight_blink_flag;
    }

    /**
     *
     * @return 太字設定
     */
    public boolean getBoldFlag() {
        return bold_flag;
    }

    /**
     *
     * @return 字ピッチ
     */
    public int getCharPitch() {
        return char_pitch;
    }

    /**
     *
     * @return サイズ情報
     */
    public byte getCharSizeIndex() {
        // Returns the size field; the name differs from the field but the value is the same.
        return size;
    }

    /**
     *
     * @return 段組み文字の均等割付指定
     */
    public boolean getColumnCenterSpread() {
        return columnCenterSpread;
    }

    /**
     *
     * @return 段組み文字の存在
     */
    public int getColumnSetting() {
        // Read together with getColumnCenterSpread; both are written in one setColumn call.
        return columnSetting;
    }

    /**
     *
     * @return テキスト方向
     */
    public boolean getDirection() {
        return dir_flag;
    }

    /**
     *
     * @return 未使用
     */
    public boolean getFitFlag() {
        return fit_flag;
    }

    /**
     *
     * @return ダイレクションフラグ
     */
    public long getFlag() {
        // Bitmask of the attributes that have been set. For example, setBoldFlag then setMargin
        // give 0x20 | 0x200 = 0x220. Bits are only ever added, never cleared.
        return flag;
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
     * @return 文字色（前景色）
     */
    public int getForegroundColor() {
        return fgcolor;
    }

    /**
     *
     * @return ハードウェアによる振動の有無
     */
    public boolean getHardwareVibrationFlag() {
        return hardware_vibration_flag;
    }

    /**
     *
     * @return 縦組み文字中の横組み情報
     */
    public boolean getHorizontalFitFlag() {
        return horizontal_fit_flag;
    }

    /**
     *
     * @return 行ピッチ
     */
    public int getLinePitch() {
        return line_pitch;
    }

    /**
     *
     * @return リンク文字色（前景色）
     */
    public int getLinkColor() {
        return link_fgcolor;
    }

    /**
     *
     * @return リンクアンダーライン有無情報
     */
    public boolean getLinkUnderLineFlag() {
        return link_underline_flag;
    }

    /**
     * LtxCharPitchDataInfo情報の参照
     * @return LtxCharPitchDataInfo情報
     */
    public LtxCharPitchDataInfo getLtxCharPitchDataInfo() {
        // Returns the stored reference, not a copy; null if never set.
        return charPitchData;
    }

    /**
     * LtxFontSizeDataInfo情報の参照
     * @return LtxFontSizeDataInfo情報
     */
    public LtxFontSizeDataInfo getLtxFontSizeDataInfo() {
        return fontSizeData;
    }

    /**
     * LtxLinePitchDataInfo情報の参照
     * @return LtxLinePitchDataInfo情報
     */
    public LtxLinePitchDataInfo getLtxLinePitchDataInfo() {
        return linePitchData;
    }

    /**
     * LtxMarginDataInfo情報の参照
     * @return LtxMarginDataInfo情報
     */
    public LtxMarginDataInfo getLtxMarginDataInfo() {
        return marginData;
    }

    /**
     *
     * @return 拡大率
     */
    public long getMagnifyRate() {
        return magnify_rate;
    }

    /**
     *
     * @return 前ラインとの余白（豆腐圧縮）
     */
    public int getMargin() {
        return margin;
    }

    /**
     *
     * @return 未使用
     */
    public boolean getMotiTypeFlag() {
        return motitype_flag;
    }

    /**
     *
     * @return ルビフラグ
     */
    public boolean getRubyFlag() {
        return ruby_flag;
    }

    /**
     *
     * @return 電光表示のブリンク速度[%]
     */
    public long getTelopRate() {
        return telop_rate;
    }

    /**
     *
     * @return テキストルビフラグ
     */
    public byte getTextRubyFlag() {
        return text_ruby_type;
    }

    /**
     * 拡大率を設定したかを確認する。
     * @return true : 設定済み<br>
     *         false : 未設定
     */
    public boolean isSetMagnifyRate() {
        // Masks and compares. For example, flag 0x1020 & 0x1000 gives 0x1000, which is true; flag
        // 0x20 gives 0, which is false.
        return (flag&CHAR_FLAG_MAGNIFY) == CHAR_FLAG_MAGNIFY;
    }

    /**
     * 文字色（背景色）を設定する。
     * @param backgroundColor : 文字色（背景色）
     */
    public void setBackgroundColor(int backgroundColor) {
        this.bgcolor = backgroundColor;
        // The OR keeps every bit set earlier; calling the setter again replaces the value, and the
        // bit stays set.
        this.flag = this.flag | CHAR_FLAG_BG_COLOR;
    }

    /**
     * 電光表示のブリンク有無を設定する。
     * @param backlightBilinkFLag : 電光表示のブリンク有無
     */
    public void setBacklightBlinkFlag(boolean backlightBilinkFLag) {
        this.backlight_blink_flag = backlightBilinkFLag;
        // The bit marks that the value was given, not that it is true: after
        // setBacklightBlinkFlag(false), CHAR_FLAG_BACKLIGHT is still set.
        this.flag = this.flag | CHAR_FLAG_BACKLIGHT;
    }

    /**
     * 太字設定を設定する。
     * @param boldFlag : 太字設定
     */
    public void setBoldFlag(boolean boldFlag) {
        this.bold_flag = boldFlag;
        this.flag = this.flag | CHAR_FLAG_BOLD;
    }

    /**
     * 字ピッチを設定する。
     * @param charPitch : 字ピッチ
     */
    public void setCharPitch(int charPitch) {
        ArgumentCheck ar = ArgumentCheck.getInstance();
        // The range check runs first; the field and flag bit are written only after check returns.
        ar.check(CHAR_PITCH_MIN, CHAR_PITCH_MAX, charPitch);

        this.char_pitch = charPitch;
        this.flag = this.flag | CHAR_FLAG_CHAR_PITCH;
    }

    /**
     * サイズ情報を設定する。
     * @param charSizeIndex : サイズ情報
     */
    public void setCharSizeIndex(byte charSizeIndex) {
        this.size = charSizeIndex;
        // CHAR_FLAG_SIZE is 0x1, so after only this call flag reads 1.
        this.flag = this.flag | CHAR_FLAG_SIZE;
    }

    /**
     * 段組み文字の設定。
     * @param column : 段組み文字の存在<br>
     *        {@link #COLUMN_AUTO}<br>
     *        {@link #COLUMN_NONE}<br>
     *        {@link #COLUMN_MIN}<br>
     *        {@link #COLUMN_MAX}<br>
     * @param centerSpread : 段組み文字の均等割付指定
     */
    public void setColumn(int column, boolean centerSpread){
        // No ArgumentCheck here: 0 gives 0, 3 gives 3, 50 gives 50, while 51, -1 or 0xffff all
        // give COLUMN_AUTO.
        if( column == COLUMN_NONE){
            this.columnSetting = COLUMN_NONE;
        }else if ( COLUMN_MIN<= column && column <= COLUMN_MAX){
            this.columnSetting = column;
        }else{
            this.columnSetting = COLUMN_AUTO;
        }
        // centerSpread is stored whatever column is, even when the column setting is COLUMN_NONE.
        this.columnCenterSpread = centerSpread;
        // The bit is set in all three branches, including COLUMN_NONE.
        this.flag = this.flag | CHAR_FLAG_COLUMN;
    }

    /**
     * テキスト方向を設定する。
     * @param direction : テキスト方向<br>
     *        true : 縦組み<br>
     *        false : 横組み
     */
    public void setDirection(boolean direction) {
        this.dir_flag = direction;
        // CHAR_FLAG_DIR is 0x2; a later setDirection(false) keeps the bit and only changes the
        // value.
        this.flag = this.flag | CHAR_FLAG_DIR;
    }


    /**
     * コンテンツからのテキスト方向の変更。
     * @param direction : テキスト方向<br>
     *        true : 縦組み<br>
     *        false : 横組み
     */
    public void setDirectionForApp(boolean direction) {
        // If the UI base is null, the direction is applied. If it reports EPUB, neither dir_flag
        // nor the CHAR_FLAG_DIR bit changes.
        if( AbstractXmdfActivity.getmXmdfUiBase()!=null &&
                AbstractXmdfActivity.getmXmdfUiBase().isEpubAef()){
            //EPUBのときはdirectionを設定しない。
        }else{
            // Delegating means the direction bit is set exactly as a direct setDirection call sets
            // it.
            this.setDirection(direction);
        }
    }



    /**
     * 未使用
     * @param fitFlag : 未使用
     */
    public void setFitFlag(boolean fitFlag) {
        this.fit_flag = fitFlag;
        // Sets CHAR_FLAG_FIT (0x40) like every other flagged setter.
        this.flag = this.flag | CHAR_FLAG_FIT;
    }

    /**
     * フォント名を設定する。
     * @param fontName : フォント名
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        // No null or empty check; a null name still sets CHAR_FLAG_FONTNAME.
        this.flag = this.flag | CHAR_FLAG_FONTNAME;
    }

    /**
     * 文字色（文字の前景色）を設定する。
     * @param foregroundColor : 文字色（前景色）
     */
    public void setForegroundColor(int foregroundColor) {
        this.fgcolor = foregroundColor;
        // Foreground bit is 0x8000, a separate bit from background (0x10000) and link color
        // (0x20000).
        this.flag = this.flag | CHAR_FLAG_FG_COLOR;
    }

    /**
     * ハードウェアによる振動を設定する。
     * @param hardwareVibrationFlag : ハードウェアによる振動の有無
     */
    public void setHardwareVibrationFlag(boolean hardwareVibrationFlag) {
        this.hardware_vibration_flag = hardwareVibrationFlag;
        this.flag = this.flag | CHAR_FLAG_HARDWARE_VIBRATION;
    }

    /**
     * 縦組み文中での横組み文字の有無を設定する。
     * @param horizontalfitFlag : 縦組み文中での横組み文字の有無
     */
    public void setHorizontalFitFlag(boolean horizontalfitFlag) {
        this.horizontal_fit_flag = horizontalfitFlag;
        this.flag = this.flag | CHAR_FLAG_HORIZONTAL_FIT;
    }

    /**
     * 行ピッチを設定する。
     * @param linePitch : 行ピッチ
     */
    public void setLinePitch(int linePitch) {
        ArgumentCheck ar = ArgumentCheck.getInstance();
        // Same order as setCharPitch: the range 0..5 is checked before the value and bit are
        // written.
        ar.check(LINE_PITCH_MIN, LINE_PITCH_MAX, linePitch);

        this.line_pitch = linePitch;
        this.flag = this.flag | CHAR_FLAG_LINE_PITCH;
    }

    /**
     * リンク文字色（前景色）を設定する。
     * @param linkColor : リンク文字（前景色）
     */
    public void setLinkColor(int linkColor) {
        this.link_fgcolor = linkColor;
        // Link color has its own bit, so getFlag shows whether it was set apart from the plain
        // foreground color.
        this.flag = this.flag | CHAR_FLAG_LK_COLOR;
    }

    /**
     * リンクのアンダーライン有無を設定する。
     * @param linkUnderlineFlag : リンクアンダーライン有無
     */
    public void setLinkUnderLineFlag(boolean linkUnderlineFlag) {
        this.link_underline_flag = linkUnderlineFlag;
        // As with the other boolean setters, a false value still sets the bit.
        this.flag = this.flag | CHAR_FLAG_LINK_UNDERLINE;
    }


    /**
     * LtxCharPitchDataInfo情報の設定
     * @param ltxCharPitchDataInfo : LtxCharPitchDataInfo情報
     */
    public void setLtxCharPitchDataInfo(LtxCharPitchDataInfo ltxCharPitchDataInfo) {
        // Stores the reference only; no flag bit, so getFlag cannot show whether it was set.
        this.charPitchData = ltxCharPitchDataInfo;
    }
    /**
     * LtxFontSizeDataInfo情報の設定
     * @param ltxFontSizeDataInfo : LtxFontSizeDataInfo情報
     */
    public void setLtxFontSizeDataInfo(LtxFontSizeDataInfo ltxFontSizeDataInfo) {
        this.fontSizeData = ltxFontSizeDataInfo;
    }
    /**
     * LtxLinePitchDataInfo情報の設定
     * @param ltxLinePitchDataInfo : LtxLinePitchDataInfo情報
     */
    public void setLtxLinePitchDataInfo(LtxLinePitchDataInfo ltxLinePitchDataInfo) {
        this.linePitchData = ltxLinePitchDataInfo;
    }
    /**
     * LtxMarginDataInfo情報の設定
     * @param ltxMarginDataInfo : LtxMarginDataInfo情報
     */
    public void setLtxMarginDataInfo(LtxMarginDataInfo ltxMarginDataInfo) {
        this.marginData = ltxMarginDataInfo;
    }

    /**
     * 拡大率の設定。
     * @param magnifyRate : 拡大率
     */
    public void setMagnifyRate(long magnifyRate) {
        ArgumentCheck ar = ArgumentCheck.getInstance();
        // The int constants are cast so all three arguments are long, matching the long
        // magnifyRate; the accepted range is 100..300.
        ar.check((long)MAGNIFY_RATE_MIN, (long)MAGNIFY_RATE_MAX, magnifyRate);

        this.magnify_rate = magnifyRate;
        this.flag = this.flag | CHAR_FLAG_MAGNIFY;
    }

    /**
     * 前ラインとの余白（豆腐圧縮）を設定する。
     * @param margin : 前ラインとの余白（豆腐圧縮）
     */
    public void setMargin(int margin) {
        ArgumentCheck ar = ArgumentCheck.getInstance();
        // Range 0..4 is checked before the margin and CHAR_FLAG_MARGIN (0x200) are written.
        ar.check(MARGIN_MIN, MARGIN_MAX, margin);

        this.margin = margin;
        this.flag = this.flag | CHAR_FLAG_MARGIN;
    }

    /**
     * 未使用
     * @param motiTypeFlag : 未使用
     */
    public void setMotiTypeFlag(boolean motiTypeFlag) {
        this.motitype_flag = motiTypeFlag;
        this.flag = this.flag | CHAR_FLAG_MOTITYPE;
    }

    /**
     * ルビフラグを設定する。
     * @param rubyFlag : ルビフラグ<br>
     *        true : 有り<br>
     *        false : 無し
     */
    public void setRubyFlag(boolean rubyFlag) {
        this.ruby_flag = rubyFlag;
        // CHAR_FLAG_RUBY (0x8) is separate from CHAR_FLAG_TEXT_RUBY_TYPE (0x10) used by
        // setTextRubyFlag.
        this.flag = this.flag | CHAR_FLAG_RUBY;
    }

    /**
     * 電光表示時のブリンク速度[%]を設定する。
     * @param telopRate : 電光表示時のブリンク速度[%]
     */
    public void setTelopRate(long telopRate) {
        this.telop_rate = telopRate;
        // No range check, so any long, even a negative one, is stored and flagged.
        this.flag = this.flag | CHAR_FLAG_TELOP_RATE;
    }

    /**
     * ルビフラグを設定する。<br>
     *
     * @param textRubyFlag : ルビフラグ<br>
     *         TEXT_RUBY_TYPE_NONE（ルビ配置なし）<br>
     *         TEXT_RUBY_TYPE_KAKKO（カッコルビホルダ）<br>
     *         TEXT_RUBY_TYPE_AOZORA（位置・サイズ指定ルビ(青空文庫タグ）)<br>
     */
    public void setTextRubyFlag(byte textRubyFlag) {
        // The allowed values are 0x00, 0x01 and 0x02; the array is built anew on each call.
        int[] textRubyTypes = new int[] {TEXT_RUBY_TYPE_NONE,
                                      TEXT_RUBY_TYPE_KAKKO,
                                      TEXT_RUBY_TYPE_AOZORA};
        ArgumentCheck ar = ArgumentCheck.getInstance();
        // The byte is widened to int and checked against the three allowed ruby types before being
        // stored.
        ar.checkdefineFlag(textRubyFlag, textRubyTypes);

        this.text_ruby_type = textRubyFlag;
        // The value is stored as the original byte after the check; the bit is 0x10.
        this.flag = this.flag | CHAR_FLAG_TEXT_RUBY_TYPE;
    }
}
