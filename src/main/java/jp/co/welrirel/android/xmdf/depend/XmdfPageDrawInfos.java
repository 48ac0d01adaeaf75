/*
 * Collects drawn characters into lines so that a later query can return every character on the
 * line holding a given point. Callers buffer characters with addCharacterInfoForTemp.
 * transferCharacterInfo then replays the buffer through addCharacterInfo, which compares each
 * position with the previous one and moves the open line in mLineInfos into mPageLines when the
 * position jumps. getTailStrings closes any open line and searches the collected lines. All state
 * is static and shared by every caller, and clear resets it together with the background colour.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.display.ColorFilterUtil;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.TextSegment;
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**
 * ページ表示情報を保持するクラス
 */
public class XmdfPageDrawInfos {

    /** 初期時X座標および初期時Y座標用 */
    private static final int INITIAL = 9999;

    /** 縦書き表示用情報を保持するクラス */
    public static class PageDrawInfo {

        /** X座標 */
        private final int mX;

        /** Y座標 */
        private final int mY;

        /** 文字を格納するための配列 */
        private final char[] mCharacter;

        /** 文字情報とドキュメント情報を格納したPaintクラス */
        private final Paint mPaint;

        /** 背景色 */
        private final int mBgColor;

        /** 同期*/
        private final boolean mSyncFlg;

        /** 回転*/
        private final int mRotate;

        /** シフトx*/
        private final float mShiftX;

        /** シフトy*/
        private final float mShiftY;

        /** タイプフェイス*/
        private final Typeface mTypeface;

        /** テキストサイズ*/
        private final int mTextSize;

        /** ボールドフラグ*/
        private final boolean mBoldFlg;

        /**
         * コンストラクタ
         * @param x X座標
         * @param y Y座標
         * @param c 表示文字を格納した配列
         * @param paint 文字情報を格納したPaint
         * @param bgColor 背景色
         * @param syncFlg 同期
         */
        public PageDrawInfo(int x, int y, char[] c, Paint paint, int bgColor, boolean syncFlg,
                            int rotate, float shiftX, float shiftY, Typeface typeface, int textSize, boolean boldFlg) {
            mX = x;
            mY = y;
            // The array is cloned and the Paint is copied through its copy constructor, so later
            // changes by the caller to c or paint do not reach the stored entry.
            mCharacter = c.clone();
            mPaint = new Paint(paint);
            mBgColor = bgColor;
            mSyncFlg = syncFlg;
            mRotate = rotate;
            mShiftX = shiftX;
            mShiftY = shiftY;
            mTypeface = typeface;
            mTextSize = textSize;
            mBoldFlg = boldFlg;
        }

        /**
         * 背景色を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return 背景色
         */
        public static int getBgColor(PageDrawInfo info) {
            return info.mBgColor;
        }

        /**
         * ボールドフラグを取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return ボールドフラグ
         */
        public static boolean getBoldFlg(PageDrawInfo info) {
            return info.mBoldFlg;
        }

        /**
         * 表示文字を格納した配列を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return 表示文字を格納した配列
         */
        public static char[] getCharacter(PageDrawInfo info) {
            // Returns the stored array itself, not a copy, so a change made through the result
            // alters this entry.
            return info.mCharacter;
        }

        /**
         * Paintを取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return 文字情報を格納したPaint
         */
        public static Paint getPaint(PageDrawInfo info) {
            // As with the characters, the stored Paint itself is returned, so changes to it affect
            // this entry.
            return info.mPaint;
        }

        /**
         * 回転角度を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return 回転角度
         */
        public static int getRotate(PageDrawInfo info) {
            return info.mRotate;
        }

        /**
         * X方向の移動量を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return X方向の移動量
         */
        public static float getShiftX(PageDrawInfo info) {
            return info.mShiftX;
        }

        /**
         * Y方向の移動量を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return Y方向の移動量
         */
        public static float getShiftY(PageDrawInfo info) {
            return info.mShiftY;
        }

        /**
         * 同期を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return 同期
         */
        public static boolean getSyncFlg(PageDrawInfo info) {
            return info.mSyncFlg;
        }

        /**
         * テキストサイズを取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return テキストサイズ
         */
        public static int getTextSize(PageDrawInfo info) {
            return info.mTextSize;
        }

        /**
         * タイプフェイスを取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return タイプフェイス
         */
        public static Typeface getTypeface(PageDrawInfo info) {
            return info.mTypeface;
        }

        /**
         * X座標を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return X座標
         */
        public static int getX(PageDrawInfo info) {
            return info.mX;
        }

        /**
         * Y座標を取得する
         * @param info 縦書き表示情報を保持するデータクラス
         * @return Y座標
         */
        public static int getY(PageDrawInfo info) {
            return info.mY;
        }
    }

    /** 一時格納用 */
    private static ArrayList<PageDrawInfo> mTempCharInfos =
        new ArrayList<PageDrawInfo>();

    /** 縦書き表示用行情報格納用配列 */
    private static ArrayList<ArrayList<PageDrawInfo>> mPageLines =
        new ArrayList<ArrayList<PageDrawInfo>>();

    /** 縦書き表示用行情報格納用配列 */
    private static ArrayList<PageDrawInfo> mLineInfos = new ArrayList<PageDrawInfo>();

    /** 文字方向(縦書き：true,横書き：false) */
    private static boolean mIsVerticalWrite = true;

    /** 縦書き表示用処理時文字情報限定用変数　X座標 */
    private static int mOldLineX = 9999;

    /** 縦書き表示用処理時文字情報限定用変数　Y座標 */
    private static int mOldLineY = 9999;

    /** 描画するか否か */
    private static boolean mIsNotReceive = false;

    /** スプレッド状態 */
    private static boolean mIsSpread;

    /** テキストサイズ */
    private static float mOldTextSize = 0;

    /** 背景色 */
    private static int mBgColor = TextPanelView.opaqueColor(Color.WHITE);

    /**
     * ArrayList<PageDrawInfo> に文字情報を格納する
     * @param x X座標
     * @param y Y座標
     * @param c 描画文字列
     * @param paint 文字情報を格納したPaint
     * @param bgColor 背景色
     */
    private static void addCharacterInfo(int x, int y, char[] c, Paint paint, int bgColor, boolean syncFlg,
                                         int rotate, float shiftX, float shiftY, Typeface typeface, int textSize, boolean boldFlg) {
        // After setIsNotReceive(true) every character is dropped here, and transferCharacterInfo
        // still empties the buffer afterwards, so those characters are lost.
        if (!mIsNotReceive) {
            if (mIsVerticalWrite) {
                // Each character is compared with the previous stored one. For coordinates below
                // 9999, the initial values make the first character after class load look like a
                // jump, so the resulting addLine pushes an empty list into mPageLines.
                if ((mOldLineY == y) && (mOldLineX == x)) {
                    // 直前と同じ座標の文字は格納しない
                    return;
                }

                float h;

                // h is the extent used to decide a column change. For unrotated text the paint is
                // first set to textSize and the character is measured; for rotated text the font
                // height (descent minus ascent) is used. setTextSize changes the passed Paint, and
                // the constructor below then copies it.
                if (rotate == 0) {
                    paint.setTextSize(textSize);
                    h = TextPanelView.measureChar(paint, c);
                } else {
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    h = metrics.descent - metrics.ascent;
                }

                // A new column starts when the point moved up and left, stayed level but moved
                // left, or moved down while lying more than h to the left. Example: previous
                // (300,100), new (250,140), h 40: 300 > 250 + 40, so the open line is closed
                // before this character is added; with a new x of 270 it stays in the same line.
                if (((mOldLineY > y) && (mOldLineX > x))
                    || ((mOldLineY == y) && (mOldLineX > x))
                    || ((mOldLineY < y) && (mOldLineX > x + h))) {
                    addLine();
                }

                // These are stored after the break check so that the next character is compared
                // with this one.
                mOldLineX = x;
                mOldLineY = y;
            } else {
                if ((mOldLineX == x) && (mOldLineY == y)) {
                    return;
                }

                // Horizontal text breaks when x moved left, when x is unchanged while y grew, when
                // y passed the previous y plus the previous character's height, or, in spread
                // mode, when the point moved right and up. Example: previous (10,100) with height
                // 30 and new (40,140): 100 + 30 < 140, so a new line begins.
                if ((mOldLineX > x)
                    || ((mOldLineX == x) && (mOldLineY < y))
                    || ((mOldLineX <= x) && (mOldLineY + mOldTextSize < y))
                    || ((mIsSpread) && (mOldLineX < x) && (mOldLineY > y))) {
                    addLine();
                }

                mOldLineX = x;
                mOldLineY = y;
            }

            // The height is recorded for every stored character, vertical or not, and the
            // horizontal test reads it for the next character.
            Paint.FontMetrics metrics = paint.getFontMetrics();
            mOldTextSize = metrics.descent - metrics.ascent;

            // The entry takes the class-wide mBgColor set by clear, not the bgColor argument.
            PageDrawInfo info = new PageDrawInfo(x, y, c, paint, mBgColor, syncFlg,
                                                 rotate, shiftX, shiftY, typeface, textSize, boldFlg);
            mLineInfos.add(info);
        }
    }

    /**
     * ArrayList<PageDrawInfo> に文字情報を格納する
     * @param x X座標
     * @param y Y座標
     * @param c 描画文字列
     * @param paint 文字情報を格納したPaint
     * @param bgColor 背景色
     */
    public static void addCharacterInfoForTemp(int x, int y, char[] c, Paint paint, int bgColor, boolean syncFlg,
                                               int rotate, float shiftX, float shiftY, Typeface typeface, int textSize, boolean boldFlg) {
        // 一時的な格納
        PageDrawInfo info = new PageDrawInfo(x, y, c, paint, bgColor, syncFlg,
                                             rotate, shiftX, shiftY, typeface, textSize, boldFlg);
        // Entries only wait here; nothing is split into lines until transferCharacterInfo runs.
        mTempCharInfos.add(info);
    }

    /**
     * 改行する
     */
    private static void addLine() {
        // The open line is copied into a new list because clearLine empties mLineInfos itself,
        // which would otherwise also empty the list just added to mPageLines.
        ArrayList<PageDrawInfo> lineInfos = new ArrayList<PageDrawInfo>();
        // 新しいリストを作成してそこに移動
        lineInfos.addAll(mLineInfos);
        mPageLines.add(lineInfos);
        clearLine();
    }

    /**
     * 文字情報を保持している配列を初期化する
     */
    public static void clear() {
        // The filtered opaque white becomes the background stored with every character added
        // through transferCharacterInfo after this call.
        mBgColor = ColorFilterUtil.applyFilter(TextPanelView.opaqueColor(Color.WHITE));
        clearPage();
        clearLine();
        clearTemporary();
        AbstractXmdfActivity.getmXmdfUiBase().setDrawDistributionState(2);

    }

    /**
     * 行情報を格納しているクラス変数を初期化する
     */
    private static void clearLine() {
        mLineInfos.clear();
        // trimToSize releases the backing capacity, so a large page does not keep its array after
        // clearing.
        mLineInfos.trimToSize();
    }

    /**
     * ページ情報を格納しているクラス変数を初期化する
     */
    private static void clearPage() {
        mPageLines.clear();
        mPageLines.trimToSize();
    }

    /**
     * 一時格納情報を格納しているクラス変数を初期化する
     */
    private static void clearTemporary() {
        mTempCharInfos.clear();
        mTempCharInfos.trimToSize();
    }

    /**
     * 指定座標の文字を含む行の文字情報を取得する
     * @param x X座標
     * @param y Y座標
     * @param end 未使用
     * @return 行の文字情報
     */
    public static ArrayList<TextSegment> getTailStrings(int x, int y, int end) {
        // Any open line is closed first so that its characters can be found. This changes shared
        // state, and later adds start a fresh line.
        if (mLineInfos.size() != 0) {
            addLine();
        }

        ArrayList<TextSegment> info = new ArrayList<TextSegment>();
        boolean find = false;

        // Both branches search the same way. Lines are scanned from last to first, and the first
        // one holding a character at exactly (x,y) is returned whole, so with duplicates the
        // latest line wins; with no match the result is empty.
        if (mIsVerticalWrite) {
            // シーク位置が含まれる行を検索
            for (int i = mPageLines.size() - 1; i > -1; i--) {
                ArrayList<PageDrawInfo> infos = mPageLines.get(i);
                for (PageDrawInfo line : infos) {
                    if (x == PageDrawInfo.getX(line) && y == PageDrawInfo.getY(line)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    for (PageDrawInfo line : infos) {
                        // Each segment carries the stored fields except the text size, which is
                        // not passed on.
                        info.add(new TextSegment(PageDrawInfo.getX(line),
                                                 PageDrawInfo.getY(line),
                                                 PageDrawInfo.getCharacter(line),
                                                 PageDrawInfo.getPaint(line),
                                                 PageDrawInfo.getBgColor(line),
                                                 PageDrawInfo.getSyncFlg(line),
                                                 PageDrawInfo.getRotate(line),
                                                 PageDrawInfo.getShiftX(line),
                                                 PageDrawInfo.getShiftY(line),
                                                 PageDrawInfo.getTypeface(line),
                                                 PageDrawInfo.getBoldFlg(line)));
                    }

                    break;
                }
            }
        } else {
            // シーク位置が含まれる行を検索
            for (int i = mPageLines.size() - 1; i > -1; i--) {
                ArrayList<PageDrawInfo> infos = mPageLines.get(i);
                for (PageDrawInfo line : infos) {
                    if ((y == PageDrawInfo.getY(line)&& x == PageDrawInfo.getX(line))) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    for (PageDrawInfo line : infos) {
                        info.add(new TextSegment(PageDrawInfo.getX(line),
                                                 PageDrawInfo.getY(line),
                                                 PageDrawInfo.getCharacter(line),
                                                 PageDrawInfo.getPaint(line),
                                                 PageDrawInfo.getBgColor(line),
                                                 PageDrawInfo.getSyncFlg(line),
                                                 PageDrawInfo.getRotate(line),
                                                 PageDrawInfo.getShiftX(line),
                                                 PageDrawInfo.getShiftY(line),
                                                 PageDrawInfo.getTypeface(line),
                                                 PageDrawInfo.getBoldFlg(line)));
                    }
                    break;
                }
            }
        }

        return info;
    }

    /**
     * スプレッド状態を取得する
     * @return true:スプレッド状態
     */
    public static boolean isSpread() {
        return mIsSpread;
    }

    /**
     * 文字方向を設定する
     * @param isVerticalWrite 文字方向(縦書き：クラス変数mIsVerticalWriteにtrue,横書き：falseをセット)
     */
    private static void setDirection(boolean isVerticalWrite) {
        mIsVerticalWrite = isVerticalWrite;
    }

    /**
     * 描画するか否かを設定する
     * @param isNotReceive 描画するか否か
     */
    public static void setIsNotReceive(boolean isNotReceive) {
        mIsNotReceive = isNotReceive;
    }

    /**
     * スプレッド状態を設定する
     * @param isSpread スプレッド状態
     */
    public static void setSpread(boolean isSpread) {
        mIsSpread = isSpread;
    }
    /**
     * 文字情報を保持しているXmdfPageDrawInfosの表示エリア毎分割された配列を初期化する
     * @param isVerticalWrite 縦書きフラグ
     */
    public static void transferCharacterInfo(boolean isVerticalWrite) {
        // Earlier lines are discarded before the replay, but the previous coordinates and height
        // are not reset, so the first replayed character is compared with the last one of the
        // previous run.
        clearPage();
        clearLine();
        // The direction must be set before the loop because addCharacterInfo picks its break rules
        // from it.
        setDirection(isVerticalWrite);
        // Entries are replayed in the order they were added, so the break tests see the drawing
        // sequence. The last line stays open in mLineInfos until getTailStrings closes it.
        for (PageDrawInfo info : mTempCharInfos) {
            addCharacterInfo(PageDrawInfo.getX(info),
                             PageDrawInfo.getY(info),
                             PageDrawInfo.getCharacter(info),
                             PageDrawInfo.getPaint(info),
                             PageDrawInfo.getBgColor(info),
                             PageDrawInfo.getSyncFlg(info),
                             PageDrawInfo.getRotate(info),
            PageDrawInfo.getShiftX(info),
            PageDrawInfo.getShiftY(info),
            PageDrawInfo.getTypeface(info),
            PageDrawInfo.getTextSize(info),
            PageDrawInfo.getBoldFlg(info));

        }
        // The buffer is emptied once replayed, so a second transfer with no new adds yields no
        // lines.
        clearTemporary();
    }

}
