/*
 * Writes real ZIP files with the JDK writer and reads them back through the app's own ZipFile,
 * which reads from a RandomAccessFile. The first test covers a stored entry, a deflated entry,
 * lookup by name and a missing name. The second covers a central directory holding many commented
 * entries.
 */
package app.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsStoredAndDeflatedEntriesInPlace() throws Exception {
        // Repeating the markup gives 5500 bytes that deflate well, so the compressed and
        // uncompressed sizes differ and size must report the uncompressed count.
        byte[] text = "<p>page</p>".repeat(500).getBytes(StandardCharsets.UTF_8);
        File file = tmp.newFile("book.epub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            java.util.zip.ZipEntry stored = new java.util.zip.ZipEntry("mimetype");
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(mime);
            // A STORED entry needs its size and CRC set before putNextEntry, since the JDK writer
            // rejects a stored entry without them.
            stored.setMethod(java.util.zip.ZipEntry.STORED);
            stored.setSize(mime.length);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(mime);
            // No method is set here, so this entry is deflated.
            out.putNextEntry(new java.util.zip.ZipEntry("OEBPS/p1.xhtml"));
            out.write(text);
        }

        ZipFile zip = new ZipFile(new RandomAccessFile(file, "r"));
        // Entries come back in the order they were written, and toString gives the entry name.
        Enumeration entries = zip.entries();
        assertEquals("mimetype", entries.nextElement().toString());
        // The unqualified ZipEntry is the reader's own type from this package, and its size field
        // holds the uncompressed length.
        ZipEntry page = (ZipEntry) entries.nextElement();
        assertEquals(text.length, page.size);
        assertEquals("application/epub+zip",
                new String(zip.getInputStream(zip.getEntry("mimetype")).readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals(new String(text, StandardCharsets.UTF_8),
                new String(zip.getInputStream(page).readAllBytes(), StandardCharsets.UTF_8));
        assertNull(zip.getEntry("missing"));
        zip.close();
    }

    /** A central directory longer than the 4 KB read buffer, with entry comments, lists every entry. */
    @Test
    public void opensCentralDirectoryLongerThanReadBuffer() throws Exception {
        File file = tmp.newFile("long.epub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // 150 entries, each with a name and a comment, make the central directory several
            // kilobytes long.
            for (int i = 0; i < 150; i++) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("OEBPS/p" + i + ".xhtml");
                entry.setComment("chapter " + i + " of the book, written out in full");
                out.putNextEntry(entry);
                out.write(("<p>page " + i + "</p>").getBytes(StandardCharsets.UTF_8));
            }
        }

        ZipFile zip = new ZipFile(new RandomAccessFile(file, "r"));
        Enumeration entries = zip.entries();
        for (int i = 0; i < 150; i++) {
            assertEquals("OEBPS/p" + i + ".xhtml", entries.nextElement().toString());
        }
        assertArrayEquals("<p>page 149</p>".getBytes(StandardCharsets.UTF_8),
                zip.getInputStream(zip.getEntry("OEBPS/p149.xhtml")).readAllBytes());
        zip.close();
    }
}
