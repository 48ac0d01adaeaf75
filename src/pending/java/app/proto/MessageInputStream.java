/*
 * Exposes a protobuf message as an InputStream and serializes it lazily on the first read. There
 * are three states: source set means nothing has been read yet, buffer set means bytes are being
 * drained, and both null means the stream is finished. The bulk read can write straight into the
 * caller's array when the array has room for the whole message, skipping the intermediate buffer.
 */
package app.proto;

import app.protobuf.ProtoMessage;

import app.transport.MessageSource;

import com.google.protobuf.c0_2;
import com.google.protobuf.k;
import com.google.protobuf.m_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public final class MessageInputStream extends InputStream implements MessageSource {

    public ProtoMessage source;
    public ByteArrayInputStream buffer;
    public final c0_2 registry;

    public MessageInputStream(ProtoMessage source, c0_2 registry) {
        this.source = source;
        this.registry = registry;
    }

    @Override
    public final int available() {
        if (source != null) {
            // Not yet serialized: the whole message is still available
            return source.a(null);
        } else if (buffer != null) {
            return buffer.available();
        }
        return 0;
    }

    @Override
    public final int read() {
        // The first single-byte read turns the whole message into a byte array and drops source,
        // so later calls read only from buffer.
        if (source != null) {
            buffer = new ByteArrayInputStream(source.b());
            source = null;
        }

        if (buffer != null) {
            return buffer.read();
        }
        return -1;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (source != null) {
            int size = source.a(null);
            // A count of zero ends the stream at once: both fields are cleared and -1 is returned.
            if (size == 0) {
                source = null;
                buffer = null;
                return -1;
            } else if (len >= size) {
                // Optimize for the case where we can just as well push the message directly into the given byte array.
                Logger logger = m_2.d;
                // Example: with a count of 40 and len 100, the output is built over b at off for
                // 40 bytes and passed to source.c, then 40 is returned and the stream reports end
                // on the next call; a nonzero I() afterwards throws instead.
                k output = new k(b, off, size);
                source.c(output);
                if (output.I() != 0) {
                    throw new IllegalStateException("Did not write as much data as expected.");
                }
                source = null;
                buffer = null;
                return size;
            } else {
                // Example: with a count of 40 and len 10, the message is buffered, up to 10 bytes
                // are returned now, and the rest are returned on later calls.
                buffer = new ByteArrayInputStream(source.b());
                source = null;
            }
        }
        if (buffer != null) {
            return buffer.read(b, off, len);
        }
        return -1;
    }
}
