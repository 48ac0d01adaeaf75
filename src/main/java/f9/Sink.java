/*
 * Declares a byte receiver; close omits IOException, so implementers cannot throw checked
 * exceptions from it without wrapping or sneaking them.
 */
package f9;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Receives a stream of bytes.
 */
public interface Sink extends Closeable, Flushable {
  @Override void flush() throws IOException;

  void write(okio.Buffer source, long byteCount);

  @Override public void close();
}
