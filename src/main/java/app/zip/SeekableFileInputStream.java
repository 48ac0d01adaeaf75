/*
 * Gives an InputStream view of a RandomAccessFile starting at a chosen offset, with its own
 * position so several streams can share one file. Each read seeks to that position while holding
 * the file's lock, so reads from different streams do not move each other's place. The length is
 * taken once at construction, so later growth of the file is not seen.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class SeekableFileInputStream extends InputStream {
    public final RandomAccessFile file;
    public long position;
    public long length;

    @Override
    public final int read() throws IOException {
        byte[] bArr = new byte[1];
        if (read(bArr, 0, 1) == 1) {
            return bArr[0] & 255;
        }
        return -1;
    }

    public SeekableFileInputStream(RandomAccessFile randomAccessFile, long j) throws IOException {
        this.file = randomAccessFile;
        this.position = j;
        this.length = randomAccessFile.length();
    }

    @Override
    public final int available() {
        if (this.position < this.length) {
            // Reports only whether any byte remains, not how many.
            return 1;
        }
        return 0;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        synchronized (this.file) {
            this.file.seek(this.position);
            // Clamps the request to the bytes left: at position 90 of 100, a request for 20 reads
            // at most 10.
            if (((long) i2) > this.length - this.position) {
                i2 = (int) (this.length - this.position);
            }
            int read = this.file.read(bArr, i, i2);
            // Zero bytes read, including a request clamped to zero at the end, is reported as end
            // of stream.
            if (read <= 0) {
                return -1;
            }
            this.position += (long) read;
            return read;
        }
    }

    @Override
    public final long skip(long j) {
        // Skipping past the end stops at length and returns the count actually skipped; a negative
        // count moves the position back.
        if (j > this.length - this.position) {
            j = this.length - this.position;
        }
        this.position += j;
        return j;
    }
}
