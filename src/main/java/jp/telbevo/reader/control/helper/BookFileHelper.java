/*
 * Finds, copies, measures and deletes a book reader's on-disk files: book bodies, partial
 * downloads, thumbnails, cached edition XML and user fonts. Every directory and file-name part
 * comes from one resource bundle, and book and download folders are built per storage root from
 * CommonEnvironment.getStorageDirectories, using the root directly for INTERNAL roots and
 * root/user-dir otherwise. Book lookup tries a fixed list of directories in order and can copy an
 * unversioned book to a versioned name, then record the new path through BookDatabase. Instance
 * methods use the Context held by the singleton, so getInstance must run before them, while the
 * static helpers can be called directly.
 */
package jp.telbevo.reader.control.helper;

import app.storage.BookDatabase;
import app.storage.CommonEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.error.CryptException;
import app.error.CryptKeyException;
import app.error.CryptParamException;
import app.error.DatabaseException;

import util.CipherUtil;
import app.display.StringUtil;
import app.display.Logger2;
import app.display.StorageUtil;

import app.prefs.DownloadSettings;
import app.prefs.OwnerType;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.UUID;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;

/**
 * 本棚関連ヘルパークラス
 */
public final class BookFileHelper {

	/** リソースファイル */
	public static final ResourceBundle resourceBundle = ResourceBundle
			.getBundle("jp.telbevo.reader.resources.resources");

	/** インスタンス */
	public static BookFileHelper instance = null;

	/** コンテキスト */
	public Context context;

	/** FileHelperのGetInstance
	 * @param ctx コンテキスト情報
	 * @return FileHelperのインスタンス
	 */
	public static BookFileHelper getInstance(final Context ctx) {

		// The Context is only stored when the singleton is first built, so a Context passed on any
		// later call is ignored.
		if (instance == null) {

			BookFileHelper helper = new BookFileHelper();
			helper.context = ctx;
			instance = helper;

		}

		return instance;

	}

	/**
	 * 表紙イメージのURLをDBから取得し、対応するサムネイルを削除します。
	 *
	 * @param db データベース
	 * @param contentsId コンテンツID
	 * @param isPurchased trueの場合は購入済みテーブル、falseの場合は未購入テーブルを参照
	 */
	public static void deleteCacheImageFilesFile(final SQLiteDatabase db,
			final String contentsId, final boolean isPurchased) {

		// Only the first matching row's image_url is used; purchased titles match on either
		// contents_id or sample_contents_id, so a sample ID finds the purchased volume's cover.
		String[] columns = { "image_url" };
		Cursor cursor;

		if (isPurchased) {
			cursor = db.query("book_title_volume", columns,
					"contents_id= ? or sample_contents_id= ? ",
					new String[] { contentsId, contentsId }, null, null, null);
		} else {
			cursor = db.query("book_title_not_purchase", columns,
					"contents_id= ? ", new String[] { contentsId }, null, null,
					null);
		}

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String imageUrl = cursor.getString(cursor
					.getColumnIndex("image_url"));
			// The cursor is closed before the file work so it is released even if the deletion
			// fails.
			cursor.close();
			// An empty URL means there is no cover, so nothing is deleted; an exception from the
			// path lookup or the delete is logged and not thrown.
			if (!"".equals(imageUrl)) {
				try {
					deleteFile(ThumbnailUtil.getThumbnailPath(imageUrl));
				} catch (Exception e) {
					Logger2.logException(e);
				}
			}
			return;
		}
		cursor.close();
	}

	/**
	 * 表紙イメージのURLに対応するサムネイルを削除します。
	 *
	 * @param imageUrl 表紙イメージのURL
	 */
	public static void deleteThumbnail(final String imageUrl) {
		// Same skip-on-empty and log-on-exception handling as the database-driven variant, but the
		// caller supplies the URL directly.
		if (!"".equals(imageUrl)) {
			try {
				deleteFile(ThumbnailUtil.getThumbnailPath(imageUrl));
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
	}

	/**
	 * サムネイルディレクトリを削除します。
	 */
	public final void clearThumbnailDir() {

		// The thumbnail folder sits beside the files directory, under its parent, and is removed
		// recursively through deleteFile.
		final File rootDir = this.context.getFilesDir();

		final File parentDir = rootDir.getParentFile();

		String thumbnailDirName = resourceBundle.getString("thumbnailDir")
				.trim();

		deleteFile(new File(parentDir,
				"/" + thumbnailDirName + "/"));

	}

	/**
	 * 指定ディレクトリ配下のファイルサイズ合計を取得します。
	 *
	 * @param file 対象ディレクトリ
	 * @return ファイルサイズ合計
	 */
	public static long getExpireFileLength(final File file) {

		// Sums lengths depth-first; for example a folder holding files of 10 and 20 bytes plus a
		// subfolder with a 5-byte file gives 35.
		long size = 0;

		File[] flist = file.listFiles();

		for (File tmp : flist) {

			if (tmp.isFile()) {

				size = size + tmp.length();

			} else {

				size = size + getExpireFileLength(tmp);

			}

		}

		return size;

	}

	/**
	 * 指定本(cop,udt)が存在するパスを返します。<br>
	 * 最終更新日時付きの本が存在せず、更新日時なしの本が存在する場合は、
	 * 保存先へコピーしたファイルを返します。<br>
	 * 本が存在しない場合は、nullが返ります。
	 * @param contentsId コンテンツID
	 * @param editionLastModified 本最終更新日時
	 * @return 存在パス
	 */
	public final File getBooksDirPath(final String contentsId,
			final Long editionLastModified) {

		// A null edition timestamp or a missing Context returns null without looking at the disk.
		if (this.context != null && editionLastModified != null) {

			final Long initLastModified = BookTitleModel.INIT_LASTMODIFIED;

			String fileName;

			// Timestamps above INIT_LASTMODIFIED give a versioned name: contents ID "abc" with
			// timestamp 20 gives "abc_20", while INIT_LASTMODIFIED itself gives plain "abc".
			if (editionLastModified > initLastModified) {

				fileName = contentsId + "_" + editionLastModified.toString();

			} else {

				fileName = contentsId;

			}

			String booksdir = resourceBundle.getString("contentsBooksDir");

			// Lookup order is the data directory, then the external user books directory, then
			// ReaderData on external storage, then the app-area user books directory, then the
			// legacy ReaderData folder; the first existing file wins.
			File dir = new File(StorageUtil.getDataDirPath(this.context), booksdir);

			File fileObject = new File(dir, fileName);

			if (fileObject.exists()) {

				return fileObject;

			}

			// getExternalContentsBooksDir and getAppContentsBooksDir create their directories when
			// missing, so a lookup can leave empty folders behind.
			fileObject = new File(getExternalContentsBooksDir(false), fileName);

			if (fileObject.exists()) {

				return fileObject;

			}

			String separator = File.separator;

			fileObject = new File(new File(StorageUtil.getExternalStorageFile(false),
					"ReaderData" + separator + resourceBundle.getString("contentsBooksDir")),
					fileName);

			if (fileObject.exists()) {

				return fileObject;

			}

			fileObject = new File(getAppContentsBooksDir(this.context), fileName);

			if (fileObject.exists()) {

				return fileObject;

			}

			fileObject = new File(getLegacyContentsBooksDir(this.context),
					fileName);

			if (fileObject.exists()) {

				return fileObject;

			}

			// Fallback for a versioned request: the recursive call uses INIT_LASTMODIFIED, which
			// is not greater than itself, so it searches only for the unversioned name and cannot
			// recurse again.
			if (editionLastModified > initLastModified) {

				File tmpFile = this.getBooksDirPath(contentsId, initLastModified);

				if (fileExists(tmpFile)) {

					new File(tmpFile.getPath() + "_"
							+ editionLastModified.toString());

					// The owner in the loaded download settings decides where the versioned copy
					// is written.
					DownloadSettings settings = DownloadSettings.instance;
					settings.load(this.context);

					File copyTarget;

					// USER writes under external user storage/user-dir/books; every other owner
					// writes under the data directory's books folder, which is created first.
					switch (settings.owner) {
					case USER:
						copyTarget = new File(
								StorageUtil.getExternalStorageFile(true)
										+ separator
										+ CommonEnvironment.getUserDirName()
										+ separator
										+ resourceBundle
												.getString("contentsBooksDir"),
								fileName);
						break;
					default:
						final File copyDir = new File(
								StorageUtil.getDataDirPath(this.context)
										+ separator
										+ resourceBundle
												.getString("contentsBooksDir"));

						if (!copyDir.exists()) {

							copyDir.mkdirs();

						}

						copyTarget = new File(
								StorageUtil.getDataDirPath(this.context)
										+ separator
										+ resourceBundle
												.getString("contentsBooksDir"),
								fileName);
						break;
					}

					// copyFile returns null when the copy fails, and null is then returned to the
					// caller; a successful copy's absolute path is saved as the book's location.
					fileObject = copyFile(tmpFile, copyTarget);

					if (fileObject != null) {

						try {
							BookDatabase.getInstance()
									.updateSaveLocationPath(contentsId,
											fileObject.getAbsolutePath());

						} catch (DatabaseException dbe) {

							Logger2.logException(dbe);
						}

					}

					return fileObject;

				}

			}

		}

		return null;

	}

	/**
	 * 指定本(cop,udt)が存在するパスを返します。<br>
	 * 本が存在しない場合は、dbに存在するパスを返します。
	 * @param contentsId コンテンツID
	 * @param editionLastModified 本最終更新日時
	 * @param dbPath データベースのパス
	 * @param isSave 保存フラグ
	 * @return 存在パス
	 */
	public final File getBooksDirPathUpdate(final String contentsId,
			final Long editionLastModified, final String dbPath,
			final boolean isSave) {

		// Preference order: the stored database path if that file exists, then getBooksDirPath,
		// then a CONTENTS scan of every storage root.
		if (!StringUtil.isEmpty(dbPath)) {

			File file = new File(dbPath);

			if (fileExists(file)) {
				return file;
			}

		}

		File fileObject = getBooksDirPath(contentsId, editionLastModified);
		if (!fileExists(fileObject)) {
			fileObject = getVolumeFilePathUpdate(contentsId,
					editionLastModified, OpenTarget.CONTENTS);
		}

		if (fileExists(fileObject)) {
			// The path is written to the database only when a file was found and isSave is true; a
			// database error is logged and the file is still returned.
			if (isSave) {
				try {
					BookDatabase.getInstance().updateSaveLocationPath(
							contentsId, fileObject.getAbsolutePath());
				} catch (DatabaseException dbe) {
					Logger2.logException(dbe);
				}
			}
		} else if (!StringUtil.isEmpty(dbPath)) {
			// When nothing exists on disk a non-empty stored path is still returned as a File, so
			// callers must check that it exists.
			return new File(dbPath);
		}

		return fileObject;

	}

	/**
	 * 指定ファイルが存在するパスを返します。<br>
	 * 存在しない場合は、nullが返ります。
	 * @param contentsId コンテンツID
	 * @param editionLastModified 本最終更新日時
	 * @param openTarget OpenTarget
	 * @return 存在パス
	 */
	public final File getVolumeFilePathUpdate(final String contentsId,
			final Long editionLastModified, final OpenTarget openTarget) {

		if (!StringUtil.isEmpty(contentsId)) {

			String subDir;

			// The OpenTarget constant at ordinal 1 searches the downloads folder, wrapped in
			// separators; every other target searches the books folder.
			switch (openTarget.ordinal()) {
			case 1:
				String separator = File.separator;
				subDir = separator
						+ resourceBundle.getString("downloadsDir").trim()
						+ separator;
				break;
			default:
				subDir = resourceBundle.getString("contentsBooksDir").trim()
						+ File.separator;
				break;
			}

			final LinkedHashMap<String, OwnerType> pathMap = CommonEnvironment
					.getStorageDirectories(this.context);

			// Roots are tried in the map's iteration order, and the first root that holds an
			// existing file decides the result.
			for (String path : pathMap.keySet()) {

				File baseDir;
				if (pathMap.get(path) == OwnerType.INTERNAL) {
					baseDir = new File(path);
				} else {
					baseDir = new File(path, CommonEnvironment.getUserDirName());
				}

				File fileObject;

				switch (openTarget) {
				// RESUME asks CommonEnvironment for the temporary-file path, while other targets
				// ask for the final path; an empty path leaves fileObject null, which fileExists
				// rejects.
				case RESUME: {
					String filePath = CommonEnvironment.buildTempFilePath(
							contentsId, editionLastModified,
							new File(baseDir, subDir));
					if (!StringUtil.isEmpty(filePath)) {
						fileObject = new File(filePath);
						break;
					}
					fileObject = null;
					break;
				}
				default: {
					String filePath = CommonEnvironment.buildFilePath(
							contentsId, editionLastModified,
							new File(baseDir, subDir));
					if (!StringUtil.isEmpty(filePath)) {
						fileObject = new File(filePath);
						break;
					}
					fileObject = null;
					break;
				}
				}

				if (fileExists(fileObject)) {

					return fileObject;
				}

			}

		}

		return null;
	}

	/**
	 * Fileオブジェクトを削除します。<br>
	 * 配下にフォルダ・ファイルが存在する場合は再起的に削除を行います。
	 * @param file 削除対象Fileオブジェクト
	 */
	public static void deleteFile(final File file) {
		if (file == null || !file.exists()) {
			return;
		}

		// Files are deleted directly; directories are emptied first by recursion, because
		// File.delete only removes empty directories.
		if (file.isFile()) {
			file.delete();
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
			// The emptied directory is renamed to its path with the current milliseconds appended,
			// for example "/a/thumbs" becomes "/a/thumbs12345", and is then deleted under that
			// name.
			File nfile = new File(file.getAbsolutePath()
					+ System.currentTimeMillis());
			file.renameTo(nfile);
			nfile.delete();
		}
	}

	/**
	 * 指定コンテンツの書誌情報(EDITION)キャッシュファイルを削除します。
	 *
	 * @param context コンテキスト
	 * @param contentsId コンテンツID
	 */
	public static void deleteEditionFile(final Context context,
			final String contentsId) {
		// The bundle is loaded here instead of through the shared field, but from the same base
		// name.
		ResourceBundle bundle = ResourceBundle
				.getBundle("jp.telbevo.reader.resources.resources");
		try {
			// The contents ID is encrypted with the device UDID, and the result becomes one path
			// segment of the edition URL.
			String encodedId = CipherUtil.encrypt(contentsId,
					CommonEnvironment.getEnvironmentModel().getUDID());
			// Port -1 makes the URL omit the port, so the cache name is the name-based UUID of the
			// plain URL string plus ".EDITION".
			String protocolHttp = bundle.getString("protocolHttp").trim();
			String host = bundle.getString("apiBaseURL").trim();
			String editionUrlBase = bundle.getString("editionUrlBase").trim();
			String separator = File.separator;
			String editionPath = editionUrlBase + separator + encodedId
					+ separator
					+ bundle.getString("editionXmlFileName").trim();

			// URLから生成したUUIDがキャッシュファイル名となる
			context.deleteFile(UUID.nameUUIDFromBytes(
					new URL(protocolHttp, host, -1, editionPath).toString()
							.getBytes()).toString()
					+ ".EDITION");

			// The same path is hashed a second time with the HTTPS scheme, so cache files fetched
			// over either protocol are removed.
			String protocolHttps = bundle.getString("protocolHttps").trim();
			context.deleteFile(UUID.nameUUIDFromBytes(
					new URL(protocolHttps, host, -1, editionPath).toString()
							.getBytes()).toString()
					+ ".EDITION");
		} catch (CryptException e) {
			Logger2.logException(e);
		} catch (CryptKeyException e) {
			Logger2.logException(e);
		} catch (CryptParamException e) {
			Logger2.logException(e);
		} catch (MalformedURLException e) {
			Logger2.logException(e);
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}

	/**
	 * サムネイルを削除します。
	 * @param context コンテキスト
	 * @param contentsId コンテンツID
	 */
	public static void deleteThumbnailFile(final Context context,
			final String contentsId) {

		// The directory path is the base dir, then the package name, then the thumbnail dir,
		// joined with no separators added, so the resource values must carry their own slashes.
		final String overwriteImageDirName = resourceBundle
				.getString("getBaseDir").trim() + context.getPackageName()
				+ resourceBundle.getString("getThumnailDir").trim();

		final File overwriteImageDirObj = new File(overwriteImageDirName);
		String[] files = overwriteImageDirObj.list();

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				// String.matches tests the whole name against a regex built from the contents ID;
				// "abc_1.cop" and "abc.udt" are deleted, while "abc_1.jpg" and "abcd.cop" are
				// left.
				if (files[i].matches(contentsId + "_.*")) {
					if (files[i].matches(".*\\.cop")) {
						File bookFile = new File(overwriteImageDirObj
								+ File.separator + files[i]);
						bookFile.delete();
					} else if (files[i].matches(".*\\.udt")) {
						File bookFile = new File(overwriteImageDirObj
								+ File.separator + files[i]);
						bookFile.delete();
					}

				} else if (files[i].matches(contentsId + "\\.cop")) {
					File bookFile = new File(overwriteImageDirObj
							+ File.separator + files[i]);
					bookFile.delete();
				} else if (files[i].matches(contentsId + "\\.udt")) {
					File bookFile = new File(overwriteImageDirObj
							+ File.separator + files[i]);
					bookFile.delete();
				}
			}
		}
	}

	/**
	 * 旧形式の本保存ディレクトリを取得します。
	 * @param context コンテキスト
	 * @return 本保存ディレクトリ
	 */
	public static File getLegacyContentsBooksDir(final Context context) {
		String booksDir = resourceBundle.getString("contentsBooksDir");
		// Unlike the user-specific directory getters, this one does not create the directory.
		return new File(StorageUtil.getEmulatedStorageFile(context),
				"ReaderData" + File.separator + booksDir);
	}

	/**
	 * ユーザー別の本保存ディレクトリを取得します。存在しない場合は作成します。
	 * @param useUserStorage ストレージ指定フラグ
	 * @return 本保存ディレクトリ
	 */
	public static File getExternalContentsBooksDir(final boolean useUserStorage) {
		// Path shape is external storage, then user-dir/books; useUserStorage is passed to
		// StorageUtil to choose the storage root.
		String udid = CommonEnvironment.getUserDirName();
		String booksDir = resourceBundle.getString("contentsBooksDir");
		File dir = new File(StorageUtil.getExternalStorageFile(useUserStorage),
				udid + File.separator + booksDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * アプリ領域内のユーザー別本保存ディレクトリを取得します。存在しない場合は作成します。
	 * @param context コンテキスト
	 * @return 本保存ディレクトリ
	 */
	public static File getAppContentsBooksDir(final Context context) {
		String udid = CommonEnvironment.getUserDirName();
		String booksDir = resourceBundle.getString("contentsBooksDir");
		File dir = new File(StorageUtil.getEmulatedStorageFile(context),
				udid + File.separator + booksDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * ユーザー別のダウンロードディレクトリを取得します。
	 * @param useUserStorage ストレージ指定フラグ
	 * @return ダウンロードディレクトリ
	 */
	public static File getExternalDownloadsDir(final boolean useUserStorage) {
		String udid = CommonEnvironment.getUserDirName();
		String downloadsDir = resourceBundle.getString("downloadsDir");
		// Download directory getters build paths only and never create the folder.
		return new File(StorageUtil.getExternalStorageFile(useUserStorage),
				udid + File.separator + downloadsDir);
	}

	/**
	 * アプリ領域内のユーザー別ダウンロードディレクトリを取得します。
	 * @param context コンテキスト
	 * @return ダウンロードディレクトリ
	 */
	public static File getAppDownloadsDir(final Context context) {
		String udid = CommonEnvironment.getUserDirName();
		String downloadsDir = resourceBundle.getString("downloadsDir");
		return new File(StorageUtil.getEmulatedStorageFile(context),
				udid + File.separator + downloadsDir);
	}

	/**
	 * 内部領域のダウンロードディレクトリを取得します。
	 * @param context コンテキスト
	 * @return ダウンロードディレクトリ
	 */
	public static File getInternalDownloadsDir(final Context context) {
		String downloadsDir = resourceBundle.getString("downloadsDir");
		return new File(StorageUtil.getDataDirPath(context), downloadsDir);
	}

	/**
	 * ファイルが存在するか判定します。
	 * @param file 対象ファイル
	 * @return 存在する場合true
	 */
	public static boolean fileExists(final File file) {
		// Null-tolerant existence check that the lookup methods use on results that may be null.
		return file != null && file.exists();
	}

	/**
	 * シェルのrmコマンドでファイルを削除します。
	 * @param dir 対象ディレクトリ
	 * @param name 削除対象ファイル名(ワイルドカード可)
	 * @param wait コマンド終了を待つ場合true
	 */
	public static void removeFiles(final File dir, final String name,
			final boolean wait) {
		try {
			// The command runs through "sh -c" so the shell expands a wildcard name such as "*";
			// rm without -r leaves subdirectories and the glob skips dot-files.
			String command = "rm " + new File(dir, name).toString();
			Logger2.info();
			Logger2.info();
			// With wait true the call blocks until rm ends, and the exit status is ignored;
			// otherwise the process runs without waiting.
			if (wait) {
				Runtime.getRuntime().exec(
						new String[] { "sh", "-c", command }).waitFor();
			} else {
				Runtime.getRuntime().exec(
						new String[] { "sh", "-c", command });
			}
			Logger2.info();
		} catch (Throwable t) {
			// Checked exceptions such as IOException or InterruptedException are rethrown
			// unwrapped, even though the method declares none.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 指定ディレクトリ内の指定コンテンツのダウンロード一時ファイルを削除します。
	 * @param dir 対象ディレクトリ
	 * @param contentsId コンテンツID
	 */
	public static void deleteDownloadTmpFile(final File dir,
			final String contentsId) {
		final String prefix = resourceBundle.getString("tmpfilePrefix").trim();
		final String suffix = resourceBundle.getString("tmpfileSuffix").trim();
		final String partSuffix = resourceBundle.getString("partfileSuffix")
				.trim();

		String[] files = dir.list();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				// Names equal to contents ID + suffix + part suffix, or starting with
				// "contentsId_", are selected, and the file deleted is the prefixed form of that
				// name, prefix + matched name.
				if (files[i].matches(contentsId + suffix + partSuffix)
						|| files[i].matches(contentsId + "_.*")) {
					String tmpName = prefix + files[i];
					File tmpFile = new File(dir, tmpName);
					deleteFile(tmpFile);
				}
			}
		}
	}

	/**
	 * 外部領域のダウンロード一時ファイルサイズを取得します。
	 * @param model BookTitleModel
	 * @return ファイルサイズ
	 */
	public final long getExternalTmpFileSize(final BookTitleModel model) {
		long size = 0L;
		if (model != null) {
			final String prefix = resourceBundle.getString("tmpfilePrefix")
					.trim();
			final String suffix = resourceBundle.getString("tmpfileSuffix")
					.trim();
			final String partSuffix = resourceBundle
					.getString("partfileSuffix").trim();

			// The current file's timestamp is used, or the sample file's timestamp when that is
			// null, to rebuild the temporary file name.
			Long lastModified = model.getCurrentFileLastModified();
			if (lastModified == null) {
				lastModified = model.getCurrentSampleFileLastModified();
			}
			String contentsId = model.getContentsID();
			// With timestamp 20 and contents ID "abc" the name is prefix + "abc_20" + suffix +
			// part suffix; a null timestamp or one not above INIT_LASTMODIFIED drops "_20".
			String fileName = lastModified != null
					&& lastModified.longValue() > BookTitleModel.INIT_LASTMODIFIED
							.longValue() ? prefix + contentsId + "_"
					+ lastModified.toString() + suffix + partSuffix
					: prefix + contentsId + suffix + partSuffix;

			File file;
			if (this.context != null) {
				// Only the user external downloads directory is checked; a missing file or a null
				// Context yields 0.
				file = new File(getExternalDownloadsDir(true), fileName);
				if (!file.exists()) {
					return 0L;
				}
			} else {
				file = null;
			}
			if (file != null && file.exists()) {
				size = file.length();
			}
		}
		Logger2.trace();
		return size;
	}

	/**
	 * 内部領域のダウンロード一時ファイルサイズを取得します。
	 * @param model BookTitleModel
	 * @return ファイルサイズ
	 */
	public final long getInternalTmpFileSize(final BookTitleModel model) {
		long size = 0L;
		if (model != null) {
			final String prefix = resourceBundle.getString("tmpfilePrefix")
					.trim();
			final String suffix = resourceBundle.getString("tmpfileSuffix")
					.trim();
			final String partSuffix = resourceBundle
					.getString("partfileSuffix").trim();

			Long lastModified = model.getCurrentFileLastModified();
			if (lastModified == null) {
				lastModified = model.getCurrentSampleFileLastModified();
			}
			String contentsId = model.getContentsID();
			String fileName = lastModified != null
					&& lastModified.longValue() > BookTitleModel.INIT_LASTMODIFIED
							.longValue() ? prefix + contentsId + "_"
					+ lastModified.toString() + suffix + partSuffix
					: prefix + contentsId + suffix + partSuffix;

			File file;
			if (this.context != null) {
				// Only the internal data-directory downloads folder is checked, and a missing file
				// yields 0.
				file = new File(getInternalDownloadsDir(this.context), fileName);
				if (!file.exists()) {
					return 0L;
				}
			} else {
				file = null;
			}
			if (file != null && file.exists()) {
				size = file.length();
			}
		}
		Logger2.trace();
		return size;
	}

	/**
	 * ダウンロード一時ファイルサイズを取得します。
	 * @param contentsId コンテンツID
	 * @param lastModified 最終更新日時
	 * @return ファイルサイズ
	 */
	public final long getTmpFileSize(final String contentsId,
			final Long lastModified) {
		final String prefix = resourceBundle.getString("tmpfilePrefix").trim();
		final String suffix = resourceBundle.getString("tmpfileSuffix").trim();
		final String partSuffix = resourceBundle.getString("partfileSuffix")
				.trim();

		String fileName;
		if (lastModified != null
				&& lastModified > BookTitleModel.INIT_LASTMODIFIED) {
			fileName = prefix + contentsId + "_" + lastModified.toString()
					+ suffix + partSuffix;
		} else {
			fileName = prefix + contentsId + suffix + partSuffix;
		}

		File file;
		// Search order is internal downloads, then external downloads, then app-area downloads;
		// the first existing file's length is returned.
		if (this.context != null) {
			file = new File(getInternalDownloadsDir(this.context), fileName);
			if (!file.exists()) {
				file = new File(getExternalDownloadsDir(false), fileName);
				if (!file.exists()) {
					file = new File(getAppDownloadsDir(this.context), fileName);
				}
			}
		} else {
			file = null;
		}
		if (file != null && file.exists()) {
			return file.length();
		}
		return 0L;
	}

	/**
	 * COPファイルを削除します。
	 */
	public final void clearCopFile() {
		final Context context = this.context;
		if (context != null) {
			final LinkedHashMap<String, OwnerType> pathMap = CommonEnvironment
					.getStorageDirectories(context);
			if (pathMap != null) {
				final String udid = CommonEnvironment.getUserDirName();
				final String booksDir = resourceBundle
						.getString("contentsBooksDir");
				for (String path : pathMap.keySet()) {
					// INTERNAL roots hold books directly under the root; other roots nest them
					// under the user directory, and "*" with wait true empties each folder before
					// the next.
					removeFiles(pathMap.get(path) == OwnerType.INTERNAL
							? new File(path, booksDir)
							: new File(path,
									udid + File.separator + booksDir),
							"*", true);
				}
			}
		}
	}

	/**
	 * ダウンロードファイルを削除します。
	 */
	public final void clearDownloadFile() {
		final Context context = this.context;
		if (context != null) {
			final LinkedHashMap<String, OwnerType> pathMap = CommonEnvironment
					.getStorageDirectories(context);
			if (pathMap != null) {
				final String udid = CommonEnvironment.getUserDirName();
				final String downloadsDir = resourceBundle
						.getString("downloadsDir");
				for (String path : pathMap.keySet()) {
					// Same per-root layout as the books cleanup, applied to download folders.
					removeFiles(pathMap.get(path) == OwnerType.INTERNAL
							? new File(path, downloadsDir)
							: new File(path,
									udid + File.separator + downloadsDir),
							"*", true);
				}
			}
		}
	}

	/**
	 * ユーザーフォントデータを削除します。<br>
	 */
	public final void clearEnvironmentUfont() {

		// Fonts live under the app's private files directory and are removed recursively.
		deleteFile(new File(this.context.getFilesDir(),
				resourceBundle.getString("fontDir")));

	}

	/**
	 * 指定コンテンツの本ファイルを削除します。
	 *
	 * @param contentsID 削除対象コンテンツID
	 */
	public final void clearEnvironmentUdtByBookshelf(final String contentsID) {
		// A null or empty ID only logs a warning, and a missing Context or storage map silently
		// does nothing.
		if (contentsID != null && !"".equals(contentsID)) {
			final Context context = this.context;
			if (context != null) {
				final LinkedHashMap<String, OwnerType> pathMap = CommonEnvironment
						.getStorageDirectories(context);
				if (pathMap != null) {
					clearEnvironmentUdtByBookshelf(contentsID, pathMap);
				}
			}
			return;
		}
		Logger2.warn();
	}

	/**
	 * 指定コンテンツの本ファイルを削除します。
	 *
	 * @param contentsID 削除対象コンテンツID
	 * @param pathMap パスマップ
	 */
	public final void clearEnvironmentUdtByBookshelf(final String contentsID,
			final LinkedHashMap<String, OwnerType> pathMap) {
		if (contentsID != null && !"".equals(contentsID)) {
			if (this.context != null && pathMap != null) {
				final String udid = CommonEnvironment.getUserDirName();
				final String booksDir = resourceBundle
						.getString("contentsBooksDir");

				for (String path : pathMap.keySet()) {
					File dirObj;
					if (pathMap.get(path) == OwnerType.INTERNAL) {

						dirObj = new File(path, booksDir);
					} else {
						dirObj = new File(path,
								udid + File.separator + booksDir);

					}

					String[] files = dirObj.list();
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							// Exact ID names and names starting with "contentsId_" are removed
							// recursively, which covers both unversioned and versioned books.
							if (files[i].matches(contentsID)
									|| files[i].matches(contentsID.concat("_.*"))) {
								File bookFile = new File(dirObj, files[i]);
								deleteFile(bookFile);

							}
						}

					}

				}
			}
			return;
		}
		Logger2.warn();

	}

	/**
	 * 指定コンテンツのダウンロード一時ファイルを削除します。
	 *
	 * @param contentsId コンテンツID
	 */
	public final void clearDownloadTmpFile(final String contentsId) {
		if (contentsId != null && !"".equals(contentsId)) {
			// The same directory is computed on both sides of the comparison, so the second
			// deletion runs only when two calls return different paths.
			File dir = getExternalDownloadsDir(false);
			deleteDownloadTmpFile(dir, contentsId);
			if (!getExternalDownloadsDir(false).getAbsolutePath().equals(
					dir.getAbsolutePath())) {
				deleteDownloadTmpFile(dir, contentsId);
			}
			return;
		}
		Logger2.warn();
	}

	/**
	 * 指定コンテンツの本ファイルとダウンロード一時ファイルを削除します。
	 *
	 * @param contentsId コンテンツID
	 * @param pathMap パスマップ(nullの場合は取得し直す)
	 */
	public final void clearContentFile(final String contentsId,
			LinkedHashMap<String, OwnerType> pathMap) {
		// A null map is fetched once here and shared by both cleanups, so storage roots are listed
		// only once.
		if (pathMap == null) {
			pathMap = CommonEnvironment.getStorageDirectories(this.context);
		}
		clearEnvironmentUdtByBookshelf(contentsId, pathMap);
		clearEnvironmentCopByBookShelf(contentsId, pathMap);
	}

	/**
	 * 指定コンテンツのダウンロード一時ファイルを削除します。
	 *
	 * @param contentsID 削除対象コンテンツID
	 */
	public final void clearEnvironmentCopByBookShelf(final String contentsID) {
		if (contentsID != null && !"".equals(contentsID)) {
			final Context context = this.context;
			if (context != null) {
				final LinkedHashMap<String, OwnerType> pathMap = CommonEnvironment
						.getStorageDirectories(context);
				if (pathMap != null) {
					clearEnvironmentCopByBookShelf(contentsID, pathMap);
				}
			}
			return;
		}
		Logger2.warn();
	}

	/**
	 * 指定コンテンツのダウンロード一時ファイルを削除します。
	 *
	 * @param contentsID 削除対象コンテンツID
	 * @param pathMap パスマップ
	 */
	public final void clearEnvironmentCopByBookShelf(final String contentsID,
			final LinkedHashMap<String, OwnerType> pathMap) {
		if (contentsID != null && !"".equals(contentsID)) {
			if (this.context != null && pathMap != null) {
				final String udid = CommonEnvironment.getUserDirName();
				final String downloadsDir = resourceBundle
						.getString("downloadsDir");
				for (String path : pathMap.keySet()) {
					// Each root's downloads folder, laid out per owner type as elsewhere, is
					// passed to deleteDownloadTmpFile.
					deleteDownloadTmpFile(pathMap.get(path) == OwnerType.INTERNAL
							? new File(path, downloadsDir)
							: new File(path,
									udid + File.separator + downloadsDir),
							contentsID);
				}
			}
			return;
		}
		Logger2.warn();

	}

	/**
	 * 指定ファイルをコピーする
	 * @param src コピー元ファイル
	 * @param dst コピー先ファイル
	 * @return コピー先ファイル 失敗時はnull
	 */
	public static File copyFile(final File src, final File dst) {

		FileInputStream fin = null;
		FileChannel ifc = null;
		FileOutputStream ofs = null;
		FileChannel ofc = null;
		File result = null;

		// Copying a file onto itself returns null at once, because opening the FileOutputStream
		// would truncate the source before it was read.
		if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
			return null;
		}

		try {

			fin = new FileInputStream(src.getAbsolutePath());
			ifc = fin.getChannel();

			ofs = new FileOutputStream(dst.getAbsolutePath());
			ofc = ofs.getChannel();

			// The result is set before the transfer; an I/O error in the transfer, a short
			// transfer or a close failure resets it to null.
			result = dst;

			long size = ifc.size();
			// transferTo may move fewer bytes than asked, and a single call is made, so any short
			// count counts as failure.
			if (size > ifc.transferTo(0, size, ofc)) {
				Logger2.debug();
				Logger2.debug();
				Logger2.debug();
				result = null;
			}
		} catch (FileNotFoundException e) {
			Logger2.logException(e);
		} catch (NonReadableChannelException e) {
			Logger2.logException(e);
		} catch (NonWritableChannelException e) {
			Logger2.logException(e);
		} catch (IOException e) {
			Logger2.logException(e);
			result = null;
		} finally {

			try {
				if (ifc != null) {
					ifc.close();
				}
				if (fin != null) {
					fin.close();
				}
				if (ofc != null) {
					ofc.close();
				}
				if (ofs != null) {
					ofs.close();
				}
			} catch (IOException e) {
				Logger2.logException(e);
				result = null;
			}
		}
		return result;
	}

	/**
	 * 検査例外を宣言なしで送出します。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked at run time, so a checked Throwable escapes
		// without wrapping; the RuntimeException return type lets callers write "throw".
		throw (T) thrown;
	}

}
