/*
 * Draws the pages that the book engine produces onto Android bitmaps. The engine calls a set of
 * primitives: characters, RGB_565 images, ARGB glyph bitmaps, lines, filled rectangles,
 * canvas-style path scripts and pixel block copies. Each call targets either the screen-sized
 * forward canvas or a scroll canvas that is longer along the scroll axis, and completion comes
 * through the ImageUpdateListener callbacks. Characters pass through a font cache keyed by name
 * and size, then clipping, alignment shifts, rotation and skew. Depending on mDistributionState,
 * each character is also recorded into a TextPanelView for selection or into XmdfPageDrawInfos.
 * Scroll surfaces are sized by updateScroll, allocated by mCreateScrollRunnable and filled one
 * screen per Handler post by mDrawScrollRunnable.
 */
package jp.co.welrirel.android.xmdf.depend;

import app.error.ApiException;
import app.error.ServerException;
import app.display.ColorFilterMode;
import app.display.ColorFilterUtil;
import app.display.Logger2;
import app.model.FontFamily;
import app.storage.CommonEnvironmentViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import jp.telbevo.reader.commonmenu.viewer.PageDirection2;
import jp.telbevo.reader.commonmenu.viewer.Side;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.TextSegment;
import jp.telbevo.reader.commonmenu.viewer.ViewerMarker2;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ImageUpdateListener;
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;

public class XmdfDraw implements ImageUpdateListener,
									ScrollLayout.OnScrollLayoutListener {

	// リソースデータ
	private static ResourceBundle resources = ResourceBundle.getBundle(
			"jp.telbevo.reader.resources.resources");

	/**
	 * Half char
	 */
	private static final char HALF_YEN_CODE = (char)0x00A5;
	/**
	 * Together with the yen code and the ASCII range, these inclusive bounds define what
	 * isHalfChar accepts. A single half-width character rotated by 90 degrees uses the precomputed
	 * mRotateShiftHalfCodeBase instead of its own bounds.
	 */
	private static final char HALF_KANA_START_CODE = (char)0xFF61;
	private static final char HALF_KANA_END_CODE = (char)0xFF9F;
	private static final char ASCII_START_CODE = (char)0x0021;
	private static final char ASCII_END_CODE = (char)0x007E;

	/**
	 * Right angle rotated char
	 */
	private static final char UNDER_LINE_CODE = (char)0xFF3F;
	/**
	 * The right brackets and the underline make isAlignLeftCode true, and the left brackets and
	 * the overline make isAlignRightCode true. getShiftXY uses these to push a glyph rotated by 90
	 * degrees toward one edge instead of centering it.
	 */
	private static final char RIGHT_WHITE_CORNER_BRACKET_CODE = (char)0x300F;
	private static final char RIGHT_CORNER_BRACKET_CODE = (char)0x300D;
	private static final char LEFT_WHITE_CORNER_BRACKET_CODE = (char)0x300E;
	private static final char LEFT_CORNER_BRACKET_CODE = (char)0x300C;
	private static final char OVER_LINE_CODE = (char)0xFFE3;

	/**
	 * Perpendicular character
	 */
	private static final char LEFT_DOUBLE_QUOTATION_MARK = (char)0x201C;
	/**
	 * drawCharXY2 swaps the single quotes for PRIME and the double quotes for DOUBLE_PRIME under
	 * the layout bits it tests.
	 */
	private static final char RIGHT_DOUBLE_QUOTATION_MARK = (char)0x201D;
	private static final char LEFT_SINGLE_QUOTATION_MARK = (char)0x2018;
	private static final char RIGHT_SINGLE_QUOTATION_MARK = (char)0x2019;
	private static final char PRIME = (char)0x2032;
	private static final char DOUBLE_PRIME = (char)0x2033;

	/**
	 * Box drawing character
	 */
	private static final char BOX_DRAWING_START_CODE = (char)0x2500;
	/**
	 * isBoxDrawingCode accepts the range 0x2500 to 0x254B inclusive. A character in that range
	 * rotated by 90 degrees takes mRotateShiftBoxCodeBase.
	 */
	private static final char BOX_DRAWING_END_CODE = (char)0x254B;

	/** Front active canvas */
	private Canvas mForwardCanvas = null;
	/**
	 * getForwardCanvas creates this bitmap lazily. completed() and onDrawFront hand it to the
	 * layout, and releaseBitmap or reloadCanvasSize* recycle or replace it.
	 */
	private Bitmap mForwardBitmap = null;
	/** Back active canvas */
	private Canvas mScrollCanvas = null;
	/**
	 * Sized mScrollWidth by mScrollHeight inside mCreateScrollRunnable. onCreateBack returns it
	 * and may return null before the first creation has run.
	 */
	private Bitmap mScrollBitmap = null;
	/** Draw image buffer */
	private Bitmap mDrawImageBitmap = null;

	/** Display layout */
	private ScrollLayout mScrollLayout = null;
	/** Book view */
	private BookView mBookView = null;
	private Context mContext = null;

	/**
	 * Scratch buffers for the image copies. They grow when a request is larger and are otherwise
	 * reused, so their capacity can exceed the current image.
	 */
	private ShortBuffer shortBuffer = null;
	private IntBuffer intBuffer = null;

	/** Now drawing character info */
	private final Paint mPaintChar = new Paint();
	private final Rect mRectChar = new Rect();
	/**
	 * Shared font information. The constructor registers font files in it, and
	 * settingCurrentFontSize brackets its queries between fontLockStart and fontLockEnd.
	 */
	private final XmdfFontInfo mXmdfFontInfo = XmdfFontInfo.getInstace();
	/**
	 * Cache key for the current paint font. The size -1 makes the first drawCharXY2 resolve the
	 * font for any real size.
	 */
	private String mPrevFontName = "";
	private int mPrevFontSize = -1;
	/**
	 * Distance from the glyph box top to the baseline, kept positive; drawText uses it as the y of
	 * every character. mIntBaseLine is its rounded form, used in the bound arithmetic.
	 */
	private float mBaseLine = 0;
	private int mIntBaseLine = 0;
	/**
	 * Horizontal shifts for a rotated half-width or box-drawing character, measured once per font
	 * from a reference glyph in settingCurrentFontSize.
	 */
	private int mRotateShiftHalfCodeBase = 0;
	private int mRotateShiftBoxCodeBase = 0;
	/**
	 * Last unfiltered color applied to mPaintChar, used to skip repeated setColor calls.
	 * changeTheme overwrites it so that a different next color is applied again.
	 */
	private int mColorChar = 0;
	private int mReviseFontSize = 0;
	private Typeface mTypeface = null;
	private final Rect mTextBounds = new Rect();
	private final Rect mFontRect = new Rect();
	/**
	 * Slot 0 holds the character; slot 1 holds the ruby character, or '\0' when there is none.
	 * mCharCount (1 or 2) is how many slots drawText and the bounds queries read.
	 */
	private final char[] mChar = new char[2];
	private int mCharCount = 0;

	/** Image data buffer */
	private Paint mPaintOther = new Paint();
	private final Rect mRect = new Rect();
	/**
	 * Pixel scratch for BitBlt2, allocated once at layout width times height on the first call.
	 */
	private int[] mBltColor = null;

	private Handler mHandler = null;
	/**
	 * Reset to 6 by completed(); setAnimation stores other values.
	 */
	private byte mAnimation = 6;
	
	/**
	 * When the first comma-separated family name equals this marker, drawCharXY2 asks for the body
	 * font table with index 0.
	 */
	private static final String BODY = "specified-by-body";
	private static final int LAYOUT_KIND_NONE = 0;
	private static final int LAYOUT_KIND_RUBY = 1;
	private static final int LAYOUT_KIND_CONTAINER = 2;
	private static final int LAYOUT_KIND_UNDERLINE = 4;
	/**
	 * Values tested against the layout argument. 16 is the 0x10 bit that enables getShiftXY, and
	 * getShiftXY's switch matches the exact values 16, 48, 80 and 148. The 80 and 144 values are
	 * also the masked results drawCharXY2 compares for the quote swap.
	 */
	private static final int BV_VFC_SHIFT = 16;
	private static final int BV_VFC_SHIFT1 = 16;
	private static final int BV_VFC_SHIFT2 = 48;
	private static final int BV_VFC_SHIFT3 = 80;
	private static final int BV_VFC_SHIFT4 = 144;
	private static final int BV_VFC_SHIFT4_R180 = 148;
	/**
	 * Reference glyphs measured in settingCurrentFontSize to derive the rotation shifts for
	 * half-width and box-drawing characters.
	 */
	private static final char ROTATE_BASE_HALF_CAHR = 'M';
	private static final char ROTATE_BASE_BOX_CAHR = 0x253C;

	/**
	 * Passed to XmdfUIBase.onXmdfException when either scroll runnable throws.
	 */
	private XmdfUIBase.OnXmdfExceptionListener mXmdfExceptionListener = null;

	/**
	 * 変換状態（処理なし）です。
	 */
	public static final int STATE_NONE = 0;
	/**
	 * 変換状態（PartialZoom）です。
	 */
	public static final int STATE_TO_PARTIAL_ZOOM = 1;
	/**
	 * 変換状態（PageDrawInfo）です。
	 */
	public static final int STATE_TO_PAGE_DRAW_INFO = 2;
	/**
	 * In the partial-zoom state drawCharXY2 casts this to TextPanelView, so a listener used there
	 * has to be one.
	 */
	private ViewerMarker2 mListener;
	
	/**
	 * Constructor
	 */
	public XmdfDraw(Context context, BookView bookView,
			ScrollLayout scrollLayout, Handler handler, XmdfUIBase.OnXmdfExceptionListener xmdfExceptionListener) {
		// Stores the collaborators, registers this object as the layout's scroll listener and adds
		// the book view to the layout. It then registers the serif and sans-serif font files
		// before initialising XmdfLayout.
		mContext = context;
		mBookView = bookView;
		mScrollLayout = scrollLayout;
		mHandler = handler;
		mXmdfExceptionListener = xmdfExceptionListener;
		// Scroll-end events and requests for back and front bitmaps from the layout arrive at
		// onScrollEnd, onCreateBack and onDrawFront.
		mScrollLayout.setOnScrollLayoutListener(this);
		mScrollLayout.BookViewAdd(mBookView);
		
		// 設定すべきフォント情報を取得し設定
        mXmdfFontInfo.setContext(context);
        // getFontPath returns an empty string when the file is missing and when the lookup throws,
        // so both cases take the clear branch below.
        String serifPath = this.getFontPath(FontFamily.TUKUSHI_MINCHO);
        String sansSerifPath = this.getFontPath(FontFamily.TUKUSHI_GOTHIC);

        if(serifPath.length() != 0) {
        	mXmdfFontInfo.addFontFileSetList("serif", serifPath);
        } else {
        	mXmdfFontInfo.clearFontFileSetList("serif");
        }

        if(sansSerifPath.length() != 0) {
        	mXmdfFontInfo.addFontFileSetList("sans-serif", sansSerifPath);
        } else {
        	mXmdfFontInfo.clearFontFileSetList("sans-serif");
        }
		
		// XmdfLayout初期化
		XmdfLayout.init();
	}

	// Clips the canvas unless both right and bottom are zero
	private void ExecuteClipping(Canvas canvas, int left, int top, int right, int bottom) {
		if (right == 0 && bottom == 0) return;
		canvas.clipRect(left, top, right, bottom, Region.Op.INTERSECT);
	}

	/**
	 * Decides whether the glyph needs its clip rectangle. VFC always clips. At 0 or 180 degrees it
	 * clips when the clip box is not exactly nMaxFontSize wide by nCharLayoutSize tall; at other
	 * angles the two are swapped. Example at rotate 0 with clip width 20, max size 24 and layout
	 * size 24: 20 differs from 24, so it returns true.
	 */
	private boolean IsNecessaryCharClipping(int nClipWidth, int nClipHeight,
						int nMaxFontSize, int nCharLayoutSize, int nCharAngle, boolean bVFC ) {
		if (bVFC) {
			return true;
		} else if (nCharAngle == 0 || nCharAngle == 180) {
			if (nClipWidth != nMaxFontSize || nClipHeight != nCharLayoutSize) {
				return true;
			}
		} else {
			if (nClipWidth != nCharLayoutSize || nClipHeight != nMaxFontSize) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retries a scroll setup that updateScroll(int, int, ...) deferred because the layout had no
	 * size yet. The request flag is cleared only when the surface is actually scheduled, so a call
	 * made while the layout is still unmeasured leaves the request pending.
	 */
	public void updateScroll() {
		if (!mRequestUpdateScroll || mScrollLayout == null) {
			return;
		}

		if ((mNextDots == 0 && mPrevDots == 0)
			|| mScrollLayout.getWidth() == 0 || mScrollLayout.getHeight() == 0) {
			// Disable vertical scroll
			mScrollLayout.setScrollable(false);
		} else {
			// Enable vertical scroll
			mScrollLayout.setScrollable(true);
			// The scroll surface is the screen plus both margins along the scroll axis. A vertical
			// 1080x1920 layout with 300 next dots and 200 previous dots gives 1080x2420.
			mScrollWidth  = mScrollLayout.getWidth();
			mScrollHeight = mScrollLayout.getHeight();
			if (mIsHorizontal) {
				mScrollWidth += mNextDots + mPrevDots;
			} else {
				mScrollHeight += mNextDots + mPrevDots;
			}
			mRequestUpdateScroll = false;
			mHandler.post(mCreateScrollRunnable);
		}
	}

	/**
	 * Starts a new scroll surface for the given margins. It first cancels any pending create or
	 * draw runnables and detaches the current back bitmap, so work scheduled for the old margins
	 * cannot draw into or publish a surface sized for other values.
	 */
	public void updateScroll(int nextDots, int prevDots
				, boolean isHorizontal, boolean isLockRightWrap, boolean isRightWrap
				, int widthPosPage, int datasetPageGroupColPos) {
		mNextDots = nextDots;
		mPrevDots = prevDots;
		mIsHorizontal = isHorizontal;
		mHandler.removeCallbacks(mCreateScrollRunnable);
		mHandler.removeCallbacks(mDrawScrollRunnable);
		mScrollLayout.setBack(null);
		mScrollLayout.setHorizontal(mIsHorizontal);
		mRequestUpdateScroll = false;

		if ((nextDots == 0 && prevDots == 0)
			|| mScrollLayout.getWidth() == 0 || mScrollLayout.getHeight() == 0) {
			// Unable vertical scroll
			mScrollLayout.setScrollable(false);
			// With no margins the layout is marked non-scrollable for good. Zero layout size with
			// margins is only a timing case, which the flag hands to the no-argument updateScroll.
			if (nextDots == 0 && prevDots == 0) {
				mScrollLayout.setNonScroll(1);
			}
			else {
				// Layout has no size yet; retry later
				mRequestUpdateScroll = true;
			}
		} else {
			// Enable vertical scroll
			mScrollLayout.setScrollable(true);
			mScrollWidth  = mScrollLayout.getWidth();
			mScrollHeight = mScrollLayout.getHeight();
			if (mIsHorizontal) {
				mScrollWidth += mNextDots + mPrevDots;
			} else {
				mScrollHeight += mNextDots + mPrevDots;
			}
			// Allocation and drawing run later on the Handler, not inside this call.
			mHandler.post(mCreateScrollRunnable);
		}
	}

	/**
	 * Only invalidates the cached character color. The paint color itself changes on the next
	 * drawCharXY2 whose color differs from the new cache value.
	 */
	public final void changeTheme() {
		mColorChar = 0xFFFFFFFF;
	}

	/**
	 * Builds fontDir + separator + the trimmed resource value. The key is the Mincho one for
	 * TUKUSHI_MINCHO and the gothic one for any other family. It returns that path only when the
	 * file exists. If the environment lookup throws, path is still empty, so an empty string comes
	 * back after logging.
	 */
	private String getFontPath(FontFamily fontFamily) {

	    String path = "";

	    String key;
	    if(fontFamily == FontFamily.TUKUSHI_MINCHO) {
	        key = "FontMainNameXMDF";
	    } else {
	        key = "FontMainGothicNameXMDF";
	    }

	    try {
	        StringBuilder sb = new StringBuilder();
	        File fontDir = CommonEnvironmentViewer.getEnvironmentModel().getFontDir();
	        String fontname = resources.getString(key).trim();

	        sb.append(fontDir.toString());
	        sb.append(File.separator);
	        sb.append(fontname);
	        path = sb.toString();
	        File file = new File(path);

	        if(file.exists()) {
	            Logger2.trace();
	            return path;
	        } else {
	            path = "";
	        }

	    } catch (ServerException e) {
	    	Logger2.error(e);
	    } catch (ApiException e) {
	    	Logger2.error(e);
	    }
	    return path;
	}

	/**
	 * Copies RGB_565 pixels into a temporary bitmap, draws the clipped part into dst at x + clip
	 * offset, then recycles the bitmap. With a non-zero ratio, the bitmap is nWidth x nHeight and
	 * the clip is scaled for the source: clip left 100, width 200 at 1/2 reads 50..150 and fills
	 * x+100..x+300. Otherwise the bitmap is source size divided by nScale, which must be non-zero.
	 * An OutOfMemoryError ends the call with nothing drawn.
	 */
	public void drawImageXY2(
							short[] lpImage,
							int nSrcWidth,
							int nSrcHeight,
							int x,
							int y,
							int nClipLeft,
							int nClipTop,
							int nClipWidth,
							int nClipHeight,
							int nScale,
							int nWidth,
							int nHeight,
							int nNumerator,
							int nDenominator,
							Canvas canvas){
		try {
			if (nNumerator != 0 && nDenominator != 0) {
				int tempClipLeft    = nClipLeft * nNumerator / nDenominator;
				int tempClipTop     = nClipTop * nNumerator / nDenominator;
				int tempClipWidth   = nClipWidth * nNumerator / nDenominator;
				int tempClipHeight  = nClipHeight * nNumerator / nDenominator;

				this.mDrawImageBitmap = Bitmap.createBitmap(
												nWidth, nHeight,
												Bitmap.Config.RGB_565);

				final Rect src = new Rect(tempClipLeft,
										  tempClipTop,
										  tempClipLeft + tempClipWidth,
										  tempClipTop + tempClipHeight);
				final Rect dst = new Rect(x + nClipLeft,
										  y + nClipTop,
										  x + nClipLeft + nClipWidth,
										  y + nClipTop + nClipHeight);

				// lpImage must supply at least nWidth*nHeight shorts. The position is rewound
				// before the put, and again after it because put advances it, so
				// copyPixelsFromBuffer reads from index 0.
				if (shortBuffer == null) {
					shortBuffer = ShortBuffer.allocate(nWidth * nHeight);
				}
				if (shortBuffer.limit() < (nWidth * nHeight)) {
					shortBuffer.clear();
					shortBuffer = ShortBuffer.allocate(nWidth * nHeight);
				}
				shortBuffer.position(0);
				shortBuffer.put(lpImage, 0, nWidth * nHeight);
				shortBuffer.position(0);
				mDrawImageBitmap.copyPixelsFromBuffer(shortBuffer);

				// Only sepia mode passes a filter paint; every other mode draws the pixels
				// unchanged.
				final Paint filterPaint = (ColorFilterUtil.mode == ColorFilterMode.SEPIA) ? ColorFilterUtil.filterPaint : null;
				canvas.drawBitmap(mDrawImageBitmap, src, dst, filterPaint);
				if (mDrawImageBitmap != null) {
					mDrawImageBitmap.recycle();
					mDrawImageBitmap = null;
				}
			} else {
				// Example: a 800x600 source with nScale 2 gives a 400x300 bitmap, and clip
				// 100..300 reads source columns 50..150.
				this.mDrawImageBitmap = Bitmap.createBitmap(
												nSrcWidth / nScale,
												nSrcHeight / nScale,
												Bitmap.Config.RGB_565);

				final Rect src = new Rect(nClipLeft/nScale,
										  nClipTop/nScale,
										  (nClipLeft + nClipWidth)/nScale,
										  (nClipTop + nClipHeight)/nScale);
				final Rect dst = new Rect(x + nClipLeft,
									  	  y + nClipTop,
										  x + nClipLeft + nClipWidth,
										  y + nClipTop + nClipHeight);
				if (shortBuffer== null) {
					shortBuffer = ShortBuffer.allocate((nSrcWidth / nScale) * (nSrcHeight / nScale));
				}
				if (shortBuffer.limit() < (nSrcWidth / nScale) * (nSrcHeight / nScale)) {
					shortBuffer.clear();
					shortBuffer = ShortBuffer.allocate((nSrcWidth / nScale) * (nSrcHeight / nScale));
				}
				shortBuffer.position(0);
				shortBuffer.put(lpImage, 0, (nSrcWidth / nScale) * (nSrcHeight / nScale));
				shortBuffer.position(0);
				mDrawImageBitmap.copyPixelsFromBuffer(shortBuffer);

				final Paint filterPaint = (ColorFilterUtil.mode == ColorFilterMode.SEPIA) ? ColorFilterUtil.filterPaint : null;
				canvas.drawBitmap(mDrawImageBitmap, src, dst, filterPaint);
				if (mDrawImageBitmap != null) {
					mDrawImageBitmap.recycle();
					mDrawImageBitmap = null;
				}
			}
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Same buffer scheme as drawImageXY2 but with ARGB_8888 ints. lpGChar must hold nWidth*nHeight
	 * values. internalDraw applies the reverse filter, draws at (x, y) and recycles the temporary
	 * bitmap. The clip arguments play no part here.
	 */
	public void drawGCharXY2(
							int[] lpGChar,
							int nWidth,
							int nHeight,
							int x,
							int y,
							int nClipWidth,
							int nClipHeight,
							int nClipTop,
							int nClipLeft,
							Canvas canvas){
		try {
			mDrawImageBitmap = Bitmap.createBitmap(
											nWidth, nHeight,
											Bitmap.Config.ARGB_8888);

			if (intBuffer == null) {
				intBuffer = IntBuffer.allocate(nWidth * nHeight);
			}
			final int limit = intBuffer.limit();
			final int want = nWidth * nHeight;
			if (limit < want) {
				intBuffer.clear();
				intBuffer = IntBuffer.allocate(want);
			}
			intBuffer.position(0);
			intBuffer.put(lpGChar, 0, want);
			intBuffer.position(0);
			mDrawImageBitmap.copyPixelsFromBuffer(intBuffer);

			internalDraw(canvas, x, y);
		} catch (OutOfMemoryError e) {
		}
	}

	public void drawLineXY2(int x1, int y1, int x2, int y2, int nColor, Canvas canvas) {
		// A fresh Paint replaces mPaintOther, so the round cap set by drawBGColorCharXY2 does not
		// carry into this line or later uses of mPaintOther.
		mPaintOther = new Paint();
		canvas.save();
		mPaintOther.setColor(
			ColorFilterUtil.applyFilter(nColor)
		);

		// On each axis the larger coordinate is pushed one pixel further, and equal coordinates
		// push the second one. Example: (0,5) to (10,5) is drawn from (0,5) to (11,6).
		if (x1 > x2) {
			x1 += 1;
		} else if (x1 <= x2) {
			x2 += 1;
		}
		if (y1 > y2) {
			y1 += 1;
		} else if (y1 <= y2) {
			y2 += 1;
		}
		canvas.drawLine(x1, y1, x2, y2, mPaintOther);
		canvas.restore();
	}

	// 縦書き、横書き共通で表示
	// IsVVerticalWrite　で切り分け
	public void drawCharXY2(
            int x,
            int y,
            int nBlkWidth,
            int nFontSize,
            int nClipLeft,
            int nClipTop,
            int nClipRight,
            int nClipBottom,
            char code,
            char ruby,
            boolean IsRuby,
            int nCharColor,
            int nColor,
            int rotate,
            int layout,
            boolean bVFC,
            boolean IsBold,
            boolean IsItalic,
            boolean IsStruck,
            boolean IsVVerticalWrite,
            boolean IsVVFC,
            String wszFamilyName,
            Canvas canvas,
            int nPartialState) {

		// The background is drawn first, under its own save and restore, so its clip and rotation
		// do not affect the glyph. Struck characters skip it.
		if (!IsStruck) {
			// draw background
			this.drawBGColorCharXY2(nBlkWidth,
					nFontSize,
					x, y, nColor,
					rotate,
					nClipLeft,
					nClipTop,
					nClipRight,
					nClipBottom,
					canvas);
		}

		// Paired with the restore after drawText. The clip, matrix and skew applied in between are
		// undone before the recording logic runs.
		canvas.save();

		this.mChar[0] = code;
		this.mChar[1] = '\0';
		this.mCharCount = 1;

		// The ruby character is drawn in the same drawText call as the base character, which is
		// why mCharCount becomes 2.
		if (IsRuby) {
			this.mChar[1] = ruby;
			this.mCharCount = 2;
		}

		// The swap applies only without VFC and without ruby, when layout masked with 0x50 equals
		// 80 or masked with 0x90 equals 144. Example: layout 0x50 gives 0x50 & 0x50 = 80, so a
		// left double quotation mark is drawn as DOUBLE_PRIME.
		if (!bVFC && (((layout & 0x50) == BV_VFC_SHIFT3 && this.mChar[1] == '\0')
				||((layout & 0x90) == BV_VFC_SHIFT4 && this.mChar[1] == '\0'))) {
			if (code == LEFT_SINGLE_QUOTATION_MARK
					|| code == RIGHT_SINGLE_QUOTATION_MARK) {
				this.mChar[0] = PRIME;
			} else if (code == LEFT_DOUBLE_QUOTATION_MARK
					|| code == RIGHT_DOUBLE_QUOTATION_MARK) {
				this.mChar[0] = DOUBLE_PRIME;
			}
		}

		// Font selection index: the body marker gives the body table at 0. Otherwise the first
		// list entry equal to "sans-serif" (2) or "serif" (1) wins by position, and no match
		// leaves 0. Example: "serif,sans-serif" gives 1.
		final String[] font = wszFamilyName.split(",");
		String fontName = null;
		// wszFamilyNameでフォントを強制
		int iFont = 0;
		boolean isBody = false;

		if (font != null
				&& font.length > 0 && BODY.equals(font[0])) {
			isBody = true;
			iFont = 0;
		} else {
			// どちらのフォントを設定するかの選択
			final int length = font.length;
			for (int i = 0; i < length; i++) {
				final String target = font[i];
				if (target.compareTo("sans-serif") == 0) {
					iFont = 2;
					break;
				}
				if (target.compareTo("serif") == 0) {
					iFont = 1;
					break;
				}
			}
		}

		fontName = XmdfFontInfo.getFontTableValue(isBody, iFont);
		// The font is re-resolved only when the size or the name changes; a null fontName forces
		// the setup on every call and leaves mPrevFontName null, so the names are compared from
		// the fontName side.
		if (mPrevFontSize != nFontSize || fontName == null || !(fontName.equals(mPrevFontName))) {
			settingCurrentFontSize(fontName, nFontSize);
		}

		// These only mirror the arguments; the italic flag drives the skew below and the bold flag
		// the second drawText pass.
		if (mBoldFlag != IsBold) {
			mBoldFlag = IsBold;	
		}
		if(mItalicFlag != IsItalic) {
			mItalicFlag = IsItalic;
		}

		// For the background color 0xFF98CCF8, the glyph takes mTextColor regardless of
		// nCharColor. Other colors are applied only when they differ from the cached unfiltered
		// value, so the filter runs once per color change.
		if( nColor == 0xFF98CCF8 ) {
			mPaintChar.setColor(ColorFilterUtil.applyFilter(mTextColor));
			mColorChar = mTextColor;
		} else if ( mColorChar != nCharColor ){
			mPaintChar.setColor(ColorFilterUtil.applyFilter(nCharColor));
			mColorChar = nCharColor;
		}

		// Italic glyphs are never clipped, so the skewed outline is not cut at the block edge. The
		// block width stands for the maximum font size and nFontSize for the layout size.
		if (!IsItalic && IsNecessaryCharClipping(nClipRight - nClipLeft, nClipBottom - nClipTop, nBlkWidth, nFontSize, rotate, IsVVFC)){
			ExecuteClipping(canvas, nClipLeft, nClipTop,
					nClipRight, nClipBottom);
        }

		// With the 0x10 layout bit, x is replaced by the clip's left edge before the alignment
		// shift is added.
		if ((layout & 0x10) != 0) {
			x = nClipLeft;
		}

		// shift stays {0, 0} unless the 0x10 bit is set or the angle is 90. The same values are
		// later recorded as fractions of the font size.
		int[] shift = new int[2];
		if(((layout & 0x10) != 0) || (rotate == 90)){
			shift = getShiftXY(nBlkWidth, nFontSize, nClipLeft, nClipRight, rotate, layout, IsVVerticalWrite);
			x += shift[0];
			y += shift[1];
		}
		// Vertical write builds a fresh matrix: rotate, mirror on X, then move to (x, y).
		// setMatrix replaces the canvas's whole current matrix. The other path rotates around the
		// centre of the fontSize square in mRectChar, for example (12, 12) at size 24.
		if (IsVVerticalWrite) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotate);
			matrix.postScale(-1,1);
			matrix.postTranslate(x, y);
			canvas.setMatrix(matrix);
		} else {
			canvas.translate(x, y);
			final float pivotX = mRectChar.exactCenterX();
			final float pivotY = mRectChar.exactCenterY();
			if ( rotate != 0 ) {
				canvas.rotate(rotate, pivotX, pivotY);
			}
		}

		// Italic support
		//skewを使ったイタリック文字
		if (mItalicFlag) {
			if (IsVVerticalWrite) {
				canvas.skew(0.25f, 0.0f); // 縦倒れ
			} else {
				// Rotated and VFC text leans left. The quarter-size translate puts back the offset
				// the skew adds, 6 pixels at size 24.
				if (bVFC || (!bVFC && (rotate == 90 || rotate == 270))) {
					canvas.skew(-0.25f, 0.0f); // 左倒れ
					canvas.translate(0.25f * nFontSize, 0.0f);
				} else {
					canvas.skew(0.0f, 0.25f); // 横倒れ
				}
			}
		}

		mPaintChar.setSubpixelText(true);

		// Bold is faked with a second pass one pixel to the right.
		canvas.drawText(mChar, 0, mCharCount, 0, mBaseLine, mPaintChar);
		if (mBoldFlag) {
			canvas.drawText(mChar, 0, mCharCount, 1, mBaseLine, mPaintChar);
		}
		canvas.restore();

		// textselect対応
		if( mDistributionState == XmdfDraw.STATE_TO_PARTIAL_ZOOM) {
			if (mListener == null) {
			    return;
			}
			if (nPartialState == 1) {
			    return ;
			}
			// Example: a shift of 6 at font size 24 is stored as 0.25.
			final float shiftX = (float)(shift[0]) / (float)nFontSize;
			final float shiftY = (float)(shift[1]) / (float)nFontSize;
			final TextPanelView panelView = (TextPanelView) mListener;
			// Every update to the panel's run lists, anchors and last position below happens while
			// holding the monitor of panelView.runs.
			synchronized (panelView.runs) {
				// The first recorded character after a content change empties both lists once;
				// contentsChanged is reset at the end of this block.
				if (panelView.contentsChanged) {
					panelView.clearRuns();
					panelView.replacementRuns.clear();
				}
				// Record the character unless it repeats the last one
				if (nColor == 0xFF98CCF8) {
					boolean isSameChar = false;
					if (panelView.replacementRuns.size() > 0) {
						final TextSegment last = (TextSegment) panelView.replacementRuns.get(
								panelView.replacementRuns.size() - 1);
						// Here TextSegment.start and end hold the x and y of the glyph, so a
						// repeat means the same text at the same position.
						isSameChar = last.start == x && last.end == y && Arrays.equals(last.text, mChar);
					}
					if (!isSameChar) {
						panelView.replacementRuns.add(new TextSegment(x, y, mChar, mPaintChar, nColor,
								IsVVerticalWrite, rotate, shiftX, shiftY, mTypeface, IsBold));
					}
				}
				// Detect a break in the reading order
				if ((panelView.mOrientation == Side.TOP || panelView.mOrientation == Side.BOTTOM)) {
					// The width is the advance for upright glyphs and the ascent-to-descent height
					// for rotated ones. With it, a glyph on a later row still counts as a break
					// when it starts left of the previous glyph by more than one glyph.
					float charWidth;
					if (rotate == 0) {
						charWidth = TextPanelView.measureChar(mPaintChar, mChar);
					} else {
						final Paint.FontMetrics metrics = mPaintChar.getFontMetrics();
						charWidth = metrics.descent - metrics.ascent;
					}
					final int lastY = panelView.rubyOffsetY;
					if (lastY > y && panelView.rubyOffsetX > x
							|| lastY == y && panelView.rubyOffsetX > x
							|| lastY < y && panelView.rubyOffsetX > x + charWidth) {
						// A break with the marked background color saves the runs once when moving
						// forward (savedAnchorEnd still -1), then clears them; moving backward it
						// clears only while no anchor exists. For other colors an existing anchor
						// returns at once, which also skips the invalidate and the contentsChanged
						// reset.
						if (nColor == 0xFF98CCF8) {
							if (panelView.mDirection == PageDirection2.FORWARD) {
								if (panelView.savedAnchorEnd == -1) {
									panelView.saveRuns();
								}
								panelView.clearRuns();
							} else if (panelView.anchorStart == -1) {
								panelView.clearRuns();
							}
						} else if (panelView.mDirection == PageDirection2.FORWARD) {
							if (panelView.anchorStart != -1) {
								return;
							}
							panelView.clearRuns();
						} else {
							if (panelView.anchorStart != -1) {
								return;
							}
							panelView.clearRuns();
						}
					}
					// The last position is updated only after the break test, so each test
					// compares against the previous glyph.
					panelView.rubyOffsetY = y;
					panelView.rubyOffsetX = x;
				} else {
					final int lastX = panelView.rubyOffsetX;
					// In this orientation a break is a move left, a move up in the same column, a
					// drop more than one line below, or, on a spread, a move right and up.
					if (lastX > x
							|| lastX == x && panelView.rubyOffsetY < y
							|| lastX <= x && panelView.rubyOffsetY + panelView.lineHeight < y
							|| XmdfPageDrawInfos.isSpread() && panelView.rubyOffsetX < x && panelView.rubyOffsetY > y) {
						if (nColor == 0xFF98CCF8) {
							if (panelView.mDirection == PageDirection2.FORWARD) {
								if (panelView.savedAnchorEnd == -1) {
									panelView.saveRuns();
								}
								panelView.clearRuns();
							} else if (panelView.anchorStart == -1) {
								panelView.clearRuns();
							}
						} else if (panelView.mDirection == PageDirection2.FORWARD) {
							if (panelView.anchorStart != -1) {
								return;
							}
							panelView.clearRuns();
						} else {
							if (panelView.anchorStart != -1) {
								return;
							}
							panelView.clearRuns();
						}
					}
					panelView.rubyOffsetX = x;
					panelView.rubyOffsetY = y;
				}
				final Paint.FontMetrics metrics = mPaintChar.getFontMetrics();
				// The panel's lineHeight is updated after the check
				// above, so each break check uses the previous glyph's height.
				panelView.lineHeight = metrics.descent - metrics.ascent;
				// Colors equal to the panel's default or highlight color, after filtering, are
				// replaced by its textBackColor before the marked-color test below.
				final int filteredColor = ColorFilterUtil.applyFilter(nColor);
				if (filteredColor == panelView.defaultColor || filteredColor == panelView.highlightColor) {
					nColor = panelView.textBackColor;
				}
				if (nColor == 0xFF98CCF8) {
					// anchorStart begins at -1 and rises once per segment checked until one sits
					// at (x, y). A match at the third segment gives 2; with no match it ends at
					// runs.size() - 1. The tail strings near (x, y) within half the font size are
					// appended first so the search can reach them.
					if (panelView.anchorStart == -1) {
						final ArrayList<TextSegment> tailStrings = XmdfPageDrawInfos.getTailStrings(x, y, nFontSize / 2);
						panelView.runs.addAll(tailStrings);
						final int size = panelView.runs.size();
						for (int i = 0; i < size; i++) {
							final TextSegment segment = (TextSegment) panelView.runs.get(i);
							panelView.anchorStart++;
							if (segment.start == x && segment.end == y) {
								break;
							}
						}
						panelView.anchorEnd = panelView.anchorStart;
					} else {
						// The anchor end advances only when the next run has the same text at this
						// position, and it stops at the last run.
						if (panelView.runs.size() - 1 <= panelView.anchorEnd) {
							return;
						}
						final TextSegment next = (TextSegment) panelView.runs.get(panelView.anchorEnd + 1);
						if (Arrays.equals(next.text, mChar) && next.start == x && next.end == y) {
							panelView.anchorEnd++;
						}
					}
					// The color is stored in the segment's width field of the run at the anchor
					// end.
					final TextSegment segment = (TextSegment) panelView.runs.get(panelView.anchorEnd);
					segment.width = nColor;
					panelView.runs.set(panelView.anchorEnd, segment);
				}
				panelView.postInvalidate();
				panelView.contentsChanged = false;
			}
		} else if ( mDistributionState == XmdfDraw.STATE_TO_PAGE_DRAW_INFO) {
			if (nPartialState == 1) {
				return ;
			}

			XmdfPageDrawInfos.addCharacterInfoForTemp(
										x,
										y,
										mChar,
										mPaintChar,
										nColor,
										IsVVerticalWrite,
										rotate,
										(float)shift[0] / (float)nFontSize,
										(float)shift[1] / (float)nFontSize,
										mTypeface,
										nFontSize,
                                        IsBold);
        }
	}

	/**
	 * Takes height before width. The background color 0xFF98CCF8 is drawn as given and every other
	 * color through the filter. mRect and mPaintOther are shared with other draw methods.
	 */
	public void drawFillRectXY2( int x, int y, int nHeight, int nWidth,
							  int nColor, Canvas canvas) {
		mRect.set(0, 0, nWidth, nHeight);

		canvas.save();
		canvas.translate(x, y);
		if( nColor == 0xFF98CCF8 ) {
			mPaintOther.setColor(nColor);
		}else {
			mPaintOther.setColor(ColorFilterUtil.applyFilter(nColor));
		}
		canvas.drawRect(mRect, mPaintOther);
		canvas.restore();
	}

	// ScrollLayoutListener
	@Override
	public void onScrollEnd(int dir) {
		// Hands the scroll direction to the book view, which moves by dots.
		mBookView.jumpDots(dir);
	}

	// ScrollLayoutListener
	@Override
	public Bitmap onCreateBack(int datasetPageGroupColPos, int widthPosPage) {
		// Null until mCreateScrollRunnable has created the scroll bitmap.
		return mScrollBitmap;
	}

	// ScrollLayoutListener
	@Override
	public void onDrawBack(int datasetPageGroupColPos, int widthPosPage) {
	}

	// ScrollLayoutListener
	@Override
	public Bitmap onDrawFront(int datasetPageGroupColPos, int widthPosPage) {
		return mForwardBitmap;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	// ImageUpdateListener
	@Override
	public int start() {
		// With overwrite on, each render pass starts with an empty page-info list.
		if (this.isOverWrite) {
			XmdfPageDrawInfos.clear();
		}
		return 0;
	}

	// ImageUpdateListener
	@Override
	public int completed() {
		Logger2.trace();

		// Page-info collection covers a single pass: the state returns to NONE here, after
		// pageMoved is reported when overwrite is on. The partial-zoom state is left untouched.
		if (mDistributionState == XmdfDraw.STATE_TO_PAGE_DRAW_INFO) {
			if (this.isOverWrite) {
				AbstractXmdfActivity.getmXmdfUiBase().pageMoved(isVerticalWrite);
			}
			setDistributionState(XmdfDraw.STATE_NONE);
		}

		mScrollLayout.DrawComplete(mForwardBitmap);
		mAnimation = 6;
		return 0;
	}

	public void setAnimation(byte animation) {
		// For 3, 0 and 4 a copy of the current forward bitmap is kept as the previous frame,
		// replacing and recycling any older copy. mForwardBitmap must already exist for these
		// values.
		if (animation == 3
				|| animation == 0
				|| animation == 4) {
			if (mLastForwardBitmap == null) {
				mLastForwardBitmap = Bitmap.createBitmap(mForwardBitmap);
			} else {
				mLastForwardBitmap.recycle();
				mLastForwardBitmap = Bitmap.createBitmap(mForwardBitmap);
			}
		}
		mAnimation = animation;
	}

	public void releaseMemory() {
		// Also drops the image scratch state, so the next image draw allocates new buffers.
		releaseBitmap();
		if (mDrawImageBitmap != null) mDrawImageBitmap.recycle();
		mDrawImageBitmap = null;
		if (shortBuffer != null) shortBuffer.clear();
		shortBuffer = null;
		if (intBuffer != null) intBuffer.clear();
		intBuffer = null;
	}

	/**
	 * Each canvas is dropped together with its bitmap, so getForwardCanvas builds both again on
	 * next use. The layout then releases what it holds.
	 */
	public void releaseBitmap() {
		if (mForwardBitmap != null) {
			mForwardBitmap.recycle();
			mForwardBitmap = null;
			mForwardCanvas = null;
		}
		if (mScrollBitmap != null) {
			mScrollBitmap.recycle();
			mScrollBitmap = null;
			mScrollCanvas = null;
		}
		if (mLastForwardBitmap != null) {
			mLastForwardBitmap.recycle();
			mLastForwardBitmap = null;
		}
		mScrollLayout.releaseAll();
	}

	public void setOverWrite(boolean isOverWrite) {
		this.isOverWrite = isOverWrite;
	}

	public void setVerticalWrite(boolean isVerticalWrite) {
		this.isVerticalWrite = isVerticalWrite;
	}

	public void setSelectedStringChangeListener(ViewerMarker2 listener) {
		mListener = listener;
		// A non-null listener switches character drawing to selection recording. null resets to
		// NONE, which also ends a page-info collection in progress.
		if (listener != null) {
			mDistributionState = STATE_TO_PARTIAL_ZOOM;
			return;
		}
		mDistributionState = STATE_NONE;
	}

	/**
	 * Once created, the canvas is returned whatever the arguments. The measured layout size takes
	 * precedence over them. When the layout is unmeasured and isHorizontal is false, nothing is
	 * created and null comes back.
	 */
	public Canvas getForwardCanvas(int width, int height, boolean isHorizontal) {
		// Create Full-screen image
		if (mForwardBitmap == null) {
			if (mScrollLayout.getWidth() != 0 && mScrollLayout.getHeight() != 0) {
				mForwardBitmap = Bitmap.createBitmap(
						mScrollLayout.getWidth(), mScrollLayout.getHeight(), Bitmap.Config.RGB_565);
				mForwardCanvas = new Canvas(mForwardBitmap);
			} else if (isHorizontal){
				mForwardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				mForwardCanvas = new Canvas(mForwardBitmap);
			}
		}
		return mForwardCanvas;
	}

	/**
	 * Moves a block inside the forward or scroll bitmap, chosen by canvas identity, through
	 * mBltColor with stride servW. A negative destination shrinks the block and starts the source
	 * that far in. Example: servDX -10, servW 100, servSX 0 gives width 90, srcX 10 and dstX 0.
	 * The block is then cut to the layout size, and negative sizes become 0.
	 */
	public void BitBlt2( int servDX, int servDY,
						 int servW, int servH,
						 int servSX, int servSY,
						 Canvas canvas) {
		if(mBltColor == null) {
			final int width = mScrollLayout.getWidth();
			final int height = mScrollLayout.getHeight();
			mBltColor = new int[width * height];
		}
		int srcY;
		if( servDY < 0) {
			servH += servDY;
			srcY = Math.abs(servDY);
			servDY = servSY;
		} else {
			srcY = servSY;
		}
		int srcX;
		if( servDX < 0 ) {
			servW  += servDX;
			srcX = Math.abs(servDX);
			servDX = servSX;
		} else {
			srcX = servSX;
		}

		int left = servDX + servW;
		if( left > mScrollLayout.getWidth() ) {
			servW = mScrollLayout.getWidth() - servDX;
		}
		final int right = servDY + servH;
		if( right > mScrollLayout.getHeight() ) {
			servH = mScrollLayout.getHeight() - servDY;
		}

		if( servW < 0 ) {
			servW = 0;
		}
		if( servH < 0 ) {
			servH = 0;
		}

		if( canvas == mForwardCanvas ) {
			mForwardBitmap.getPixels(mBltColor, 0, servW,
									srcX, srcY, servW, servH);
			mForwardBitmap.setPixels(mBltColor, 0, servW,
									servDX, servDY, servW, servH);
        } else {
			mScrollBitmap.getPixels(mBltColor, 0, servW,
					 				srcX, srcY, servW, servH);
			mScrollBitmap.setPixels(mBltColor, 0, servW,
									servDX, servDY, servW, servH);
		}
	}

	/**
	 * Points mDrawImageBitmap at the canvas's own bitmap and reads a block height pixels across
	 * and width rows down with stride height, so bgColor must hold width*height ints. In reverse
	 * mode each pixel read is passed through invertColor.
	 */
	public void getBgColor(int x, int y, int width, int height, int[] bgColor, Canvas canvas) {
		if( canvas == mForwardCanvas ) {
			mDrawImageBitmap = mForwardBitmap;
		}else {
			mDrawImageBitmap = mScrollBitmap;
		}
        mDrawImageBitmap.getPixels(bgColor, 0, height, x, y, height, width);

        final int count = height * width;
        if (ColorFilterUtil.mode == ColorFilterMode.REVERSE) {
            for (int i = 0; i < count; i++) {
                bgColor[i] = ColorFilterUtil.invertColor(bgColor[i]);
            }
        }
	}

	/**
	 * Returns early when the layout is unmeasured, no forward canvas exists yet, or the sizes
	 * already match. Otherwise it cancels the scroll runnables and recycles the forward bitmap
	 * before allocating one at layout size. setBitmap keeps the same Canvas object, so the
	 * identity tests in BitBlt2 and getBgColor still match it.
	 */
	public void reloadCanvasSize() {
		if(mScrollLayout.getWidth() == 0 || mScrollLayout.getHeight() == 0) {
			return;
		}

		if (mForwardCanvas == null) {
			return;
		}
		if (mForwardCanvas.getWidth() == mScrollLayout.getWidth()
				&& mForwardCanvas.getHeight() == mScrollLayout.getHeight()) {
			return;
		}

		mHandler.removeCallbacks(mCreateScrollRunnable);
		mHandler.removeCallbacks(mDrawScrollRunnable);

		mScrollLayout.setBack(null);

		if (mForwardBitmap != null) {
			mForwardBitmap.recycle();
			mForwardBitmap = null;
		}
		System.gc();

		final Bitmap bitmapTemp = mForwardBitmap = Bitmap.createBitmap(
				mScrollLayout.getWidth(), mScrollLayout.getHeight(), Bitmap.Config.RGB_565);
		mForwardCanvas.setBitmap(bitmapTemp);
	}

	/**
	 * Canvasサイズの作り直し
	 */
	public void reloadCanvasSizeBySize(int width, int height) {
		if (mForwardCanvas == null) {
			return;
		}

		mHandler.removeCallbacks(mCreateScrollRunnable);
		mHandler.removeCallbacks(mDrawScrollRunnable);

		mScrollLayout.setBack(null);

		if (mForwardBitmap != null) {
			mForwardBitmap.recycle();
			mForwardBitmap = null;
		}
		System.gc();

		final Bitmap bitmapTemp = mForwardBitmap = Bitmap.createBitmap(
				width, height, Bitmap.Config.RGB_565);
		mForwardCanvas.setBitmap(bitmapTemp);
	}

	/**
	 * In reverse mode, XOR with 0x00FFFFFF inverts RGB and keeps alpha: 0xFF102030 becomes
	 * 0xFFEFDFCF. Pixels are read from a mutable copy when the bitmap is immutable, and the
	 * inverted ones are written into mDrawImageBitmap. The bitmap is drawn and then recycled, so
	 * each call consumes the bitmap its caller created.
	 */
	private void internalDraw(Canvas canvas, int x, int y) {
		final Bitmap bitmap;
		final boolean isCopy;
		if(ColorFilterUtil.mode == ColorFilterMode.REVERSE) {
			if (!mDrawImageBitmap.isMutable()) {
				bitmap = mDrawImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
				isCopy = true;
			} else {
				bitmap = mDrawImageBitmap;
				isCopy = false;
			}
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int h = 0; h < height; ++h) {
				for (int w = 0; w < width; ++w) {
					final int index = h * width + w;
					pixels[index] ^= 0x00FFFFFF;
				}
			}
			mDrawImageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (isCopy) {
				bitmap.recycle();
			}
		}
		canvas.drawBitmap(mDrawImageBitmap, x, y, null);
		if (mDrawImageBitmap != null) {
			mDrawImageBitmap.recycle();
			mDrawImageBitmap = null;
		}
	}

	private boolean mRequestUpdateScroll = false;

	/**
	 * The old scroll bitmap on a resize. It is kept until the replacement is handed to the layout
	 * and recycled then. If one is already waiting, the current bitmap is recycled immediately
	 * instead.
	 */
	private Bitmap mRecycleBitMap = null;

	/**
	 * Runs on the Handler. It reallocates the scroll bitmap when its size no longer matches and
	 * sets the starting dot offset: next dots when horizontal, minus previous dots when vertical.
	 * It then resets the slice counter and posts the draw runnable. Any exception goes to the
	 * listener instead of propagating.
	 */
	private final Runnable mCreateScrollRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if ( mScrollBitmap != null
					&& (mScrollBitmap.getWidth() != mScrollWidth
					|| mScrollBitmap.getHeight() != mScrollHeight)) {
					if (mRecycleBitMap == null) {
						mRecycleBitMap = mScrollBitmap;
					}
					else {
						mScrollBitmap.recycle();
					}
					mScrollBitmap = null;
					mScrollCanvas = null;
					mScrollLayout.setBack(null);
				}
				if (mScrollBitmap == null) {
					System.gc();
					mScrollBitmap = Bitmap.createBitmap(
							mScrollWidth, mScrollHeight, Bitmap.Config.RGB_565);
					mScrollCanvas = new Canvas(mScrollBitmap);
				}

				if (mIsHorizontal) {
					if (mNextDots > 0) {
						mCurrentDots = mNextDots;
					} else {
						mCurrentDots = 0;
					}
				} else {
					if (mPrevDots> 0) {
						mCurrentDots = mPrevDots * -1;
					} else {
						mCurrentDots = 0;
					}
				}
				mDrawCounter = 0;
				mHandler.post(mDrawScrollRunnable);
			} catch (Exception ex) {
				XmdfUIBase.onXmdfException(ex, mXmdfExceptionListener);
			}
		}
	};

	/**
	 * Draws one screen-sized slice per run through drawCacheOutput and reposts itself until a
	 * slice reaches the surface end. mDrawCounter reaching 3 ends it, so at most three slices are
	 * drawn. Vertical 1920-high screen, 300 next, 200 previous, surface 2420: run 1 draws dots
	 * -200 at y 0, moving dots to 1720. Run 2 overshoots by 1420, so dots become 300 and y 500,
	 * and the end check passes.
	 */
	private final Runnable mDrawScrollRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				mDrawCounter += 1;
				if (mIsHorizontal) {
					// Dots per screen
					int screenWidth  = mScrollLayout.getWidth();
					// Horizontal example: 1080-wide screen, 300 next, 200 previous, surface 1580.
					// Run 1 draws dots 300 at x 0, leaving -780. Run 2 clamps x to 500 and dots to
					// -200, then finishes.
					int instWidthPos = screenWidth * (mDrawCounter - 1);
					int widthPos     = mScrollLayout.getWidth();

					int heightPos    = mScrollHeight;

					if (instWidthPos + widthPos > mScrollWidth) {
						// Scroll ending position differs from scroll
						instWidthPos = mScrollWidth
							- mScrollLayout.getWidth();
					}

					if (mCurrentDots * -1 > mPrevDots) {
						mCurrentDots = mPrevDots * -1;
					}
					mBookView.drawCacheOutput(mScrollCanvas,
							mCurrentDots,
							instWidthPos, 0, widthPos, heightPos);
					mCurrentDots -= mScrollLayout.getWidth();

					// This is the end check
					if (instWidthPos + widthPos >= mScrollWidth) {
						mDrawCounter = 3; // finished now
					}
				} else {
					// Dots per screen
					int screenHeight = mScrollLayout.getHeight();
					int instHeightPos = screenHeight * (mDrawCounter - 1);
					int heightPos    = mScrollLayout.getHeight();

					int widthPos  = mScrollWidth;
					if (instHeightPos + heightPos > mScrollHeight) {
						// Scroll ending position differs from scroll
						mCurrentDots -= (instHeightPos + heightPos)
							- mScrollHeight;
						instHeightPos = mScrollHeight
							- mScrollLayout.getHeight();
						heightPos = mScrollLayout.getHeight();
					}
					if (mCurrentDots > 0 && mNextDots <= 0) {
						instHeightPos -= mCurrentDots;
						heightPos = mScrollLayout.getHeight();
						mCurrentDots = 0;
					}
					mBookView.drawCacheOutput(mScrollCanvas,
							mCurrentDots,
							0, instHeightPos, widthPos, heightPos);
					mCurrentDots += mScrollLayout.getHeight();

					// This is the end check
					if (instHeightPos + heightPos >= mScrollHeight) {
						mDrawCounter = 3; // finished now
					}
				}

				// Publishing happens only after the last slice, so the layout receives a fully
				// drawn surface together with its start offset: next dots horizontally, previous
				// dots vertically.
				if (mDrawCounter == 3) {
					// Draw scroll surface completed
					mScrollLayout.setBack(mScrollBitmap);
					mCurrentDots = 0;

					if (mIsHorizontal) {
						mScrollLayout.setBackPosition(mNextDots);
					} else {
						mScrollLayout.setBackPosition(mPrevDots);
					}
					if (mRecycleBitMap != null) {
						mRecycleBitMap.recycle();
						mRecycleBitMap = null;
						System.gc();
					}
				} else {
					// There are more scroll area
					mHandler.post(this);
				}
			} catch (Exception ex) {
				XmdfUIBase.onXmdfException(ex, mXmdfExceptionListener);
			}
		}
	};

	private int mNextDots = 0;
	private int mPrevDots = 0;
	/**
	 * Signed dot offset of the slice being drawn, passed to drawCacheOutput; the horizontal path
	 * steps it down by a screen and the vertical path up.
	 */
	private int mCurrentDots = 0;
	private boolean mIsHorizontal = false;
	private int mScrollWidth = 0;
	private int mScrollHeight = 0;
	private int mDrawCounter = 0;
	private Bitmap mLastForwardBitmap = null;
	/**
	 * Glyph color used for characters on the 0xFF98CCF8 background; setTextColor replaces it.
	 */
	private int mTextColor = TextPanelView.opaqueColor(0xFF000000);
	private int mDistributionState = STATE_NONE;
	/**
	 * Read by start() and completed() to clear page infos and report pageMoved.
	 */
	private boolean isOverWrite = false;
	private boolean isVerticalWrite = false;

	/**
	 * True only for a single character without ruby.
	 */
	private boolean isAlignLeftCode(char[] code, int charCodeSize) {
		if (charCodeSize == 1) {
			if (code[0] == RIGHT_CORNER_BRACKET_CODE
				|| code[0] == RIGHT_WHITE_CORNER_BRACKET_CODE
				|| code[0] == UNDER_LINE_CODE) {
				return true;
			}
		}
		return false;
	}

	private boolean isAlignRightCode(char[] code, int charCodeSize) {
		if (charCodeSize == 1) {
			if (code[0] == LEFT_CORNER_BRACKET_CODE
				|| code[0] == LEFT_WHITE_CORNER_BRACKET_CODE
				|| code[0] == OVER_LINE_CODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the two heights differ by at most 1; otherwise half the difference, with
	 * integer division. Code 10, display 20 gives 20 - 15 = 5; code 20, display 10 gives -5; code
	 * 10, display 13 gives 2.
	 */
	private int getCenteringDots(int codeHeight, int displayHeight) {
		if ((codeHeight != displayHeight)
			&& ((codeHeight + 1) != displayHeight)
			&& (codeHeight != (displayHeight + 1))) {
			if (codeHeight > displayHeight) {
				return (codeHeight - ((displayHeight + codeHeight) / 2)) * -1;
			} else {
				return displayHeight - ((codeHeight + displayHeight) / 2);
			}
		}

		return 0;
	}

	private boolean mBoldFlag = false;
	private boolean mItalicFlag = false;

	/**
	 * A ruby pair is never half-width, since only a count of 1 is checked.
	 */
	private boolean isHalfChar(char[] code, int charCodeSize) {
		if (charCodeSize == 1) {
			if ((ASCII_START_CODE <= code[0] && code[0] <= ASCII_END_CODE)
				|| (HALF_YEN_CODE == code[0])
				|| ((HALF_KANA_START_CODE <= code[0]
						&& code[0] <= HALF_KANA_END_CODE ))) {
				return true;
			}
		}
		return false;
	}

	private boolean isBoxDrawingCode(char[] code, int charCodeSize) {
		if (charCodeSize == 1) {
			if (BOX_DRAWING_START_CODE <= code[0]
				&& code[0] <= BOX_DRAWING_END_CODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves typeface, corrected text size and baseline under the font lock, then configures
	 * mPaintChar. Next it measures 'M' and ROTATE_BASE_BOX_CAHR and turns their bounds into
	 * distances: |fontSize - baseline - bound|. These give the two rotation shifts through
	 * getCenteringDots. The cache key is written last, so drawCharXY2 skips this work until the
	 * name or size changes.
	 */
	private void settingCurrentFontSize(String fontName, int fontSize) {
		mXmdfFontInfo.fontLockStart(fontName, fontSize);
		mTypeface = mXmdfFontInfo.getTypeface(fontName);
		mReviseFontSize = mXmdfFontInfo.getReviseSize(fontName,
								fontSize);
		mBaseLine = mXmdfFontInfo.getBaseLine(fontName
				, fontSize);
		// A negative baseline from the font info is flipped so drawText always places the glyph
		// below the box top.
		if (mBaseLine < 0) {
			mBaseLine = 0 - mBaseLine;
		}
		mXmdfFontInfo.fontLockEnd();

		mPaintChar.setTypeface(mTypeface);
		mPaintChar.setTextSize(mReviseFontSize);
		mPaintChar.setAntiAlias(true);

		mIntBaseLine = java.lang.Math.round(mBaseLine);

		final char[] c = new char[1];
		c[0] = ROTATE_BASE_HALF_CAHR;
		mPaintChar.getTextBounds(c, 0, 1, mTextBounds);
		mTextBounds.top = Math.abs(fontSize - mIntBaseLine
								 - mTextBounds.top);
		mTextBounds.bottom = Math.abs(fontSize - mIntBaseLine
							- mTextBounds.bottom);
		mRotateShiftHalfCodeBase = getCenteringDots(mTextBounds.bottom,
						fontSize - mTextBounds.top);

		c[0] = ROTATE_BASE_BOX_CAHR;
		mPaintChar.getTextBounds(c, 0, 1, mTextBounds);
		mTextBounds.top = Math.abs(fontSize - mIntBaseLine
							 - mTextBounds.top);
		mTextBounds.bottom = Math.abs(fontSize - mIntBaseLine
							- mTextBounds.bottom);
		mRotateShiftBoxCodeBase = getCenteringDots(mTextBounds.bottom,
						fontSize - mTextBounds.top);

		// The pivot square for the rotation in drawCharXY2; it depends on the size, so it is set
		// on every font change.
		mRectChar.set(0, 0, fontSize, fontSize);

		mPrevFontName = fontName;
		mPrevFontSize = fontSize;
	}

	public void setDistributionState(int distributionState) {
		mDistributionState = distributionState;
	}

	/**
	 * Returns the part of src between the start prefix and the next end marker.
	 */
	private String substring(String src, String start, String end) {
		final int end_index = src.indexOf(end, start.length());
		final String target = src.substring(start.length(), end_index);
		return target;
	}

	/**
	 * Runs a script of canvas-style statements, one per line, with a single Paint. Each line must
	 * match a known form exactly. Empty lines and "//" are skipped. Any other line, or a path
	 * statement before beginPath, returns false at once; earlier statements are already drawn and
	 * open saves are not restored. Malformed numbers throw NumberFormatException.
	 */
	public boolean drawCanvas2(String src, Canvas canvas) {
		final String line = "\n";
		final Paint testPaint = new Paint();
		testPaint.setColor(Color.BLACK);

		final String[] strs = src.split(line);
		final int lenStrs = strs.length;
		Path path = null;

		String str = null;

		for (int i = 0; i < lenStrs; i++) {
			str = strs[i];
			if (str.equals("context.save();")) {
				canvas.save();
				continue;
			}
			if (str.equals("context.restore();")) {
				canvas.restore();
				continue;
			}
			if (str.equals("context.beginPath();")) {
				path = new Path();
				continue;
			}
			if (str.equals("context.closePath();")) {
				if (path != null) {
					path.close();
				} else {
					return false;
				}
				continue;
			}

			// moveTo
			if (str.startsWith("context.moveTo(")) {
				String target = substring(str, "context.moveTo(", ");");
				String[] items  = target.split(",");

				float moveToX = Float.valueOf(items[0]);
				float moveToY = Float.valueOf(items[1]);
				if (path != null) {
					path.moveTo( moveToX, moveToY );
				} else {
					return false;
				}
				continue;
			}

			// lineTo
			if (str.startsWith("context.lineTo(")) {
				String target = substring(str, "context.lineTo(", ");");
				String[] items  = target.split(",");

				float lineToX = Float.valueOf(items[0]);
				float lineToY = Float.valueOf(items[1]);
				if (path != null) {
					path.lineTo( lineToX, lineToY );
				} else {
					return false;
				}
				continue;
			}

			// arc
			if(str.startsWith("context.arc(")) {
				final String target = substring(str, "context.arc(", ");");
				String[] items  = target.split(",");
				final float arcX = Float.valueOf(items[0]);
				final float arcY = Float.valueOf(items[1]);
				final float radius = Float.valueOf(items[2]);
				final float startAngle = Float.valueOf(items[3]);
				final float endAngle = Float.valueOf(items[4]);
				final boolean clockwise = Boolean.valueOf(items[5]);
				// Radians become degrees: pi/2 gives 90. With start 0 and end 90, clockwise calls
				// arcTo(oval, 90, -90) and counter-clockwise arcTo(oval, 0, 90).
				final float start = (float)(startAngle / Math.PI * 180.0);
				final float end = (float)(endAngle / Math.PI * 180.0);
				if (path != null) {
					RectF oval = new RectF(arcX - radius,
										   arcY - radius,
										   arcX + radius,
										   arcY + radius);

					if (clockwise) {
						path.arcTo( oval,
								end,
								start - end);
					} else {
						path.arcTo( oval,
								start,
								end - start);
					}
				} else {
					return false;
				}
				continue;
			}

			// linewidth
			if(str.startsWith("context.lineWidth=")) {
				// "context.lineWidth=2;" sets the stroke width to 2.
				final String target1 = substring(str, "context.lineWidth=", ";");
				final float lineWidth = Float.valueOf(target1);
				testPaint.setStrokeWidth( lineWidth );
				continue;
			}

			// strokeStyle
			if(str.startsWith("context.strokeStyle='rgb(")) {
				final String target1 = substring(str, "context.strokeStyle='rgb(", ")';");
				final String[] items3 = target1.split(",");

				final float rValue = Float.valueOf(items3[0]);
				final float gValue = Float.valueOf(items3[1]);
				final float bValue = Float.valueOf(items3[2]);
				testPaint.setStyle( Paint.Style.STROKE );
				testPaint.setColor( Color.rgb((int)rValue, (int)gValue, (int)bValue) );
				continue;
			}
			// The 'rgb(' and 'rgba(' prefixes cannot both match one line, because the fourth
			// letter differs. Every value, alpha included, is truncated to int, and setARGB takes
			// 0 to 255 components, so an alpha written as 128 gives 128.
			if(str.startsWith("context.strokeStyle='rgba(")) {
				final String target1 = substring(str, "context.strokeStyle='rgba(", ")';");
				final String[] items3 = target1.split(",");

				final float rValue = Float.valueOf(items3[0]);
				final float gValue = Float.valueOf(items3[1]);
				final float bValue = Float.valueOf(items3[2]);
				final float aValue = Float.valueOf(items3[3]);
				testPaint.setStyle( Paint.Style.STROKE );
				testPaint.setARGB( (int)aValue, (int)rValue, (int)gValue, (int)bValue );
				continue;
			}

			// fillStyle
			if(str.startsWith("context.fillStyle='rgb(")) {
				final String target1 = substring(str, "context.fillStyle='rgb(", ")';");
				final String[] items3 = target1.split(",");

				final float rValue = Float.valueOf(items3[0]);
				final float gValue = Float.valueOf(items3[1]);
				final float bValue = Float.valueOf(items3[2]);
				testPaint.setStyle( Paint.Style.FILL );
				testPaint.setColor( Color.rgb((int)rValue, (int)gValue, (int)bValue) );
				continue;
			}
			if(str.startsWith("context.fillStyle='rgba(")) {
				final String target1 = substring(str, "context.fillStyle='rgba(", ")';");
				final String[] items3 = target1.split(",");

				final float rValue = Float.valueOf(items3[0]);
				final float gValue = Float.valueOf(items3[1]);
				final float bValue = Float.valueOf(items3[2]);
				final float aValue = Float.valueOf(items3[3]);
				testPaint.setStyle( Paint.Style.FILL );
				testPaint.setARGB( (int)aValue, (int)rValue, (int)gValue, (int)bValue );
				continue;
			}

			// stroke()
			if (str.equals("context.stroke();")) {
				if (path != null) {
					// The color filter is applied to the shared paint right before each path or
					// rectangle is drawn.
					ColorFilterUtil.applyPaintFilter(
						testPaint
					);
					canvas.drawPath(path, testPaint);
				} else {
					return false;
				}
				continue;
			}

			// fill()
			if (str.equals("context.fill();")) {
				// fill() forces FILL style even after a strokeStyle line.
				testPaint.setStyle(Paint.Style.FILL);
				if (path != null) {
					ColorFilterUtil.applyPaintFilter(
						testPaint
					);
					canvas.drawPath(path, testPaint);
				} else {
					return false;
				}
				continue;
			}

			// clip()
			if (str.equals("context.clip();")) {
				if (path != null) {
					// The clip stays in force until a later context.restore() line.
					canvas.clipPath(path);
				} else {
					return false;
				}
				continue;
			}

			// fillRect(x, y, width, height)
			if (str.startsWith("context.fillRect(")) {
				final String target1 = substring(str, "context.fillRect(", ");");
				final String[] items3 = target1.split(",");

				final float x = Float.valueOf(items3[0]);
				final float y = Float.valueOf(items3[1]);
				final float width = Float.valueOf(items3[2]);
				final float height = Float.valueOf(items3[3]);

				testPaint.setStyle(Paint.Style.FILL);
				ColorFilterUtil.applyPaintFilter(
					testPaint
				);
				canvas.drawRect( x, y, x + width, y + height, testPaint);
				continue;
			}

			if(str.equals("//")) {
				continue;
			}

			if(str.length() == 0) {
				continue;
			}

			return false;

		}

		return true;
	}

	/**
	 * Fills a square whose side is the larger of the two block sizes, clipped and rotated about
	 * its centre. The 0xFF98CCF8 color goes through the filter here too, unlike in
	 * drawFillRectXY2. Its save and restore keep the clip from reaching the glyph drawn
	 * afterwards.
	 */
	private void drawBGColorCharXY2(
								final int nBlkWidth,
								final int nBlkHeight,
								int x,
								int y,
								final int nColor,
								final int rotate,
								final int nClipLeft,
								final int nClipTop,
								final int nClipRight,
								final int nClipBottom,
								final Canvas canvas ) {
		canvas.save();

		ExecuteClipping(canvas, nClipLeft, nClipTop,
						nClipRight, nClipBottom);

		canvas.translate(x, y);

		if(nBlkWidth > nBlkHeight ) {
			this.mRect.set(0, 0, nBlkWidth, nBlkWidth);
		} else {
			this.mRect.set(0, 0, nBlkHeight, nBlkHeight);
		}
		final float pivotX = this.mRect.exactCenterX();
		final float pivotY = this.mRect.exactCenterY();
		canvas.rotate(rotate, pivotX, pivotY);

		mPaintOther.setStrokeCap(Paint.Cap.ROUND);
		mPaintOther.setColor(
			ColorFilterUtil.applyFilter(nColor)
		);

		// 転送
		canvas.drawRect(this.mRect, mPaintOther);

		canvas.restore();

		return ;
	}

	/**
	 * テキスト表示位置の調節をするメソッドです。
	 *
	 * @param seSizeX 文字ブロック横幅
	 * @param seSizeY 文字サイズ
	 * @param lineInfoX クリップ左端
	 * @param lineInfoY クリップ右端
	 * @param angle 回転角度
	 * @param para 表示アライメント情報
	 * @param vflg 縦書フラグ
	 * @return shift[0]=横座標, shift[1]=縦座標
	 */
    private int[] getShiftXY(
						int seSizeX, int seSizeY,
						int lineInfoX, int lineInfoY,
						final int angle,
						final int para, // bv_vfc_shift 値
						final boolean vflg) {
		int shift[] = new int[2];
		shift[0] = 0;
		shift[1] = 0;
		// With the 0x10 bit, the exact layout value picks the case. mFontRect.top holds the font
		// size and mFontRect.right the clip width, and the glyph bounds are turned into distances
		// as in settingCurrentFontSize. The >> 2, >> 3 and / 2 terms take a quarter, an eighth and
		// a half of the spare space.
		if ((para & BV_VFC_SHIFT1) == BV_VFC_SHIFT1) {
			// フォントのBoundsを取得します。
			mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

			mFontRect.set(0, seSizeY, lineInfoY - lineInfoX, 0);
			mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
			mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);

			switch (para) {
			case BV_VFC_SHIFT: // 上寄せ
				shift[0] = (mFontRect.right - mTextBounds.right) - (((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 2));
				shift[1] = 0 - ((mFontRect.top - mTextBounds.top) - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) / 2));
				break;
			case BV_VFC_SHIFT2: // 下寄せ
				shift[0] = (mFontRect.right - mTextBounds.right) - (((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3));
				shift[1] = 0 - ((mFontRect.top - mTextBounds.top) - (((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3)));
				break;
			case BV_VFC_SHIFT3: // 右寄せ
				shift[0] = (mFontRect.right - mTextBounds.right) - (((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3));
				shift[1] = (mTextBounds.bottom) - (((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3));
				break;
			case BV_VFC_SHIFT4_R180: // 横倒し処理
				shift[0] = 0 - ((mFontRect.right - mTextBounds.right) - (((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3)));
				shift[1] = 0 - ((mTextBounds.bottom) - (((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3)));
				break;
			default: // シフトなし
				break;
			}
		} else if (angle == 90) {
			final boolean isHalf = isHalfChar(mChar, mCharCount);
			if (isHalf) {
				shift[0] = mRotateShiftHalfCodeBase;
				shift[1] = 0;
			} else if (isBoxDrawingCode(mChar, mCharCount)) {
				shift[0] = mRotateShiftBoxCodeBase;
				shift[1] = 0;
			} else {
				mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);
				mFontRect.set(0, lineInfoY - lineInfoX, seSizeX, 0);
				mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
				mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);
				if (isAlignRightCode(mChar, mCharCount)) {
					shift[0] = ((mFontRect.top - mTextBounds.top) - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3));
					shift[1] = 0;
				} else if (isAlignLeftCode(mChar, mCharCount)) {
					shift[0] = 0	- (mTextBounds.bottom
										- ((mFontRect.top - mTextBounds.top + mTextBounds.bottom)
												>> 3));
					shift[1] = 0;
				} else {
					if (vflg) {
						shift[0] = getCenteringDots((mFontRect.top - mTextBounds.top), mTextBounds.bottom);
					} else {
						shift[0] = getCenteringDots(mTextBounds.bottom,
								(mFontRect.top - mTextBounds.top));
					}
					shift[1] = 0;
				}
			}
		}
		// 他の角度の場合はシフトなし
		return shift;
	}
}
