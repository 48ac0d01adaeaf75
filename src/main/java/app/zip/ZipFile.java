/*
 * Reads a ZIP archive in place. The constructor finds the end record in the file's tail and
 * indexes the central directory's entries by name, once. getInputStream reads an entry's local
 * header and returns a stream over its data: raw when the entry is stored, inflating otherwise.
 * Seeks and reads here hold the shared file's lock so they do not interleave, and after close
 * every lookup throws.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * A ZIP archive read in place from a RandomAccessFile (the file may be a decrypting subclass): the
 * central directory is read once, each entry is then read from its own position.
 */
public class ZipFile {
    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int CENTRAL_HEADER = 0x02014b50;
    private static final int END_HEADER = 0x06054b50;

    private final RandomAccessFile mFile;
    /**
     * Keeps central-directory order for entries(); a repeated name keeps its first position but
     * takes the last entry's data.
     */
    private final LinkedHashMap<String, ZipEntry> mEntries = new LinkedHashMap<String, ZipEntry>();
    private boolean mClosed;

    public ZipFile(RandomAccessFile file) throws IOException {
        mFile = file;
        long length = file.length();
        // The end record is 22 bytes plus a comment of at most 65535 bytes.
        int tail = (int) Math.min(length, 22 + 65535);
        // E.g. a 1,000-byte file is read whole, while a 1 MB file gives its last 65,557 bytes.
        byte[] buf = new byte[tail];
        synchronized (file) {
            file.seek(length - tail);
            file.readFully(buf);
        }
        int end = -1;
        // Scans backward from the last spot a 22-byte record fits, so the record nearest the end
        // wins.
        for (int i = tail - 22; i >= 0; i--) {
            if (le(buf, i, 4) == END_HEADER) {
                end = i;
                break;
            }
        }
        if (end < 0) {
            throw new ZipException("no end of central directory");
        }
        int count = (int) le(buf, end + 10, 2);
        long offset = le(buf, end + 16, 4);
        LittleEndianReader reader = new LittleEndianReader();
        reader.scratch = new byte[4];
        BufferedInputStream in = new BufferedInputStream(new SeekableFileInputStream(file, offset), 4096);
        for (int i = 0; i < count; i++) {
            if (reader.readIntLE(in) != CENTRAL_HEADER) {
                throw new ZipException("bad central directory header");
            }
            // 42 bytes is the central header's fixed 46 minus the 4-byte signature already read,
            // so each offset here is the standard one less 4.
            byte[] header = new byte[42];
            ZipEntry.readFully(in, header);
            ZipEntry entry = new ZipEntry();
            entry.method = (int) le(header, 6, 2);
            entry.time = (int) le(header, 8, 4);
            entry.compressedSize = le(header, 16, 4);
            entry.size = le(header, 20, 4);
            byte[] name = new byte[(int) le(header, 24, 2)];
            ZipEntry.readFully(in, name);
            entry.name = new String(name, "UTF-8");
            // Skips the extra field and the comment, whose lengths sit at 26 and 28.
            ZipEntry.readFully(in, new byte[(int) (le(header, 26, 2) + le(header, 28, 2))]);
            entry.localHeaderOffset = le(header, 38, 4);
            mEntries.put(entry.name, entry);
        }
    }

    /**
     * Little-endian: the last byte is shifted in first, e.g. bytes {1, 2} give 0x0201 = 513.
     */
    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 255);
        }
        return v;
    }

    static void checkOpen(ZipFile zipFile) {
        if (zipFile.mClosed) {
            throw new IllegalStateException("Zip file closed");
        }
    }

    public Enumeration entries() {
        checkOpen(this);
        return new EntryEnumeration(this, mEntries.values().iterator());
    }

    public ZipEntry getEntry(String name) {
        checkOpen(this);
        return mEntries.get(name);
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        checkOpen(this);
        byte[] header = new byte[30];
        synchronized (mFile) {
            mFile.seek(entry.localHeaderOffset);
            mFile.readFully(header);
        }
        if (le(header, 0, 4) != LOCAL_HEADER) {
            throw new ZipException("bad local header: " + entry.name);
        }
        // The local name and extra lengths can differ from the central ones, so they are read
        // here; e.g. offset 100, name 10 and extra 4 give start 144.
        long start = entry.localHeaderOffset + 30 + le(header, 26, 2) + le(header, 28, 2);
        SeekableFileInputStream data = new SeekableFileInputStream(mFile, start);
        if (entry.method == 0) {
            // length is an end position, so a stored entry stops after size bytes.
            data.length = Math.min(data.length, start + entry.size);
            return data;
        }
        // A raw inflater may ask for one byte past the data; the byte after it is always a header.
        data.length = Math.min(data.length, start + entry.compressedSize + 1);
        // A raw inflater (nowrap) is used because ZIP entry data has no zlib header.
        EntryInputStream in = new EntryInputStream(data, new Inflater(true), 1024);
        in.entry = entry;
        return in;
    }

    public void close() throws IOException {
        if (!mClosed) {
            mClosed = true;
            mFile.close();
        }
    }
}
