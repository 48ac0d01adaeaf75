/*
 * Static helpers for the dictionary screens. They turn a dictionary search result into an array of
 * headword strings, free bitmaps, and decode shrunken RGB_565 bitmaps from byte arrays or
 * resources using a bounds-only first pass. They also read a table-of-contents Cursor row by row
 * into ImageListAdapter.ImageInfo entries, dropping rows whose icon fails to decode and kind-1
 * rows whose file is absent.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.xmdf.SearchAllListInfo;

/**
 * 辞書アプリ用ユーティリティクラス.<br>
 * 
 */
public class DictUtil {

	/**
	 * 電子辞書コンテンツの見出し語取得.<br>
	 * 
	 * @param allHitData
	 *            大辞書ヒットデータ<br>
	 * @return 見出し語配列<br>
	 */
	public static String[] getResultString(SearchAllListInfo allHitData) {
		// Returns null both for null input and for zero hits, never an empty array.
		String[] obkResult = null;
		if (allHitData != null) {
			int hitCount = allHitData.getHitCount();
			if (hitCount != 0) {
				obkResult = new String[hitCount];
				for (int index = 0; index < hitCount; index++) {
					obkResult[index] = allHitData
							.getHitDataResultString(index);
				}
			}
		}
		return obkResult;
	}

	/**
	 * Bitmapのメモリを解放する.<br>
	 * 
	 * @param bitmap
	 *            対象のBitmap<br>
	 */
	public static void releaseBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
			// recycle frees the pixel memory, so the bitmap must not be drawn afterwards.
			bitmap.recycle();
		}
	}

	/**
	 * 指定のリソースから小さなBitmapを作成する.<br>
	 * 
	 * @param res
	 *            リソース<br>
	 * @param resId
	 *            リソースID<br>
	 * @param destWidth
	 *            作成するBitmapの幅のおおよそのサイズ<br>
	 * @param destHeight
	 *            作成するBitmapの高さのおおよそのサイズ<br>
	 * @return 小さなBitmap<br>
	 */
	public static Bitmap decodeLiteBitmap(final Resources res, final int resId, final int destWidth, final int destHeight) {
		// Passing null data makes the shared decoder take the resource branch.
		return decodeLiteBitmap(null, res, resId, destWidth, destHeight);
	}

	/**
	 * 指定のリソースから小さなBitmapを作成する.<br>
	 * 
	 * @param data
	 *            Bitmap取得元データ<br>
	 * @param destWidth
	 *            作成するBitmapの幅のおおよそのサイズ<br>
	 * @param destHeight
	 *            作成するBitmapの高さのおおよそのサイズ<br>
	 * @return 小さなBitmap<br>
	 */
	public static Bitmap decodeLiteBitmap(final byte[] data, final int destWidth, final int destHeight) {
		return decodeLiteBitmap(data, null, 0, destWidth, destHeight);
	}

	/**
	 * 指定のリソースから小さなBitmapを作成する.<br>
	 * 
	 * @param data
	 *            Bitmap取得元データ(data==nullの場合はresを使って作成する)<br>
	 * @param res
	 *            リソース(data!=nullの場合は省略可能)<br>
	 * @param resId
	 *            リソースID(data!=nullの場合は省略可能)<br>
	 * @param destWidth
	 *            作成するBitmapの幅のおおよそのサイズ<br>
	 * @param destHeight
	 *            作成するBitmapの高さのおおよそのサイズ<br>
	 * @return 小さなBitmap<br>
	 */
	private static Bitmap decodeLiteBitmap(final byte[] data, final Resources res, final int resId, final int destWidth, final int destHeight) {
		// With neither a byte array nor a Resources object, there is nothing to decode.
		if (data == null && res == null) {
			return null;
		}
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels, so the
		// scale can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		if (data != null) {
			/* データからBitmapにデコード */
			BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} else {
			/* リソースからBitmapにデコード */
			BitmapFactory.decodeResource(res, resId, options);
		}
		/* 画像サイズチェック */
		int inSampleSize = Math.max(options.outWidth
				/ destWidth + 1, options.outHeight / destHeight + 1);
		// Example: a 1000x600 source with a 200x200 target gives max(1000/200+1, 600/200+1) =
		// max(6, 4) = 6. The +1 keeps the factor at least 1 even when the source is smaller than
		// the target. The decoder may round the factor down to a power of two.
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas are
		// lost.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		if (data != null) {
			// Returns null if the data cannot be decoded.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			bitmap = BitmapFactory.decodeResource(res, resId, options);
		}
		return bitmap;
	}

	/**
	 * 目次から画像情報リストを取得する.<br>
	 * 
	 * @param cur
	 *            目次のカーソル<br>
	 * @param wsvFullPath
	 *            画像データフルパス<br>
	 * @return 画像情報のリスト<br>
	 */

	public static List<ImageListAdapter.ImageInfo> getContentsImageInfoList(final Cursor cur, final String wsvFullPath) {
		// Zero sizes make the loop below decode icons at full size instead of shrinking them.
		return getContentsImageInfoList(cur, wsvFullPath, 0, 0);
	}

	/**
	 * 目次から画像情報リストを取得する.<br>
	 * 
	 * @param cur
	 *            目次のカーソル<br>
	 * @param wsvFullPath
	 *            画像データフルパス<br>
	 * @param destWidth
	 *            画像の幅<br>
	 * @param destHeight
	 *            画像の高さ<br>
	 * @return 画像情報のリスト<br>
	 */
	public static List<ImageListAdapter.ImageInfo> getContentsImageInfoList(final Cursor cur, final String wsvFullPath, final int destWidth, final int destHeight) {
		List<ImageListAdapter.ImageInfo> contentsInfoList = new ArrayList<ImageListAdapter.ImageInfo>();
		Bitmap bitmap = null;
		int recordNum = cur.getCount();
		// An empty cursor yields null rather than an empty list. A non-empty cursor whose rows are
		// all filtered out still yields an empty list.
		if (recordNum <= 0) {
			return null;
		}
		cur.moveToFirst();
		// 情報を取り出す
		for (int recordIndex = 0; recordIndex < recordNum; recordIndex++) {
			// kind
			int kind = cur.getInt(cur.getColumnIndex("kind"));
			// Bitmap
			byte[] icon = cur.getBlob(cur.getColumnIndex("icon"));
			// Both branches give a null bitmap for a null icon blob, which the check below then
			// filters out.
			if (destWidth > 0 && destHeight > 0) {
				bitmap = decodeLiteBitmap(icon, destWidth, destHeight);
			} else {
				bitmap = icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
			}

			// title
			String name = cur.getString(cur.getColumnIndex("name"));
			// ID
			String id = cur.getString(cur.getColumnIndex("_id"));
			// Only rows with a decoded bitmap are kept. Kind-1 rows also need a non-null _id and
			// an existing file at wsvFullPath plus that id, joined without a separator, e.g.
			// "/data/" and "12" check "/data/12".
			if (bitmap != null && (kind != 1 || (id != null && isExistsFile(wsvFullPath + id)))) {
				ImageListAdapter.ImageInfo info = new ImageListAdapter.ImageInfo(bitmap, name, id, kind);
				contentsInfoList.add(info);
			}
			// Advances even for skipped rows, so each of the recordNum rows is read exactly once.
			cur.moveToNext();
		}
		return contentsInfoList;
	}

	/**
	 * ファイルの存在確認を行う.<br>
	 * 
	 * @param fullPath
	 *            ファイルのフルパス<br>
	 * @return true=あり
	 *            false=なし
	 */
	public static boolean isExistsFile(String fullPath) {
		// File.exists also returns true when a directory exists at that path.
		File file = new File(fullPath);
		return file.exists();
	}
}
