/*
 * Draws one background image, decoded to fit the page area computed by WindowSize, at the offset
 * where that area starts. The position and size are fixed in the constructor, and the bitmap is
 * decoded there too, so the input stream is read only once.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.util.BitmapUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * Epubの背景画像のためのView
 *
 */
public class BackgroundImage extends View {

    private static final String LOG_TAG = BackgroundImage.class.getSimpleName();

    private Bitmap mBitmap;

    private int mPosX;

    private int mPosY;

    private int mWidth;

    private int mHeight;

    /** コンストラクタ
     *
     * @param context
     * @param window
     * @param in
     * @throws IOException
     */
    public BackgroundImage(Context context, WindowSize window, InputStream in) throws IOException {
        super(context);

        // get position
        Point point = window.calcPoint(0, 0);
        // The top-left corner is the point WindowSize returns for canvas coordinate (0, 0).
        mPosX = point.x;
        mPosY = point.y;

        // get size
        mWidth = window.calcSize(window.getCanvasWidth());
        mHeight = window.calcSize(window.getCanvasHeight());

        LogUtil.v(LOG_TAG, "X:" + mPosX + ", Y:" + mPosY + ", W:" + mWidth + ", H:" + mHeight);

        // The bitmap is decoded to fit the canvas width and height after they pass through
        // calcSize.
        mBitmap =BitmapUtil.decodeFitBitmap(in, mWidth, mHeight, false);
    }

    /**
     * The bitmap is drawn at the stored offset without a Paint, and no scaling happens here.
     */
    @Override
    public void draw(Canvas canvas) {
        // Draw it on canvas
        canvas.drawBitmap(mBitmap, mPosX, mPosY, null);
    }
}
