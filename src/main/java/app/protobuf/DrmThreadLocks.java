package app.protobuf;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one lock that serializes every call into the DRM SDK's protected streams. Written from its
 * caller (DrmRandomAccessFile).
 */
public final class DrmThreadLocks {
    private static final ReentrantLock lock = new ReentrantLock();

    private DrmThreadLocks() {
    }

    public static ReentrantLock getLock() {
        return lock;
    }
}
