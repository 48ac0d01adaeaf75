package f9;

import java.io.Closeable;

/**
 * Supplies a stream of bytes.
 */
public interface Source extends Closeable {
  long read(okio.Buffer sink, long byteCount);
}
