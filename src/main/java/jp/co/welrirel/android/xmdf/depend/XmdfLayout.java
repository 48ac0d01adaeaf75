/*
 * Computes the drawing width of single characters for text layout. getPropFontWidth picks a font
 * name from a comma list and reconfigures two shared Paints only when the name or size differs
 * from the previous call. On such a change it also measures a bold correction as the width
 * difference between the fake-bold Paint and the plain one. All state is static and shared by
 * every caller. init turns on fake bold for sBoldPaint and clears the cached name and size, so the
 * next call remeasures.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/** 幅計算用クラス */
public class XmdfLayout {
	/** 半角文字幅計算系 */
	private static Paint sPaint = new Paint() ;
	/**
	 * Set up like sPaint, with fake bold turned on by init; it is used only to measure sBoldWidth.
	 */
	private static Paint sBoldPaint = new Paint();

	/**
	 * Reused output buffer for getTextWidths, with room for one width.
	 */
	private static float[] sWidths = new float[1] ;
	private static char[] sChar = new char[2] ;
	/**
	 * Text size after XmdfFontInfo's correction; the cache check still compares the size as
	 * requested.
	 */
	private static int sReviseSize = 0 ;

	/** 太字補正幅の計測用文字 */
	private static final char[] sBoldChar = {'\u3013', '\0'} ;

	/** 太字補正幅 */
	private static int sBoldWidth = 0 ;

	private static XmdfFontInfo sXmdfFontInfo = XmdfFontInfo.getInstace() ;

	/**
	 * Cache key of the last font setup; a size of -1 never matches a non-negative requested size,
	 * so the first call always sets up the Paints.
	 */
	private static String sPrevFontName = "" ;
	private static int sPrevFontSize = -1 ;

	private static Rect bounds = new Rect() ;
	private static Rect boldBounds = new Rect() ;

	/** フォント */
	private static Typeface mTypeface = null ;


	/** フォント 大きさ等による等幅指定 固定/プロポーショナル */
	static public boolean getFontPitchFlag(String fontName) {
		return sXmdfFontInfo.getFontPitchFlag(fontName) ;
	}

	/** 指定のフォント名、サイズで1文字(プロポーショナル)を描画する幅指定 */
	static public int getPropFontWidth(int iFontSize, boolean bold, String fontName, char text1, char text2, boolean fixedPitchFlag) {
		/** システムフォントチェック (該当がなければ最後の要素を使う) */
		String[] split = fontName.split(",") ;
		// Keeps the first entry that is sans-serif, serif, Gothic or Mincho, otherwise the last
		// entry: "A,serif,B" gives serif, and "A,B" gives B.
		for (String s : split) {
			fontName = s ;
			if (s.compareTo("sans-serif") == 0 ||
					s.compareTo("serif") == 0 ||
					s.compareTo(XmdfFontInfo.FONT_NAME_GOTHIC) == 0 ||
					s.compareTo(XmdfFontInfo.FONT_NAME_MINCHO) == 0) {
				break ;
			}
		}

		// 対応させる フォントサイズが違う/フォント名が違う
		if (sPrevFontSize != iFontSize || 0 != sPrevFontName.compareTo(fontName)) {

			sXmdfFontInfo.fontLockStart(fontName, iFontSize);
			// 補正後のフォントサイズ取得
			sReviseSize = sXmdfFontInfo.getReviseSize(fontName, iFontSize) ;

			// フォントタイプ取得
			mTypeface = sXmdfFontInfo.getTypeface(fontName) ;

			// フォント幅の取得タイプの初期化
			sPaint.setTypeface(mTypeface) ;
			sPaint.setTextSize(sReviseSize) ;
			sPaint.setAntiAlias(true) ;

			sBoldPaint.setTypeface(mTypeface);
			sBoldPaint.setTextSize(sReviseSize);
			sBoldPaint.setAntiAlias(true);

			sXmdfFontInfo.fontLockEnd();

			sPrevFontName = fontName ;
			sPrevFontSize = iFontSize ;

			// 太字補正幅の計算
			sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
			sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
			sBoldWidth = (boldBounds.right - boldBounds.left) - (bounds.right - bounds.left);
		}

		// 半角・全角指定
		sChar[0] = text1 ;
		sChar[1] = 0x00 ;

		if(fixedPitchFlag) {
			sChar[1] = text2;
		}

		// 固定フォント
		if(fixedPitchFlag) {
			// A fixed-pitch character's width is the requested size, not the revised size.
			sWidths[0] = iFontSize ;

		} else if (text1 <= 0x7e
				|| text1 == 0xa5
				|| text1 == 0x203e
				|| (text1 >= 0xff61 && text1 <= 0xff9f)
				|| (text1 >= 0x0 && text1 <= 0x7f)         // C0基本ラテン文字
				|| (text1 >= 0x80 && text1 <= 0xff)        // C1基本ラテン文字
				|| (text1 >= 0x100 && text1 <= 0x017f)     // ラテン文字拡張A
				|| (text1 >= 0x0180 && text1 <= 0x024f)) {  // ラテン文字拡張B

			// ほぼほぼ半角できめうちな文字
			int letterCount = sPaint.getTextWidths(sChar, 0, 1, sWidths) ;
			if(letterCount > 1) {
				sWidths[0] += sWidths[1];
			}

		} else {

			// 合成文字その他
			sWidths[0] = iFontSize ;
		}

		if (bold) {
			// 太字分の幅を加算
			sWidths[0] += sBoldWidth;
		}

		// The cast truncates: a measured 7.8 plus a bold width of 2 gives 9.
		return (int)sWidths[0] ;
	}

	/** Typeface取得 */
	static public Typeface getTypeface() {
		// Null until the first getPropFontWidth call sets up a font.
		return mTypeface ;
	}

	/** 使用可能なフォントの名前を取得 */
	public static String getUsableFontName(String fontList) {
		return sXmdfFontInfo.getUsableFontName(fontList) ;
	}

	/** フォントタイプのキャッシュの開放 */
	public static void init() {
		sXmdfFontInfo = XmdfFontInfo.getInstace() ;
		// Clearing the cache key makes the next getPropFontWidth call redo the Paint setup and
		// remeasure sBoldWidth.
		sPrevFontName = "" ;
		sPrevFontSize = -1 ;

		// From now on sBoldPaint renders fake bold, so the next measurement gives a real bold
		// correction.
		sBoldPaint.setFakeBoldText(true);
		sBoldWidth = 0;
	}
}
