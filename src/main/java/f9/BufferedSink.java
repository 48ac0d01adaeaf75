package f9;

import java.nio.channels.WritableByteChannel;

/** Receives a stream of bytes. */
public interface BufferedSink extends Sink, WritableByteChannel {
}
