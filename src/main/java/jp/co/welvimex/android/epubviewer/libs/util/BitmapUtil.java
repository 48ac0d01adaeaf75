/*
 * Decodes images from a file, byte array, ByteBuffer or InputStream into RGB_565 bitmaps sized for
 * a target box, and computes fit rectangles. Each decodeFitBitmap overload runs the same two
 * passes: a bounds-only decode fills outWidth and outHeight, calcSampleScale turns them into a
 * subsampling factor, and a second decode produces the reduced bitmap. Unless isOptionsOnly is
 * set, that bitmap then goes through createFitScaledBitmap, which calls resizeBitmap in Fit mode
 * for an aspect-preserving scale. Sources that cannot be read twice are rewound (ByteBuffer) or
 * first copied into memory (InputStream without mark support).
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapUtil {

	//*************************************************************************
	// 定数
	//*************************************************************************
	private static final String LOG_TAG = "BitmapUtil";

	//*************************************************************************
	// 列挙
	//*************************************************************************
	public enum ResizeMode
	{
		/**
		 * Scales so the whole image lies inside the target box, leaving margin on one axis.
		 */
		Fit,
		/**
		 * Scales so the image covers the whole target box, overflowing on one axis.
		 */
		Fill,
	}

	//*************************************************************************
	// 公開メソッド
	//*************************************************************************
	//--------------------------------------------------
	//! @brief Fitサイズの画像を作成
	//!
	//--------------------------------------------------
	public static Bitmap decodeFitBitmap(File file, int toWidth, int toHeight, boolean isOptionsOnly){

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds true the decode returns no bitmap and only fills outWidth and
		// outHeight; it must be reset to false, or the second decode would also return no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inJustDecodeBounds = false;

		// toWidth and toHeight must be nonzero, because calcSampleScale divides by them.
		options.inSampleSize = calcSampleScale(options, toWidth, toHeight);
		// RGB_565 uses 2 bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// Here the bitmap is only subsampled, so its size roughly approaches the target without
		// being scaled to fit it.
		if(isOptionsOnly){
			return bitmap;
		}
		return createFitScaledBitmap(bitmap, toWidth, toHeight);
	}

	//--------------------------------------------------
	//! @brief Fitサイズの画像を作成
	//!
	//--------------------------------------------------
	public static Bitmap decodeFitBitmap(byte[] data, int toWidth, int toHeight, boolean isOptionsOnly){

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length,  options);
		options.inJustDecodeBounds = false;

		options.inSampleSize = calcSampleScale(options, toWidth, toHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if(isOptionsOnly){
			return bitmap;
		}
		return createFitScaledBitmap(bitmap, toWidth, toHeight);
	}

	//--------------------------------------------------
	//! @brief Fitサイズの画像を作成
	//!
	//--------------------------------------------------
	public static Bitmap decodeFitBitmap(final ByteBuffer data, int toWidth, int toHeight, boolean isOptionsOnly){

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Each pass gets a fresh stream from getByteBufferInputStream, which rewinds the buffer,
		// so the pixel decode starts at position 0 rather than where the bounds pass stopped.
		BitmapFactory.decodeStream(getByteBufferInputStream(data), null, options);
		options.inJustDecodeBounds = false;

		options.inSampleSize = calcSampleScale(options, toWidth, toHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		final Bitmap bitmap = BitmapFactory.decodeStream(getByteBufferInputStream(data), null, options);
		if(isOptionsOnly){
			return bitmap;
		}
		return createFitScaledBitmap(bitmap, toWidth, toHeight);
	}

	//--------------------------------------------------
	//! @brief Fitサイズの画像を作成
	//!
	//--------------------------------------------------
	public static Bitmap decodeFitBitmap(InputStream istream, int toWidth, int toHeight, boolean isOptionsOnly) throws IOException{

		// The bounds pass consumes the stream, so a second read needs reset; without mark support
		// all bytes are copied into an array and the byte[] overload reads that memory twice.
		if(!istream.markSupported()){
			LogUtil.w(LOG_TAG, "This input stream does not support mark/reset. Read all data to buffer");
			return decodeFitBitmap(getBytesFromInputStream(istream), toWidth, toHeight, isOptionsOnly);
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(istream, null, options);
		options.inJustDecodeBounds = false;

		options.inSampleSize = calcSampleScale(options, toWidth, toHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		// Returns the stream to its marked position so the full decode sees the image bytes again;
		// an IOException from reset propagates to the caller.
		istream.reset();

		final Bitmap bitmap = BitmapFactory.decodeStream(istream, null, options);
		if(isOptionsOnly){
			return bitmap;
		}
		return createFitScaledBitmap(bitmap, toWidth, toHeight);
	}
	//--------------------------------------------------
	//! @brief サンプルサイズを算出
	//!
	//--------------------------------------------------
	private static int calcSampleScale(BitmapFactory.Options options, int toWidth, int toHeight)
	{
		// Each axis gives source/target minus one, the larger wins, and the result is clamped to
		// at least 1. Example: a 2000x1500 image for a 500x500 target gives 3 and 2, so sampling
		// is 3; an image under three times the target on both axes yields 1 and is decoded at full
		// size.
		int w = options.outWidth / toWidth - 1;
		int h = options.outHeight / toHeight - 1;
		int sampling = Math.max(w, h);
		sampling = sampling < 1 ? 1: sampling;
		LogUtil.v(LOG_TAG, "calcSample width=" + toWidth + ",height=" + toHeight + ",sample=" + sampling);
		return sampling;
	}

	//--------------------------------------------------
	//! @brief Bitmapからfitする最大サイズを算出
	//!
	//--------------------------------------------------
	public static Rect calculateFitBounds(Bitmap bitmap, int maxWidth, int maxHeight)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		float wr = (float) width / maxWidth;
		float hr = (float) height / maxHeight;

		// The axis with the larger source/box ratio keeps its box size and the other side shrinks
		// by that ratio, truncated. Example: an 800x600 bitmap in a 400x400 box gives wr=2.0 and
		// hr=1.5, so maxHeight becomes 300 and the result is Rect(0,0,400,300).
		if (wr > hr)
		{
			maxHeight = (int) ((float) height / wr);
		}
		else
		{
			maxWidth = (int) ((float) width / hr);
		}

		return new Rect(0, 0, maxWidth, maxHeight);
	}

	//--------------------------------------------------
	//! @brief Bitmapをfitするように拡縮
	//!
	//! 指定サイズにFitするようにBitmapを拡縮します！<br>
	//! 指定サイズと異なる場合は余白が発生！の可能性大で指定サイズが正しい保証はありません！
	//! @return 作成したBitmap
	//--------------------------------------------------
	public static Bitmap createFitScaledBitmap(Bitmap bitmap, int draw_width, int draw_height)
	{
		return resizeBitmap(bitmap, draw_width, draw_height, ResizeMode.Fit);
	}

	//*************************************************************************
	// 非公開メソッド
	//*************************************************************************
	//--------------------------------------------------
	//! @brief ByteBufferからInputStreamを作成します。
	//!
	//--------------------------------------------------
	private static InputStream getByteBufferInputStream(final ByteBuffer data) {
		// Rewinding on every call makes each new stream start at the beginning; all streams share
		// the buffer's position.
		data.rewind();
		return new InputStream() {
			@Override
			public int read() {
				if (data.remaining() > 0) {
					// & 0xff maps the signed byte to 0..255 so that only end of data reads as -1.
					return data.get() & 0xff;
				}
				return -1;
			}
		};
	}

	//--------------------------------------------------
	//! @brief InputStreamの全データをbyte配列に読み込む
	//!
	//! @return 読み込んだデータ
	//--------------------------------------------------
	private static byte[] getBytesFromInputStream(InputStream istream) throws IOException {

		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		byte[] data = new byte[MAX_BUF];

		while (true) {

			// A read returning 0 or -1 ends the loop.
			final int size = istream.read(data);
			if (size <= 0) {
				break;
			}

			buf.write(data, 0, size);
		}

		return buf.toByteArray();
	}
	//--------------------------------------------------
	//! @brief Bitmapをリサイズ&変形
	//!
	//--------------------------------------------------
	private static Bitmap resizeBitmap(Bitmap bitmap, int draw_width, int draw_height, ResizeMode mode)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		if (draw_width < 1 || draw_height < 1 || width < 1 || height < 1)
		{
			throw new IllegalArgumentException("resizeBitmap:size is zero");
		}

		double wr = (double) width / draw_width;
		double hr = (double) height / draw_height;
		double ratio = 1;

		// Fill takes the smaller ratio so one side matches and the other overflows; Fit takes the
		// larger so both stay inside. Example: 800x600 into 400x400 gives wr=2.0 and hr=1.5; Fit
		// yields 400x300, Fill yields 533x400.
		if (mode == ResizeMode.Fill)
		{
			ratio = wr > hr ? hr : wr;
		}
		else if (mode == ResizeMode.Fit)
		{
			ratio = wr > hr ? wr : hr;
		}
		else
		{
			throw new IllegalArgumentException("resizeBitmap:mMode is invalid");
		}

		// Casting truncates, so a side can land one pixel short of the target; a ratio below 1
		// enlarges the bitmap.
		int w = (int) ((double) width / ratio);
		int h = (int) ((double) height / ratio);
		LogUtil.d(LOG_TAG, String.format("[%d * %d] in [%d * %d] => [%d * %d]", width, height, draw_width, draw_height, w, h));
		LogUtil.showMemoryUsage(LOG_TAG);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	//*************************************************************************
	// プロパティ
	//*************************************************************************
	private static final int MAX_BUF = 1024; 
}
