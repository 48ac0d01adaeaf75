/*
 * Decodes compressed image bytes on a background thread into 16-bit RGB565 pixels and hands them
 * to native code on the thread of the supplied Handler. AsyncDecodeImage stores the decode token
 * and starts a DecodeRun on a new thread. The worker writes its result into the outer fields
 * mColor, mWidth, mHeight and mDecodeResult, then posts mCallBackRunnable, which reads those
 * fields and calls the native callback. The worker thread and the Handler thread share these
 * fields, and only the latest DecodeRun is held for cancellation.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.nio.ByteBuffer;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/** 画像データのデコード機能をラップするクラス。 */
public class XmdfImageDecoder {

	static {
		// Loads the native library that implements JNI_AsyncDecodeImageCallBack; it runs once when
		// the class is initialised, before any instance exists.
		System.loadLibrary("telbevo");
	}

	/** データなしで正常動作 */
	private static final int BV_NO_ERROR = 0;

	/** 画像データ切り出し時にメモリサイズが足りないとき */
	private static final int BV_ERROR_ALLOCATE = -17;

	/** 画像データ切り出し時に何らかのエラーが発生したとき */
	private static final int BV_ERROR = -255;

	/** メインスレッドのHandler */
	private Handler mHandler = null;

	/** デコード数の数え */
	private int mDecodeID = 0;

	/** 例外通知リスナー */
	private XmdfUIBase.OnXmdfExceptionListener mXmdfExceptionListener = null;

	/**
	 * Implemented natively; receives the pixel bytes (two per pixel), the dimensions, the token
	 * given to AsyncDecodeImage and a status code. Its return value is ignored here.
	 */
	private native int JNI_AsyncDecodeImageCallBack(byte[] data, int width, int height, long decodeInfo, int decodeResult);

	/** デコード結果をネイティブ側へ通知する */
	private Runnable mCallBackRunnable = new Runnable() {
		public void run() {
			try {
				// The fields are read when the Handler runs this, not when it was posted, so they
				// hold whatever the latest write left in them.
				AsyncDecodeImageHandler(mColor, mWidth, mHeight, mDecodeInfo, mDecodeResult);
			} catch (Exception e) {
				XmdfUIBase.onXmdfException(e, mXmdfExceptionListener);
			}
		}
	};

	private DecodeRun mDecodeRunnable = null;

	private void postCallBack() {
		// Each field is read once into a local, so the null check and the post use the same
		// objects even if releaseMemory clears the fields on another thread in between.
		Handler handler = mHandler;
		Runnable callBack = mCallBackRunnable;
		if (handler != null && callBack != null) {
			handler.post(callBack); // コールバック
		}
	}

	private byte[] mColor = null;

	private int mWidth = 0;

	private int mHeight = 0;

	private long mDecodeInfo = 0;

	private int mDecodeResult = 0;

	public class DecodeRun implements Runnable {
		private byte[] mImageData;

		public boolean mIsDecodeCancel = false;

		public DecodeRun(byte[] data) {
			mImageData = data;
		}

		private void decode() {
			Bitmap bitmap = null;
			ByteBuffer buffer = null;
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();

				// RGB565を設定
				opt.inPreferredConfig = Bitmap.Config.RGB_565;

				// 画像データ取得
				bitmap = BitmapFactory.decodeByteArray(mImageData, 0, mImageData.length, opt);
				// decodeByteArray returns null for data it cannot decode; the NullPointerException
				// here then reaches run's Exception handler and is reported as BV_ERROR.
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// バッファ作成
				buffer = ByteBuffer.allocate(width * height * 2);

				// RGBバッファ取得
				if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
					bitmap.copyPixelsToBuffer(buffer);
				} else {
					// RGB565とARGB_8888が異なった際の対応
					int[] rgb32 = new int[width*height];
					// A bitmap that did not come out as RGB_565 is read as packed ARGB ints and
					// converted by hand.
					bitmap.getPixels(rgb32, 0, width, 0, 0, width, height);

					byte r8 = 0;
					byte g8 = 0;
					byte b8 = 0;
					byte a8 = 0;
					byte r5 = 0;
					byte g6 = 0;
					int index = 0;
					for(int i=0; i<(width*height); i++) {

						r8 = (byte)((0x00ff0000 & rgb32[i]) >>> 16);
						g8 = (byte)((0x0000ff00 & rgb32[i]) >>> 8);
						b8 = (byte)( 0x000000ff & rgb32[i]);
						a8 = (byte)((0xff000000 & rgb32[i]) >>> 24);

						// 完全透過の画素は白にする
						if(a8 == 0) {
							r8=(byte)0xff;
							g8=(byte)0xff;
							b8=(byte)0xff;
						}
						// Packs the pixel as RGB565: r5 holds red's top 5 bits and green's top 3
						// bits, and g6 holds green's next 3 bits and blue's top 5 bits. Opaque red
						// 0xFFFF0000 gives r5=0xF8 and g6=0x00, while white gives 0xFF for both.
						r5 = (byte)((r8&0xf8) | ((g8&0xe0) >>> 5));
						g6 = (byte)(((g8&0x1c)<<3) | ((b8&0xf8) >>> 3));

						// The low byte goes first, so opaque red is stored as 0x00 then 0xF8.
						buffer.put(index, g6);
						index++;
						buffer.put(index, r5);
						index++;
					}

				}
				mImageData = null;
				bitmap.recycle();
				bitmap = null;
				// A cancelled decode still does all the work, but it publishes no fields and posts
				// no callback.
				if (!mIsDecodeCancel) {
					mColor = buffer.array();
					mWidth = width;
					mHeight = height;
					mDecodeResult = BV_NO_ERROR; // 正常
					postCallBack(); // コールバック
				}
				buffer.clear();
				buffer = null;
			} catch (OutOfMemoryError e) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (buffer != null) {
					buffer.clear();
					buffer = null;
				}
				mColor = null;
				mWidth = 0;
				mHeight = 0;
				mDecodeResult = BV_ERROR;
				throw e;
			}
		}

		public void run() {
			try {
				// An OutOfMemoryError gets one retry after a garbage-collection hint. A second one
				// is reported as BV_ERROR_ALLOCATE, and any other exception is reported as
				// BV_ERROR. Nothing is posted once the decode is cancelled.
				decode();
			}  catch (OutOfMemoryError e) {
				if (!mIsDecodeCancel) {
					try {
						System.gc();
						decode();
					} catch (OutOfMemoryError err) {
						if (!mIsDecodeCancel) {
							mDecodeResult = BV_ERROR_ALLOCATE; // 画像のロードエラー
							postCallBack(); // コールバック
						}
					} catch (Exception e1) {
						if (!mIsDecodeCancel) {
							mDecodeResult = BV_ERROR; // 画像のロードエラー
							postCallBack(); // コールバック
						}
					}
				}
			} catch (Exception e) {
				if (!mIsDecodeCancel) {
					mDecodeResult = BV_ERROR; // 画像のロードエラー
					postCallBack(); // コールバック
				}
			}
		}
	}

	public XmdfImageDecoder(Handler handler, XmdfUIBase.OnXmdfExceptionListener listener) {
		// メインプロセスのhandlerプロセスの取得
		mHandler = handler;
		mXmdfExceptionListener = listener;
	}

	/**
	 * Clears the previous pixels, stores the token that the native callback will receive, and
	 * starts one new thread per request. Returns the counter before incrementing it, so IDs go 0,
	 * 1, 2 and so on.
	 */
	public int AsyncDecodeImage(byte[] imageData, long decodeInfo) {
		mColor = null;
		mDecodeInfo = decodeInfo;

		// デコード処理
		mDecodeRunnable = new DecodeRun(imageData);
		Thread thread = new Thread(mDecodeRunnable);
		thread.start();

		// リクエストコード
		return mDecodeID++;
	}

	/**
	 * Runs on the Handler thread through mCallBackRunnable and forwards to the native callback.
	 */
	public void AsyncDecodeImageHandler(byte[] data, int width, int height, long decodeInfo,
			int result) {
		JNI_AsyncDecodeImageCallBack(data, width, height, decodeInfo, mDecodeResult);
	}

	/**
	 * Flags only the DecodeRun from the latest AsyncDecodeImage call, and removes any callback
	 * post that is still pending.
	 */
	public void CancelAsyncDecode(int requestId) {
		if (mDecodeRunnable != null) {
			mDecodeRunnable.mIsDecodeCancel = true;
		}
		if (mCallBackRunnable != null) {
			mHandler.removeCallbacks(mCallBackRunnable);
		}
		mColor = null;
	}

	/**
	 * Removes pending posts from the Handler before dropping it, so no queued callback runs after
	 * this.
	 */
	public void releaseMemory() {
		mColor = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(mCallBackRunnable);
			mHandler.removeCallbacks(mDecodeRunnable);
			mHandler.removeCallbacks(null);
		}
		// After this call the Handler is null, so a decode still running skips its post.
		mHandler = null;
		mCallBackRunnable = null;
		mDecodeRunnable = null;
	}

	/**
	 * Drops only the pixel array; unlike releaseMemory, it keeps the Handler and the runnables.
	 */
	public void destroy() {
		mColor = null;
	}
}
