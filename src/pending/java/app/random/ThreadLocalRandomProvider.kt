package app.random

import app.util.threading.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * A [RandomProvider] implementation that returns a thread-local [Random] instance.
 *
 * This class utilizes [ThreadLocalRandom] to provide a source of randomness that is safe for use
 * across different threads.
 */
class ThreadLocalRandomProvider : RandomProvider() {
    /**
     * Returns a [Random] instance specific to the current thread.
     *
     * @return A [Random] instance local to the current thread.
     */
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
