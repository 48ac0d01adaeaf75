/*
 * Polls on a background thread for FontManager.service to be set, then posts the result to the
 * controller's handler. The message's what is 0 when the service was found and 1 otherwise.
 */
package app.fontdownload;

import app.storage.FontManager;

import android.os.Message;

import app.download.FontDownloadController;

import app.display.Logger2;

import android.os.Handler;

public final class FontReadyWaiter extends Thread {
    private final FontDownloadController owner;

    public FontReadyWaiter(FontDownloadController controller) {
        this.owner = controller;

    }


    // Waits up to three times for the font service; sends 1 if it is still missing or the wait was interrupted, else 0.
    @Override
    public final synchronized void run() {
        boolean notReady = false;
        final Message msg = new Message();
        try {
            int loopCount = 0;
            while (loopCount < 3 && FontManager.service == null) {
                Logger2.trace();
                // wait needs this object's monitor, which is why run is synchronized. With three
                // waits of up to 120 ms each, the poll ends after roughly 360 ms at most.
                wait(120);
                loopCount++;
            }
            if (loopCount == 3)
                notReady = true;
        } catch (InterruptedException e) {
            Logger2.error(e);
            notReady = true;
        }

        if (notReady) {
            msg.what = 1;
        } else {
            msg.what = 0;
        }

        // The handler runs the message on its own thread, so the controller reacts there rather
        // than on this thread.
        Handler handler = owner.handler;
        handler.sendMessage(msg);
        Logger2.trace();
    }
}
