/*
 * Presents a DRM-protected book file as a read-only RandomAccessFile. The constructor opens the
 * file for reading, looks up the book's DRM type in BookDatabase from the file name and, for the
 * DCF type, builds a DcfMediaStream that later calls read from. The read methods, seek, skipBytes,
 * tell and readIntCD go through that accessor and its mediaStream while holding the lock from
 * DrmThreadLocks; length and close use the stream without taking it. Stream errors are recorded
 * through MarlinManager with a step code and crash keys, then turned into an IOException or a
 * fallback value. Write and setLength calls change nothing.
 */
package jp.telbevo.reader.control.helper;

import app.protobuf.DrmThreadLocks;

import app.storage.BookDatabase;
import app.storage.CommonEnvironment;
import app.storage.MarlinManager;

import app.display.DrmErrorCode;
import app.display.Logger2;

import android.app.Activity;

import app.error.DatabaseException;

import com.quasaza.wasabi.ErrorCodeException;

import app.error.DrmException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import jp.telbevo.reader.model.BookTitleModel;

/**
 * DRMに応じてランダムアクセスファイルを制御するための処理<br>
 * 途中でエラーがあった際には例外を使って処理する
 */
public class DrmRandomAccessFile extends RandomAccessFile {

	/** DRM機構の中 {DCF }から選択されたものの実装 */
	DrmFileAccessor mDRMCDRandomAccessFile = null;

	/** OPEN時のモード */
	private static final String _mode = "r";

	/**
	 * RandomAccessFileを開く<br>
	 * DRMに応じた場合分けを行う<br>
	 * 途中でエラーがあった際には例外を使って処理する
	 * 
	 * @param file 対象ファイル
	 * @param activity
	 * @param iv
	 * @throws DrmException DRM種別が取得できなかった場合
	 * @throws FileNotFoundException ファイルが存在しない場合
	 */
	public DrmRandomAccessFile(File file, Activity activity, String iv) throws DrmException, FileNotFoundException {
		// The plain file is opened in "r" mode before the lock is taken, so a missing file throws
		// FileNotFoundException and no lookup happens.
		super(file, _mode);

		// ここ以下はロックを取る
		ReentrantLock reentrantlock = DrmThreadLocks.getLock();
		// The lock is released in the finally block, so a DrmException or database failure thrown
		// inside still frees it.
		reentrantlock.lock();
		try {
			java.util.ResourceBundle resourcebundle = CommonEnvironment.resourceBundle;
			// ファイル名の '.' と '_' より前の部分でDRM種別を検索する
			String filename = file.getName() == null ? null : ((String[])file.getName().split(Pattern.quote("."), 0))[0].split("_", 0)[0];
			BookTitleModel.DRM drmType = null;
			if (filename != null) {
				try {
					String ret = BookDatabase.getInstance().findDrmType(filename);
					if(ret != null){
						// valueOf throws IllegalArgumentException for a returned name that is not
						// a DRM constant.
						drmType = BookTitleModel.DRM.valueOf(ret);
					}
				} catch (DatabaseException databaseexecption) {
					Logger2.logException(databaseexecption);
				}
				if (drmType == null) {
					// Both a null lookup result and a logged DatabaseException end here, so the
					// constructor never completes without a known DRM type.
					throw new DrmException("NotDrmType", 0);
				}

				// Only case 1, which DrmTypeSwitchMap assigns to DCF, creates an accessor; any
				// other type leaves it null, so the later read, seek, length and readIntCD calls
				// throw IOException and tell returns 0.
				switch (DrmTypeSwitchMap.map[drmType.ordinal()]) {
					case 1:
						mDRMCDRandomAccessFile = new DcfMediaStream(file, activity, iv);
						break;
					default:
						drmType.toString();
						Logger2.d();
						break;
				}
			}
		} finally {
			// ここ以下はロックを開放する
			reentrantlock.unlock();
		}
	}

	/**
	 * ストリームを閉じる
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// The underlying file is closed first, before the DRM stream.
		super.close();
		
		// With no accessor, reading mediaStream raises a NullPointerException that is swallowed,
		// so close still returns normally.
		try {
	    	DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;

	    	if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException();
			drmcdranodomaccessfile.mediaStream.close();
			// Clearing mediaStream makes a second close, and any later read through this object,
			// throw IOException.
			drmcdranodomaccessfile.mediaStream = null;
			
		} catch ( NullPointerException e ) {
		}
	}

	/**
	 * 常に0を返す
	 */
	public long getFilePointer() {

		long pos = 0;
		return pos;

	}

	public long length() throws IOException {

		// 指定パスの情報元ファイルが取得できているか
		if (mDRMCDRandomAccessFile == null) {
			throw new IOException();
		}

		// OPEN情報作成
		DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;

	    if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException();

	    try {

	    	return drmcdranodomaccessfile.mediaStream.getSize();

	    } catch (ErrorCodeException errorcodeexception) {
	    	// On a size error the step code and crash keys are recorded before the failure
	    	// surfaces as an IOException with no message.
	    	MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_getSize;
	    	drmcdranodomaccessfile.setCrashKeys();
	    	MarlinManager.recordWasabiException(
	    			errorcodeexception, null);
	    	throw new IOException();

	    }
	}

	public int readIntCD() throws IOException {
		
		byte buffer[] = null;
		if(mDRMCDRandomAccessFile == null) throw new IOException();
	    ReentrantLock reentrantlock = DrmThreadLocks.getLock();
	    int i;
	    reentrantlock.lock();
	    try
	    {

	    	DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream) mDRMCDRandomAccessFile;
	    	if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException();

	    	buffer = new byte[4];
	    	// The count returned by readBytes is not checked, so any of the four bytes that are
	    	// not filled stay 0.
	    	drmcdranodomaccessfile.readBytes(buffer);
	    	// ByteBuffer reads big-endian by default, so the bytes 00 00 01 02 give 258.
	    	i = ByteBuffer.wrap(buffer).getInt();
	    }
	    finally
	    {
	    	reentrantlock.unlock();
	    }
	    return i;
	}

	/**
	 * This is a two-argument overload and not an override, so calls to seek(long) still move the
	 * plain file's pointer and not the DRM stream.
	 */
	public void seek(long l, int i) throws IOException {
	    if(mDRMCDRandomAccessFile == null) throw new IOException();
	    ReentrantLock reentrantlock = DrmThreadLocks.getLock();
	    reentrantlock.lock();
	    try
	    {
	    	mDRMCDRandomAccessFile.seekTo(l, i);
	    }
	    finally
	    {
	    	reentrantlock.unlock();
	    }
	}

	public void setLength(long l) {
		;
	}

	/**
	 * 指定バイト数だけ読み込み位置を進め、移動先の位置を返す
	 */
	public int skipBytes(int i) throws IOException {

		int j = 0;

		// 指定パスの情報元ファイルが取得できているか
		if (mDRMCDRandomAccessFile == null) {
			throw new IOException();
		}

		// OPEN情報作成
	    ReentrantLock reentrantlock = DrmThreadLocks.getLock();
		reentrantlock.lock();
		try {
			DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;

		    if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException();
		    long pos = 0;
		    try {
		    	// Example: at position 100, skipBytes(20) seeks to 120 and returns 120. If tell
		    	// fails, pos stays 0; if only seek fails, pos still holds the intended target.
		    	pos = drmcdranodomaccessfile.mediaStream.tell() + i;
		    	drmcdranodomaccessfile.mediaStream.seek(pos);
		    } catch (ErrorCodeException errorcodeexception) {
		    	MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_tell_seek;
		    	drmcdranodomaccessfile.setCrashKeys();
		    	MarlinManager.recordWasabiException(errorcodeexception, null);
		    }

		    // The cast truncates positions above Integer.MAX_VALUE.
		    j = (int) pos;

		} finally {
			reentrantlock.unlock();
		}

		return j;
	}

	public long tell() {

		// The result stays 0 when there is no accessor, no stream, or a tell error.
		long l = 0;

		// 指定パスの情報元ファイルが取得できているか
		if (mDRMCDRandomAccessFile != null) {

			// OPEN情報作成
		    ReentrantLock reentrantlock = DrmThreadLocks.getLock();
			reentrantlock.lock();
			try {
				DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;
				if (drmcdranodomaccessfile.mediaStream != null) {
					try {

						l = drmcdranodomaccessfile.mediaStream.tell();

					} catch (ErrorCodeException errorcodeexception) {
						MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_tell;
						drmcdranodomaccessfile.setCrashKeys();
						MarlinManager.recordWasabiException(errorcodeexception, null);
					}
				}
			} finally {
				reentrantlock.unlock();
			}

		}

		return l;
	}

	public int read() throws IOException {
    	int i;
	    if(mDRMCDRandomAccessFile==null) throw new IOException();
	    ReentrantLock reentrantlock = DrmThreadLocks.getLock();
	    reentrantlock.lock();
    	try
    	{
    		DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;
    		// The single byte is later masked with 0xFF, so a stored byte of -1 is returned as 255
    		// and stays distinct from the end-of-stream result -1.
    		byte buffer[]=new byte[1];
    		int n = 1;
    		if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException(); 
    		try
    		{

    			n = drmcdranodomaccessfile.mediaStream.read(buffer);
    		}
    		catch(ErrorCodeException errorcodeexception)
    		{
    			MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_read_arg1;
    	    	drmcdranodomaccessfile.setCrashKeys();
    			// Unlike the other error paths, this one passes the stream's filePath along with
    			// the exception.
    			MarlinManager.recordWasabiException(errorcodeexception, drmcdranodomaccessfile.filePath);
    		}
    		// buffer[0] is returned as 0 to 255, or -1 when no byte was read. After a
    		// read error the result is 0.
    		i = n < 1 ? -1 : buffer[0] & 0xFF;
    	}
    	finally
    	{
    		reentrantlock.unlock();
    	}
    	return i;

	}

	public int read( byte buffer[] ) throws IOException
	{
		int i;
		// 指定パスの情報元ファイルが取得できているか
		if (mDRMCDRandomAccessFile == null) {
			throw new IOException();
		}
		ReentrantLock reentrantlock = DrmThreadLocks.getLock();
		reentrantlock.lock();
		try {

			// The result and errors come from the accessor's readBytes and not directly from
			// mediaStream.
			i = mDRMCDRandomAccessFile.readBytes(buffer);

		} finally {
			reentrantlock.unlock();
		}
		return i;
	}

	public int read( byte buffer[], int i, int j) throws IOException
	{
		int k;
	    if(mDRMCDRandomAccessFile==null) throw new IOException();
		ReentrantLock reentrantlock = DrmThreadLocks.getLock();
	    reentrantlock.lock();
		try
		{
		    DcfMediaStream drmcdranodomaccessfile = (DcfMediaStream)mDRMCDRandomAccessFile;
	    	if(drmcdranodomaccessfile.mediaStream == null )	throw new IOException();
	    	try
	    	{
	    		k = drmcdranodomaccessfile.mediaStream.read(buffer, i, j);

	    	}
	    	catch(ErrorCodeException errorcodeexception)
	    	{
	    		MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_read_arg3;
	    		drmcdranodomaccessfile.setCrashKeys();
	    		MarlinManager.recordWasabiException(errorcodeexception, null);
	    		// A read error yields 0 bytes read instead of -1 or an exception.
	    		k = 0;
	    	}
		}
		finally
		{
			reentrantlock.unlock();
		}
	    return k;
	}

	// 読み込み限定はwriteに関しては何もしない
	public void write(int i) {
		;
	}

	// 読み込み限定はwriteに関しては何もしない
	public void write(byte buffer[]) {
		;
	}

	// 読み込み限定はwriteに関しては何もしない
	public void write(byte buffer[], int i, int j) {
		;
	}
}
