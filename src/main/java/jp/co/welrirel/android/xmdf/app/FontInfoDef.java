/*
 * Holds the reader's setting codes (font kind, size index, line and character pitch, margins,
 * magnification, scroll speed) with lookup tables indexed by those codes, plus a font size table
 * built at runtime. init must run with a Context before FONT_SIZE_VALUE or
 * PageLayoutManager.pageSizes is read. It reads the fs string array resource, scales each entry by
 * two device ratios and truncates it, then spreads the page sizes evenly between the smallest and
 * largest result. FloatToInt is a separate rounding helper that rounds half up rather than
 * truncating.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;

import app.display.DeviceUtil;
import app.display.PageLayoutManager;
import app.model.FontSize;
import jp.telbevo.reader.R;

import java.math.BigDecimal;

/**
 *
 * フォント関連の情報定義クラス
 *
 *
 */
public class FontInfoDef {

	/** フォント種類：通常フォント */
	public static final boolean FONTKIND_TUKUSHI_MINCHO = true;

	/** フォント種類：ゴシック */
	public static final boolean FONTKIND_TUKUSHI_GOTHIC = false;

	/** フォントサイズ：最小 */
	public static final int FONT_SMALLEST = 0;

	/** フォントサイズ：小 */
	public static final int FONT_SMALL = 1;

	/** フォントサイズ：中 */
	public static final int FONT_NORMAL = 2;

	/** フォントサイズ：大 */
	public static final int FONT_LARGE = 3;

	/** フォントサイズ：最大 */
	public static final int FONT_LARGEST = 4;

	/** フォントサイズ：最小 */
	public static final int INDEXSMALLEST = 0;

	/** フォントサイズ：小 */
	public static final int INDEXSMALL = 1;

	/** フォントサイズ：中 */
	public static final int INDEXMIDDLE = 2;

	/** フォントサイズ：大 */
	public static final int INDEXLARGE = 3;

	/** フォントサイズ：最大 */
	public static final int INDEXLARGEST = 4;

	/** フォントサイズ：最小*/
	public static final int FONT_INDEX_SAMLLEST = 0;

	/** フォントサイズ：小 */
	public static final int FONT_INDEX_SAMLL = 1;

	/** フォントサイズ：中 */
	public static final int FONT_INDEX_NORMAL = 2;

	/** フォントサイズ：大 */
	public static final int FONT_INDEX_LARGE = 3;

	/** フォントサイズ：最大 */
	public static final int FONT_INDEX_LARGEST = 4;

	/** フォントサイズ：デフォルト */
	public static final int FONT_SIZE_NORMAL = 26;

	/** ルビ：表示 */
	public static final boolean RUBY_ENABLE = true;

	/** ルビ:非表示 */
	public static final boolean RUBY_DISABLE = false;

	/** 太字：表示 */
	public static final boolean BOLD_ENABLE = true;

	/** 太字:非表示 */
	public static final boolean BOLD_DISABLE = false;

	/** 漢字版面フィット：表示 */
	public static final boolean FIT_ENABLE = true;

	/** 漢字版面フィット:非表示 */
	public static final boolean FIT_DISABLE = false;

	/** 行間サイズ：最小 */
	public static final int LINE_PITCH_SMALLEST = 0;

	/** 行間サイズ：小 */
	public static final int LINE_PITCH_SMALL = 1;

	/** 行間サイズ：中 */
	public static final int LINE_PITCH_NORMAL = 2;

	/** 行間サイズ：大 */
	public static final int LINE_PITCH_LARGE = 3;

	/** 行間サイズ：最大 */
	public static final int LINE_PITCH_LARGEST = 4;

	/** 縦書き/横書き 縦書き */
	public static final boolean DIRECTION_VERTICAL = true;

	/** 縦書き/横書き 横書き */
	public static final boolean DIRECTION_HORIZONTAL = false;

	/** 漢字単位スクロールのバックライト消灯：消灯する */
	public static final boolean BACKLIGHT_ENBALE = true;

	/** 漢字単位スクロールのバックライト消灯：消灯しない */
	public static final boolean BACKLIGHT_DISABLE = false;

	/** 漢字単位スクロールのハードウェアバイヴ ：振動させる */
	public static final boolean HARDWARE_VIBRATION_ENBALE = true;

	/** 漢字単位スクロールのハードウェアバイヴ :	振動させない*/
	public static final boolean HARDWARE_VIBRATION_DISABLE = false;

	/** 文間サイズ：最小 */
	public static final int CHAR_PITCH_SMALLEST = 0;

	/** 文間サイズ：小 */
	public static final int CHAR_PITCH_SMALL = 1;

	/** 文間サイズ：中 */
	public static final int CHAR_PITCH_NORMAL = 2;

	/** 文間サイズ：大 */
	public static final int CHAR_PITCH_LARGE = 3;

	/** 文間サイズ：最大*/
	public static final int CHAR_PITCH_LARGEST = 4;

	public static final int CHAR_PITCH_SIZE = 0;

	/** 余白サイズ：最小 **/
	public static final int MARGIN_SMALLEST = 0;

	/** 余白サイズ：小 **/
	public static final int MARGIN_SMALL = 1;

	/** 余白サイズ：中 **/
	public static final int MARGIN_MIDDLE = 2;

	/** 余白サイズ：大 **/
	public static final int MARGIN_LARGE = 3;

	/** 余白サイズ：最大 **/
	public static final int MARGIN_LARGEST = 4;

	/** 拡大率 100% **/
	public static final int MAGNIFY_NORMAL = 100;

	/** 拡大率 200% **/
	public static final int MAGNIFY_DOUBLE_SIZE = 200;

	/** 拡大率 250% **/
	public static final int MAGNIFY_DOUBLE_POINT_FIVE_SIZE = 250;

	/** 拡大率 300% **/
	public static final int MAGNIFY_TRIPLE_SIZE = 300;

	/** 漢字単位スクロール横書き時の横フィット：フィットする	*/
	public static final boolean HORIZONTAL_FIT_ENABLE = true;

	/** 漢字単位スクロール横書き時の横フィット：フィットしない */
	public static final boolean HORIZONTAL_FIT_DISABLE = false;

	/** 横書き（漢字単位）：文間で改行以外する */
	public static final boolean MOTITYPE_HORIZONTAL = false;

	/** 横書き（漢字単位）：縦書きの向き */
	public static final boolean MOTITYPE_VERTICAL = true;

	/** 自動スクロール速度：標準 */
	public static final int TELOP_NORMAL = 100;

	/** 自動スクロール速度：遅い */
	public static final int TELOP_SLOWLY = 75;

	/** 自動スクロール速度：速い */
	public static final int TELOP_QUICKLY = 125;

	/** 行間サイズ [TOP,BOTTOM][SIZE] */
	public static final int[][] LINE_PITCH_VALUE = {
					//0,1,2,3,4         TOP,BOTOM
					{1,2,3,4,5},
					{0,1,3,5,7},
					{0,2,3,7,12},
					{0,2,3,9,15}};

	/** 行間サイズのTOPインデックス */
	public static final int LINE_PITCH_SIZE_TOP = 1;

	/** 行間サイズのBOTTOMインデックス */
	public static final int LINE_PITCH_SIZE_BOTTOM = 1;

	/** 文間サイズ */
	public static final int[][] CHAR_PITCH_VALUE = {
		//0,1,2,3,4         TOP,BOTOM
		{0,1,2,3,4},
		{0,1,2,3,4},
		{0,1,2,4,7},
		{0,1,2,4,7},};

	/** 余白サイズ [TOP,BOTTOM,LEFT,RIGHT][SIZE] */
	public static final int[][] MARGIN_VALUE = {
					//0,1,2,3,4         TOP,BOTOM,LEFT,RIGHT
					{25,35,50,60,70},
					{30,40,50,60,70},
					{30,45,60,75,90},
					{30,50,60,75,90}};		
	
	/** 余白の無効値 */
	public static final int MARGIN_DISABLE = 0;

	/** 余白サイズのTOPインデックス */
	public static final int MARGIN_SIZE_TOP = 25;

	/** 余白サイズのRIGHTインデックス */
	public static final int MARGIN_SIZE_RIGHT = 25;

	/** 余白サイズのBOTTOMインデックス */
	public static final int MARGIN_SIZE_BOTTOM = 25;

	/** 余白サイズのLEFTインデックス */
	public static final int MARGIN_SIZE_LEFT = 25;

	/** フォントサイズ 幅 **/
	public static int[] FONT_SIZE_VALUE;

	/**
	 * Requires R.array.fs to hold at least one numeric string and FontSize to have at least three
	 * values: with fewer, the index at FONT_SIZE_VALUE[0] or the division by steps - 1 fails at
	 * runtime.
	 */
	public static void init (Context context) {

		//配列数取得
		String [] temp = context.getResources().getStringArray(R.array.fs);

		// A fresh array is assigned on every call, so calling init again recomputes all sizes.
		// Code that kept the old array reference still sees the old values.
		FONT_SIZE_VALUE = new int[temp.length];

		for(int i=0 ; i < temp.length ; i++) {

			// Each resource entry must parse as a float; text that doesn't parse makes
			// Float.valueOf throw NumberFormatException.
			float t = Float.valueOf(temp[i]);

			// The two ratios multiply together. For example, 26 × 1.5 × 1.2 = 46.8, which the cast
			// below truncates to 46.
			float result = t * DeviceUtil.getFontSizeRatio(context);
			result = result * DeviceUtil.getDisplayRatio(context);

			// 小数点以下は切り捨て
			FONT_SIZE_VALUE[i] = (int) result;
		}
		// The viewer's font size steps (FontSize, ordinal minus one) run evenly from the smallest
		// to the largest of these sizes.
		int steps = FontSize.values().length - 1;
		PageLayoutManager.pageSizes = new int[steps];
		for (int i = 0; i < steps; i++) {
			// Only the first and last resource sizes are used, and any middle entries are ignored.
			// Multiplying before dividing keeps integer rounding to a single step: from 20 to 61
			// with steps 4, this gives 20, 33, 47, 61. i = 0 always yields the smallest size and i
			// = steps - 1 the largest exactly.
			PageLayoutManager.pageSizes[i] = FONT_SIZE_VALUE[0]
					+ (FONT_SIZE_VALUE[temp.length - 1] - FONT_SIZE_VALUE[0]) * i / (steps - 1);
		}
	}

	/**
	 * floatからintに型変換 四捨五入
	 */
	public static int FloatToInt(float f){
		// The float is widened to its exact binary value, so values such as 2.5f that are exact in
		// binary round as written. Rounding half up goes away from zero: 2.5f gives 3 and -2.5f
		// gives -3, unlike the truncating cast in init.
		BigDecimal b = new BigDecimal(f);
		// intValue keeps only the low 32 bits, so a rounded value outside the int range does not
		// come back as its true value.
		int i = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return i;
	}
}
