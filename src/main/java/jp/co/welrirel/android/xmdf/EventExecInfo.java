package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * イベント実行クラス。
 *
 */

public class EventExecInfo {

    /**
     * イベント種別 なし。
     */
    public static final int XMDF_EVENT_KIND_NONE         = 0x00;
    /**
     * イベント種別 イベント実行。
     */
    public static final int XMDF_EVENT_EXEC              = 0x01;
    /**
     * イベント種別 イベント実行(その他ディスク)。
     */
    public static final int XMDF_EVENT_OTHERDISP         = 0x02;
    /**
     * イベント種別 イメージイベント。
     */
    public static final int XMDF_EVENT_IMAGE             = 0x04;
    /**
     * イベント種別 アニメーションイベント。
     */
    public static final int XMDF_EVENT_ANIM              = 0x08;
    /**
     * イベント種別 イベント種別マスク。
     */
    public static final int XMDF_EVENT_MASK              = 0x10;
    /**
     * イベント種別 サウンド再生。
     */
    public static final int XMDF_EVENT_PLAYSOUND         = 0x20;
    /**
     * イベント種別 動画再生。
     */
    public static final int XMDF_EVENT_PLAYMOVIE         = 0x40;
    /**
     * イベント種別 アニメーション再生。
     */
    public static final int XMDF_EVENT_PLAYANIM          = 0x80;
    /**
     * イベント種別 入力エリアイベント。
     */
    public static final int XMDF_EVENT_EDITBOX           = 0x100;
    /**
     * イベント種別 リンクジャンプ。
     */
    public static final int XMDF_EVENT_LINKJUMP          = 0x200;
    /**
     * イベント種別 URLイベント。
     */
    public static final int XMDF_EVENT_URL               = 0x400;
    /**
     * イベント種別 電話イベント。
     */
    public static final int XMDF_EVENT_TEL               = 0x800;
    /**
     * イベント種別 メールイベント。
     */
    public static final int XMDF_EVENT_MAILTO            = 0x1000;
    /**
     * イベント種別 印刷許可イベント。
     */
    public static final int XMDF_EVENT_PRINTPERMIT       = 0x2000;
    /**
     * イベント種別 コピー許可イベント。
     */
    public static final int XMDF_EVENT_COPYPERMIT        = 0x4000;
    /**
     * イベント種別 印刷・コピー(indevice)許可イベント。
     */
    public static final int XMDF_EVENT_CPINDEVONLY       = 0x8000;
    /**
     * イベント種別 文字範囲選択イベント。
     */
    public static final int XMDF_EVENT_CHARSELECT        = 0x10000;
    /**
     * イベント種別 タイマー割込みイベント。
     */
    public static final int XMDF_EVENT_TIMERPROC         = 600;
    /**
     * イベント種別 デコード通知イベント。
     */
    public static final int XMDF_EVENT_DECODEIMAGE_CALLBACK = 601;


    // 入力タイプ指定
    /**
     * 入力タイプ指定 なし。
     */
    public static final int XE_KEYINPUT_TYPE_NONE          = 0x00;
    /**
     * 入力タイプ指定 ひらがな。
     */
    public static final int XE_KEYINPUT_TYPE_HIRAGANA      = 0x01;
    /**
     * 入力タイプ指定 アルファベット。
     */
    public static final int XE_KEYINPUT_TYPE_ALPHABET      = 0x02;
    /**
     * 入力タイプ指定 数字。
     */
    public static final int XE_KEYINPUT_TYPE_NUMBER        = 0x04;
    /**
     * 入力タイプ指定 漢字。
     */
    public static final int XE_KEYINPUT_TYPE_KANJI         = 0x08;


    /**
     * 最大オフセット位置取得値。
     */
    public static final long MAX_OFFSET = 0xffffffffL;


    /**
     * Kept as long, but the constructor checks it as an int, so only the low 32 bits take part in
     * validation.
     */
    private long       eventExecType;
    private String   contentsString;
    private short inputType;
    private String   eventTriggerString;

    // 文字選択時のイベント発生時に使用
    private long mCharSelFlowIndex = 0;
    /**
     * MAX_OFFSET (0xffffffff) marks an offset that has not been set by a character-selection
     * event.
     */
    private long mCharSelStartOffset = MAX_OFFSET;
    private long mCharSelEndOffset = MAX_OFFSET;
    /**
     * Stays null unless a character-selection event sets it; callers must check before use.
     */
    private Rect mCharSelStartCharRect = null;
    private Rect mCharSelEndCharRect = null;

    /**
     * IBISにより実行すべきイベント情報
     * @param eventExecType : ENUM制御フラグ値<br>
     *        XMDF_EVENT_EXEC イベント実行<br>
     *        XMDF_EVENT_OTHERDISP イベント実行（その他ディスク）<br>
     *        XMDF_EVENT_IMAGE イメージイベント<br>
     *        XMDF_EVENT_ANIM アニメーションイベント<br>
     *        XMDF_EVENT_PLAYSOUND サウンド再生<br>
     *        XMDF_EVENT_PLAYMOVIE 動画再生<br>
     *        XMDF_EVENT_PLAYANIM アニメーション再生<br>
     *        XMDF_EVENT_EDITBOX 入力エリアイベント<br>
     *        XMDF_EVENT_LINKJUMP リンクジャンプ<br>
     *        XMDF_EVENT_URL URLイベント<br>
     *        XMDF_EVENT_TEL 電話イベント<br>
     *        XMDF_EVENT_MAILTO メールイベント<br>
     *        XMDF_EVENT_PRINTPERMIT 印刷許可イベント<br>
     *        XMDF_EVENT_COPYPERMIT コピー許可イベント<br>
     *        XMDF_EVENT_CPINDEVONLY 印刷・コピー（indevice）許可イベント<br>
     *        XMDF_EVENT_CHARSELECT 文字範囲選択イベント<br>
     *        XMDF_EVENT_DECODEIMAGE_CALLBACK 画像デコード通知コールバック <br>
     *        XMDF_EVENT_TIMERPROC タイマー割込みイベント
     * @param contentsString : イベント内容文字列
     * @param inputType : 入力タイプ
     * @param eventTriggerString : イベントトリガー情報(入力内容などがここに入る場合有）
     *
     */

    public EventExecInfo(long eventExecType,String contentsString, short inputType, String eventTriggerString){
        // Validation runs before any field is assigned, so a rejected value leaves no partly built
        // object in use.
        ArgumentCheck ar = ArgumentCheck.getInstance();

        // Zero means no event kind and skips the check, since no allowed flag equals 0.
        if (eventExecType != XMDF_EVENT_KIND_NONE) {
            // The list mixes single-bit flags with the plain numbers 600 and 601, so a combined
            // flag value may not match either kind.
            ar.checkflag((int)eventExecType, new int[] {XMDF_EVENT_EXEC, XMDF_EVENT_OTHERDISP,
                    XMDF_EVENT_IMAGE, XMDF_EVENT_ANIM, XMDF_EVENT_MASK,
                    XMDF_EVENT_PLAYSOUND, XMDF_EVENT_PLAYMOVIE, XMDF_EVENT_PLAYANIM,
                    XMDF_EVENT_EDITBOX, XMDF_EVENT_LINKJUMP, XMDF_EVENT_URL,
                    XMDF_EVENT_TEL, XMDF_EVENT_MAILTO,
                    XMDF_EVENT_PRINTPERMIT, XMDF_EVENT_COPYPERMIT, XMDF_EVENT_CPINDEVONLY,
                    XMDF_EVENT_CHARSELECT, XMDF_EVENT_TIMERPROC, XMDF_EVENT_DECODEIMAGE_CALLBACK});
        }

        // Only non-zero input types are checked; XE_KEYINPUT_TYPE_NONE passes through unchanged.
        if (inputType != XE_KEYINPUT_TYPE_NONE) {
            ar.checkflag(inputType, new int[] {XE_KEYINPUT_TYPE_HIRAGANA,
                                                 XE_KEYINPUT_TYPE_ALPHABET,
                                                 XE_KEYINPUT_TYPE_NUMBER,
                                                 XE_KEYINPUT_TYPE_KANJI });
        }
        this.eventExecType=eventExecType;
        this.contentsString=contentsString;
        this.inputType=inputType;
        this.eventTriggerString=eventTriggerString;
    }

    /**
     * 選択範囲次端文字の領域の取得
     * @return 文字の領域
     */
    public Rect getCharSelEndCharRect() {
        return mCharSelEndCharRect;
    }

    /**
     * 選択終了位置オフセットの取得
     * @return 選択終了位置オフセット
     */
    public long getCharSelEndOffset() {
        return mCharSelEndOffset;
    }

    /**
     * 選択範囲フローインデックスの取得
     * @return 選択範囲フローインデックス
     */
    public long getCharSelFlowIndex() {
        return mCharSelFlowIndex;
    }

    /**
     * 選択範囲先端文字の領域の取得
     * @return 文字領域
     */
    public Rect getCharSelStartCharRect() {
        return mCharSelStartCharRect;
    }

    /**
     * 選択開始位置オフセットの取得
     * @return 選択開始位置オフセット
     */
    public long getCharSelStartOffset() {
        return mCharSelStartOffset;
    }

    /**
     * イベント内容取得取得
     * @return イベント内容の文字列
     */
    public String getContentsString() {
        return contentsString;
    }

    /**
     * イベント種別を取得
     * @return イベント種別：ENUM制御フラグ値
     *
     */

    public long getEventExecType() {
        return eventExecType;
    }

    /**
     * イベントトリガ情報を取得
     * @return イベントトリガ情報の文字列
     */
    public String getEventTriggerString() {
        return eventTriggerString;
    }

    /**
     * 入力タイプを取得
     * @return 入力タイプ：ENUMフラグ値
     *
     */

    public short getInputType() {
        return inputType;
    }


    /**
     * 文字選択イベントの為の補助情報 選択範囲次端文字の領域を設定する
     * @param left : 選択範囲次端文字の領域
     * @param top : 選択範囲次端文字の領域
     * @param right : 選択範囲次端文字の領域
     * @param bottom : 選択範囲次端文字の領域
     *
     */
    public void setCharSelEndCharRect(int left, int top, int right, int bottom) {
        // A new Rect is built on each call, so later calls never alter a Rect a caller already
        // holds.
        mCharSelEndCharRect = new Rect(left,top,right,bottom);
    }

    /**
     * 文字選択イベントの為の補助情報 選択位置次端オフセットを設定する
     * @param mCharSelEndOffset : 選択位置次端オフセット
     *
     */
    public void setCharSelEndOffset(long mCharSelEndOffset) {
        this.mCharSelEndOffset = mCharSelEndOffset;
    }

    /**
     * 文字選択イベントの為の補助情報 選択範囲のフローインデックスを設定する
     * @param mCharSelFlowIndex : 選択範囲のフローインデックス
     *
     */
    public void setCharSelFlowIndex(long mCharSelFlowIndex) {
        this.mCharSelFlowIndex = mCharSelFlowIndex;
    }

    /**
     * 文字選択イベントの為の補助情報 選択範囲先端文字の領域を設定する
     * @param left : 選択範囲先端文字の領域
     * @param top : 選択範囲先端文字の領域
     * @param right : 選択範囲先端文字の領域
     * @param bottom : 選択範囲先端文字の領域
     *
     */
    public void setCharSelStartCharRect(int left, int top, int right, int bottom) {
        mCharSelStartCharRect = new Rect(left,top,right,bottom);
    }

    /**
     * 文字選択イベントの為の補助情報 選択範囲の開始位置オフセットを設定する
     * @param mCharSelStartOffset : 選択範囲の開始位置オフセット
     *
     */
    public void setCharSelStartOffset(long mCharSelStartOffset) {
        this.mCharSelStartOffset = mCharSelStartOffset;
    }

}
