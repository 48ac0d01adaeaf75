/*
 * A one-argument function whose branch is chosen by id: id 0 casts its argument to List and
 * returns Unit, while any other id fails. unitHandler has id 1 and listTransform has id 0.
 */
package app.list2

import kotlin.jvm.internal.Lambda
import app.storage.BookDatabase

class ListFunction(arity: Int, @JvmField val id: Int) : Lambda<Any?>(arity), (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        when (id) {
            0 -> {
                p as List<*>
                return Unit
            }
            else -> {
                // This variant only accepts a database and always fails.
                p as BookDatabase
                throw NullPointerException()
            }
        }
    }

    companion object {
        @JvmField
        val unitHandler = ListFunction(1, 1)
        @JvmField
        val listTransform = ListFunction(1, 0)
    }
}
