package f9;

import java.io.Closeable;

/**
 * Supplies a stream of bytes.
 */
public interface Source extends Closeable {
  long read(Buffer sink, long byteCount);
}
