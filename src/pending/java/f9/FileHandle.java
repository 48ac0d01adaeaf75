/*
 * Wraps a RandomAccessFile and counts the streams opened on it, guarding closed and
 * openStreamCount with one ReentrantLock. sink and source both refuse to start after close and
 * increment the count. close marks the handle closed but only closes the file when no streams are
 * counted. File I/O runs under the object monitor, separate from the lock.
 */
package f9;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public final class FileHandle implements Closeable {
  public boolean closed;
  public int openStreamCount;
  public final boolean readWrite;
  public final ReentrantLock lock;
  public final RandomAccessFile randomAccessFile;

  public FileHandle(boolean readWrite, RandomAccessFile randomAccessFile) {
    this.readWrite = readWrite;
    lock = new ReentrantLock();
    this.randomAccessFile = randomAccessFile;
  }

  /**
   * Writing needs a read-write handle, checked before the lock is taken.
   */
  public static h_2 sink(FileHandle fileHandle) {
    if (!fileHandle.readWrite) {
      throw new IllegalStateException("file handle is read-only");
    }
    ReentrantLock lock = fileHandle.lock;
    lock.lock();
    try {
      if (fileHandle.closed) {
        throw new IllegalStateException("closed");
      }
      // Counted under the lock, so no stream can start after close has set closed.
      fileHandle.openStreamCount++;
    } finally {
      lock.unlock();
    }
    return new h_2(fileHandle);
  }

  public final i_2 source(long fileOffset) {
    lock.lock();
    try {
      if (closed) {
        throw new IllegalStateException("closed");
      }
      openStreamCount++;
    } finally {
      lock.unlock();
    }
    return new i_2(this, fileOffset);
  }

  @Override public final void close() {
    try {
      lock.lock();
      try {
        if (closed) return;
        closed = true;
        // With streams still counted, the file stays open and this method returns without closing
        // it.
        if (openStreamCount != 0) return;
      } finally {
        lock.unlock();
      }
      synchronized (this) {
        randomAccessFile.close();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final void flush() {
    try {
      if (!readWrite) {
        throw new IllegalStateException("file handle is read-only");
      }
      lock.lock();
      try {
        if (closed) {
          throw new IllegalStateException("closed");
        }
      } finally {
        lock.unlock();
      }
      synchronized (this) {
        // Forces written data to the storage device, not just out of Java buffers.
        randomAccessFile.getFD().sync();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final long size() throws IOException {
    lock.lock();
    try {
      if (closed) {
        throw new IllegalStateException("closed");
      }
    } finally {
      lock.unlock();
    }
    long length;
    synchronized (this) {
      length = randomAccessFile.length();
    }
    return length;
  }

  /** Rethrows any throwable, checked ones included, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so checked exceptions such as IOException pass through
    // undeclared.
    throw (T) thrown;
  }
}
