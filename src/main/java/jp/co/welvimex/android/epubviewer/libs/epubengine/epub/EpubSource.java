/*
 * Gives EpubFile every file of the book by archive path; EpubFile passes paths that resolve built,
 * which carry no leading slash, and handles a null result itself.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.io.InputStream;

/**
 * The files of one EPUB archive, addressed by their path inside it (a leading "/" is ignored).
 */
public interface EpubSource {

    boolean hasFile(String filepath);

    /** @return the file's bytes, or null when it cannot be read */
    byte[] getFileContents(String filepath);

    long getFileSize(String filepath);

    /** @return the file's stream, or null when it is not in the archive */
    InputStream getInputStream(String filepath);
}
