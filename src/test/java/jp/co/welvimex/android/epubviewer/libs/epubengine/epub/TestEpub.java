/*
 * Holds an EPUB's files in memory as UTF-8 bytes keyed by path and answers the EpubSource calls
 * from that map, so tests can build books from strings.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Test helper: an EPUB's files held in memory, with the container pointing at OEBPS/book.opf. */
public final class TestEpub implements EpubSource {
    private final HashMap<String, byte[]> mFiles = new HashMap<String, byte[]>();

    /**
     * Arguments alternate path and text and must come in pairs, or the read at i + 1 runs past the
     * array. A later path replaces an earlier one, including the container.
     */
    public TestEpub(String... pathsAndTexts) {
        put("META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>");
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            put(pathsAndTexts[i], pathsAndTexts[i + 1]);
        }
    }

    /** A package document with the given metadata, manifest and spine contents. */
    public static String opf(String meta, String manifest, String spine) {
        // Two identifiers are written and unique-identifier points at the second, so a reader must
        // follow the id to get book-1.
        return "<package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"other\">x</dc:identifier><dc:identifier id=\"uid\">book-1</dc:identifier>"
                + meta + "</metadata><manifest>" + manifest + "</manifest>" + spine + "</package>";
    }

    public void put(String path, String text) {
        mFiles.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasFile(String filepath) {
        return mFiles.containsKey(filepath);
    }

    public byte[] getFileContents(String filepath) {
        return mFiles.get(filepath);
    }

    /**
     * An absent path gives -1 here, null from getInputStream and getFileContents, and false from
     * hasFile.
     */
    public long getFileSize(String filepath) {
        return mFiles.containsKey(filepath) ? mFiles.get(filepath).length : -1;
    }

    public InputStream getInputStream(String filepath) {
        return mFiles.containsKey(filepath) ? new ByteArrayInputStream(mFiles.get(filepath)) : null;
    }
}
