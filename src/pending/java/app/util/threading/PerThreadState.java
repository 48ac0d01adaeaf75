/*
 * ThreadLocal whose kind picks each thread's initial value. Kind 0 gives a new Random. Kind 1
 * builds a RecommendationType from the thread's Choreographer and an async Handler on its Looper,
 * combined with its frameClock. Any other kind gives a SoftReference to an empty HashMap. Each
 * value is created lazily, on a thread's first get.
 */
package app.util.threading;

import context.ContextHelper;

import ui.RecommendationType;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Random;

public final class PerThreadState extends ThreadLocal {
    public final int kind;

    public PerThreadState(int kind2) {
        this.kind = kind2;
    }

    @Override
    public final Object initialValue() {
        int i = this.kind;
        if (i == 0) {
            return new Random();
        }
        if (i == 1) {
            // reading the static field makes sure the class is initialized
            Object shared = RecommendationType.shared;
            Choreographer choreographer = Choreographer.getInstance();
            Looper looper = Looper.myLooper();
            // Kind 1 needs a Looper on the calling thread; without one, get throws instead of
            // building the dispatcher.
            if (looper == null) {
                throw new IllegalStateException("no Looper on this thread");
            }
            Handler handler = Handler.createAsync(looper);
            RecommendationType dispatcher = new RecommendationType(choreographer, handler);
            return ContextHelper.combine(dispatcher, dispatcher.frameClock);
        }
        // The garbage collector may clear a SoftReference under memory pressure, so callers can
        // find the map gone.
        return new SoftReference(new HashMap());
    }
}
