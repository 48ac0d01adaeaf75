/*
 * Wraps an iterator as an ObjectSequence and drains a sequence into a list, with shortcuts for
 * empty and one-element input.
 */
package sequences

fun <T> Iterator<T>.asSequence(): ObjectSequence<T> =
    WrappedSequence(IteratorWrapper(this, 0))

fun <T> ObjectSequence<T>.collectToList(): List<T> {
    val iterator = iterator()
    if (!iterator.hasNext()) return emptyList()
    val first = iterator.next()
    // A single element returns listOf(first) and skips allocating an ArrayList.
    if (!iterator.hasNext()) return listOf(first)
    val result = ArrayList<T>()
    result.add(first)
    while (iterator.hasNext()) {
        result.add(iterator.next())
    }
    return result
}
