/*
 * Abstract reader for a DRM-protected file that DrmRandomAccessFile delegates to: seekTo moves the
 * read position, readBytes fills a buffer, and both may throw IOException.
 */
package jp.telbevo.reader.control.helper;

import java.io.IOException;

/**
 * DRMを操作するための抽象クラス<br>
 * とりあえずファイル用
 */
public abstract class DrmFileAccessor {

	public abstract void seekTo(long toPos, int startPos) throws IOException;
	public abstract int readBytes(byte[] bytes) throws IOException;

}
