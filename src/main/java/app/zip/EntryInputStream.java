/*
 * Inflates one zip entry's data and counts the bytes handed to callers, so available() can
 * estimate how much of the entry is left.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class EntryInputStream extends InflaterInputStream {
    public ZipEntry entry;
    public long bytesRead;

    @Override
    public final int available() throws IOException {
        if (super.available() == 0) {
            return 0;
        }
        // Subtracts bytes read, counted after inflation, from the entry's compressed size:
        // compressedSize 100 and bytesRead 30 gives 70. When the underlying stream reports nothing
        // available, 0 is returned first.
        return (int) (this.entry.compressedSize - this.bytesRead);
    }

    public EntryInputStream(InputStream inputStream, Inflater inflater, int i) {
        super(inputStream, inflater, i);
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read = super.read(bArr, i, i2);
        if (read != -1) {
            this.bytesRead += (long) read;
        }
        return read;
    }
}
