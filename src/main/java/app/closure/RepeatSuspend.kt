package app.closure

// Yields the producer's values until it returns null.
internal fun RepeatSuspend(
    producer: () -> Any?,
): suspend SequenceScope<Any>.() -> Unit = {
    do {
        val next = producer()
        // A null from the producer ends the sequence and is never yielded.
        if (next != null) {
            yield(next)
        }
    } while (next != null)
}
