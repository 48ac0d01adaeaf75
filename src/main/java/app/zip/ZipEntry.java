/*
 * Holds the metadata of one zip entry, together with readFully, a helper that fills a buffer from
 * a stream. clone copies the entry field by field, and both hashCode and toString use the name
 * alone.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ZipEntry implements Cloneable {
    public String name;
    public long size;
    public long compressedSize;
    public int method;
    public int time;
    public long localHeaderOffset;

    public static void readFully(BufferedInputStream bufferedInputStream, byte[] bArr) throws IOException {
        int length = bArr.length;
        int i = 0;
        // Loops because one read may return fewer bytes than asked. A read of 0 or -1 before the
        // buffer is full throws EOFException.
        while (length > 0) {
            int read = bufferedInputStream.read(bArr, i, length);
            if (read > 0) {
                length -= read;
                i += read;
            } else {
                throw new EOFException();
            }
        }
    }

    @Override
    public final Object clone() {
        ZipEntry zipEntry = new ZipEntry();
        // The fields are first set to -1 and then overwritten from this entry, so the copy ends up
        // with this entry's values.
        zipEntry.size = -1;
        zipEntry.compressedSize = -1;
        zipEntry.method = -1;
        zipEntry.time = -1;
        zipEntry.localHeaderOffset = -1;
        zipEntry.name = this.name;
        zipEntry.compressedSize = this.compressedSize;
        zipEntry.size = this.size;
        zipEntry.method = this.method;
        zipEntry.time = this.time;
        zipEntry.localHeaderOffset = this.localHeaderOffset;
        return zipEntry;
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when name is null.
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
