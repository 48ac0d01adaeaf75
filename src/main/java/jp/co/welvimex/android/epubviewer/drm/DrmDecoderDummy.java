/*
 * Serves a plain, non-DRM EPUB zip through the same EpubSource calls as DrmDecoder, by extending
 * ZipFile over a read-only file. Each lookup trims leading slashes with DrmDecoder.trimFilename
 * and asks the zip for the entry directly. Failures are logged and turned into null or 0 rather
 * than thrown.
 */
package jp.co.welvimex.android.epubviewer.drm;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;

/**
 * <p>
 * コンテントDRMでダウンロードしたePubを読み込む
 * </p>
 * 
 *
 */
public class DrmDecoderDummy extends ZipFile implements EpubSource {
	private static final String LOG_TAG = DrmDecoderDummy.class.getSimpleName();


    /**
     * コンストラクタ
     * 
     * @param file
     * @throws IOException 入出力例外
     */
    public DrmDecoderDummy(File file)
            throws IOException {
        // Opens the file read-only ("r"). A missing file makes the constructor throw instead of
        // creating a half-built source.
        super(new RandomAccessFile(file, "r"));
    }

    @Override
    public boolean hasFile(String filepath) {
		String path = DrmDecoder.trimFilename(filepath);
		ZipEntry ze = (ZipEntry)getEntry(path);
        return ze != null;
    }

    @Override
	public byte[] getFileContents(String filepath) {
		String zipPath = DrmDecoder.trimFilename(filepath);
		byte ret[] = null;
		try {
            // This calls the overriding getInputStream below, which returns null for a missing
            // entry. The read then throws, and the catch turns that into a null result.
            InputStream i = getInputStream(zipPath);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int sz;
            while ((sz = i.read(buf)) != -1) {
                b.write(buf, 0, sz);
            }
            ret = b.toByteArray();

		} catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		return ret;
	}

	@Override
	public long getFileSize(String filepath) {
		// A missing entry yields 0 here, while DrmDecoder returns -1 for the same case.
		long size = 0;
		String path = DrmDecoder.trimFilename(filepath);
		try {
            ZipEntry ze = getEntry(path);
            if (ze != null) {
                return ze.size;
            }

        }
		catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
		return size;
	}
	
	@Override
	public InputStream getInputStream(String filepath) {
		InputStream ret = null;
        String path = DrmDecoder.trimFilename(filepath);
        try {
			ZipEntry ze = (ZipEntry)getEntry(path);
            String.format("get zip file inputstream %s entry=" + ze, path);
            if (ze != null) {
				// Calls ZipFile's own stream method with the resolved entry, not this class's
				// String overload, so it does not recurse.
				ret = super.getInputStream(ze);
			}
		}
		catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
		return ret;
	}
}
