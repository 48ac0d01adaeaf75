/*
 * Every caller gets the same static ReentrantLock, so protected-stream calls from any thread run
 * one at a time, and a thread that holds it may lock it again. isDrmUrl only delegates to the
 * viewer URL check.
 */
package app.protobuf;

import java.util.concurrent.locks.ReentrantLock;

import viewer.BinBUrls;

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

    /** True for the store's web book viewer pages (what the store screen treats as reading a book). */
    public static boolean isDrmUrl(String url) {
        return BinBUrls.isBinBUrl(url);
    }
}
