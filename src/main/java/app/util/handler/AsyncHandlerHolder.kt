/*
 * Gets a main-thread Handler from Handler.createAsync by reflection and turns it into a coroutine
 * dispatcher when the object is first used; runCatching gives null if reflection fails.
 */
package app.util.handler

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Holds the main-thread handler created through [Handler.createAsync], whose messages
 * are not subject to synchronization barriers.
 */
object AsyncHandlerHolder {
    const val HANDLER_MODE = 0

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        val mainDispatcher: HandlerDispatcher? = runCatching {
            createAsyncHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    /**
     * createAsync is static, so invoke gets a null receiver; a missing method or a failed call
     * throws here.
     */
    fun createAsyncHandler(looper: Looper): Handler {
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }
}
