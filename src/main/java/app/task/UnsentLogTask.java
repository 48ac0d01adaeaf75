/*
 * Calls the static resendStored for type 8 and then type 9; if the first throws, the second never
 * runs.
 */
package app.task;

import app.storage.KinesisLogger;

/**
 * Sends the reading-history log records (types 8 and 9) that an earlier send kept for a retry.
 */
public final class UnsentLogTask implements Runnable {
    public final KinesisLogger owner;

    public UnsentLogTask(KinesisLogger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KinesisLogger.resendStored(8);
        KinesisLogger.resendStored(9);
    }
}
