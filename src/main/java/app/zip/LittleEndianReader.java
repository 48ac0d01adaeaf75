/*
 * Reads unsigned little-endian 16- and 32-bit values through the shared scratch array. Callers
 * must set scratch to at least 4 bytes and must not use one reader from two threads at once.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianReader {
    public byte[] buffer;
    public byte[] scratch;

    public final long readIntLE(BufferedInputStream bufferedInputStream) throws IOException {
        byte[] bArr = this.scratch;
        // A read that returns fewer than 4 bytes is treated as end of stream.
        if (bufferedInputStream.read(bArr, 0, 4) != 4) {
            throw new EOFException("in ZipEntry.readIntLE(InputStream)");
        }
        // Byte 0 is the least significant, so bytes 01 02 00 00 give 0x0201, which is 513.
        int b = (bArr[0] & 255) | ((bArr[1] & 255) << 8) | ((bArr[2] & 255) << 16) | ((bArr[3] & 255) << 24);
        // Masking keeps the value unsigned, so bytes FF FF FF FF give 4294967295 instead of -1.
        return ((long) b) & 4294967295L;
    }

    public final int readShortLE(InputStream inputStream) throws IOException {
        byte[] bArr = this.scratch;
        if (inputStream.read(bArr, 0, 2) != 2) {
            throw new EOFException("in ZipEntry.readShortLE(InputStream)");
        }
        return (bArr[0] & 255) | ((bArr[1] & 255) << 8);
    }
}
