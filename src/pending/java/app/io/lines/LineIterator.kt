/*
 * Adapts the wrapper's reader to a String iterator by reading one line ahead in hasNext and
 * handing it out in next.
 */
package app.io.lines

import java.io.BufferedReader
import sequences.IteratorWrapper

class LineIterator(
    val source: IteratorWrapper,
) : Iterator<String> {
    var nextLine: String? = null
    var eofReached = false

    override fun hasNext(): Boolean {
        // eofReached stops any further readLine once the reader has returned null.
        if (nextLine == null && !eofReached) {
            nextLine = (source.reader as BufferedReader).readLine()
            if (nextLine == null) {
                eofReached = true
            }
        }
        return nextLine != null
    }

    override fun next(): String {
        if (!hasNext()) throw NoSuchElementException()
        return nextLine.also { nextLine = null }!!
    }
}
