/*
 * Opens a content-DRM EPUB as a zip through CDRandomAccessFile and serves its files by path. The
 * constructor reads the zip directory once and caches every entry by name, and the lookup methods
 * answer from that map. Paths are normalized with trimFilename before each lookup. When there is
 * no entry, or a read fails, the methods return null or -1 instead of throwing. destroy or
 * finalize closes the zip, and unloadDRMFile closes the underlying DRM reader on its own.
 */
package jp.co.welvimex.android.epubviewer.drm;

import android.app.Activity;
import android.content.Context;

import app.display.Logger2;
import app.zip.ZipEntry;
import app.zip.ZipFile;

import app.error.DrmException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.OtherContentsException;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * <p>
 * コンテントDRMでダウンロードしたePubを読み込む
 * </p>
 * 
 *
 */
public class DrmDecoder implements EpubSource {
	private static final String LOG_TAG = DrmDecoder.class.getSimpleName();

    /**
     * Set only after the directory has been fully read. If the constructor fails it stays null,
     * which finalize checks before closing.
     */
    private ZipFile mZipFile = null;

    /**
     * Entry name to entry, filled once in the constructor. getFileContents, getFileSize and
     * getInputStream look up here instead of asking the zip.
     */
    private HashMap<String, ZipEntry> mFileEntries = new HashMap<String, ZipEntry>();
	private HashMap<String, Object> mFileEntriesEx = new HashMap<String, Object>();
    private CDRandomAccessFile mRandomAccessFile;

    private void debugDumpFile(){
        try {
            FileOutputStream out = new FileOutputStream("/sdcard/debug_dump.epub");

            byte buf[] = new byte[1024*1024];
            int sz;
            while ((sz = mRandomAccessFile.read(buf)) > 0) {
                out.write(buf, 0, sz);
            }
            out.close();
        } catch (Exception e) {

        } finally {
            try {
                // Rewinds to offset 0 whether or not the copy succeeded, so that later zip reads
                // start from the beginning of the file.
                mRandomAccessFile.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * コンストラクタ
     * 
     * @param context             Activity インスタンス
     * @param filePath              ＤＲＭファイルパス
     * @param drmId                 ＤＲＭＩＤ
     * @param volumeURL             ボリュームURL
     * @param outputDirpath    　　出力パス
     * @throws DrmException　　　　　ＤＲＭ例外
     * @throws FileNotFoundException    　　ＦｉｌｅＮｏｔＦｏｕｎｄＥｘｃｅｐｔｉｏｎ
     * @throws ZipException ZIP例外
     * @throws OtherContentsException   その他の例外
     */
	public DrmDecoder(Context context, String filePath, String drmId, String volumeURL, String outputDirpath)
            throws DrmException, FileNotFoundException, ZipException, OtherContentsException {
        ZipFile tmpZipFile;
        LogUtil.v(LOG_TAG, "DRMDRM new drm decoder %s", filePath);
        try {
            // The context is cast to Activity, so a caller must pass an Activity, or a
            // ClassCastException is thrown.
            mRandomAccessFile = new CDRandomAccessFile(new File(filePath), (Activity)context, drmId, volumeURL, outputDirpath);
            tmpZipFile = new ZipFile(mRandomAccessFile);

            // posA and posB are file-pointer readings taken between entries, and are used only in
            // the log line.
            long posA = mRandomAccessFile.getFilePointer();
            // ファイル属性をリストに設定する	
            Enumeration<ZipEntry> zipEnum = tmpZipFile.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = zipEnum.nextElement();
                long posB = mRandomAccessFile.getFilePointer();
                LogUtil.v(LOG_TAG, "DRMDRM found entry:%s, compressed_size=%d, size=%d, posA=%d, posB=%d", entry.name, entry.size, entry.compressedSize, posA, posB);
                // If an entry name appears twice in the directory, the later entry replaces the
                // earlier one in the map.
                mFileEntries.put(entry.name, entry);
                posA = posB;
            }

            LogUtil.v(LOG_TAG, "DRMDRM drm start complete %s", filePath);
            mZipFile = tmpZipFile;

        } catch (DrmException e) {
 			throw e;
		} catch (ZipException e) {
			throw e;
		} catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new OtherContentsException("drm other error", e);
        }
    }

	/**
	 * ファイルパスを整形する
	 * 
	 * @param filePath
	 * @return 正常化ファイルパス
	 */
	public static String trimFilename(String filePath) {
        // Removes every leading slash, so "//OEBPS/a.xhtml" becomes "OEBPS/a.xhtml", matching
        // entry names stored without a leading slash. A null path throws NullPointerException.
        while (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }

        return filePath;
    }

     public void destroy() {
        // Calls finalize directly, so the zip can be closed on demand instead of waiting for
        // garbage collection.
        finalize();
     }

    @Override
    public void finalize() {
        try {
            LogUtil.v(LOG_TAG, "DRMDecoder finalize");
            if (mZipFile != null){
                mZipFile.close();
            }
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }
    
	@Override
	public byte[] getFileContents(String filepath) {
		LogUtil.v(LOG_TAG, "GET FROM ZIP: %s", filepath);

		String zipPath = trimFilename(filepath);
		byte ret[] = null;
		try {
			// A missing entry leaves ret null. Any read failure is logged and also yields null, so
			// callers must check for null.
			if (mFileEntries.containsKey(zipPath)) {
				ZipEntry entry = mFileEntries.get(zipPath);
				InputStream i = mZipFile.getInputStream(entry);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int sz;
				while ((sz = i.read(buf)) != -1) {
					b.write(buf, 0, sz);
				}
				ret = b.toByteArray();
			}
		} catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		
		return ret;
	}

	@Override
	public long getFileSize(String filepath) {
		String path = trimFilename(filepath);
		long size = -1;
		try {

            if (mFileEntries.containsKey(path)) {
                // Returns the entry's uncompressed size, or -1 when the path is not in the map.
                size = mFileEntries.get(path).size;
            }
        }
        catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
		return size;
	}
	
	@Override
	public InputStream getInputStream(String filepath) {
        LogUtil.v(LOG_TAG, "GET FROM ZIP: %s", filepath);

		InputStream ret = null;
		String path = trimFilename(filepath);
		try {
			if (mFileEntries.containsKey(path)) {
                ZipEntry entry = mFileEntries.get(path);
				ret = mZipFile.getInputStream(entry);
			} else {
                // A missing path is not an error here. The method returns null and records only
                // the requested name as a crash-report key.
                FirebaseCrashlytics.getInstance().setCustomKey("filename", path);
            }
		} catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
            FirebaseCrashlytics.getInstance().setCustomKey("filename", path);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
		return ret;
	}
	
	@Override
	public boolean hasFile(String filepath) {
		String path = trimFilename(filepath);
		// Unlike the other lookups, this asks the zip directly instead of the cached entry map.
		ZipEntry ze = mZipFile.getEntry(path);
        return ze != null;
    }

    public void unloadDRMFile() {
        try {
            // Closes the DRM reader itself, separately from the zip that finalize closes.
            mRandomAccessFile.close();
        } catch (IOException e) {
            Logger2.log(e);
        }
    }
}
