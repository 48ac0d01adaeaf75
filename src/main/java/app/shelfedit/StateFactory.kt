/*
 * Each call looks the owner up anew; requireActivity throws when the fragment is detached, so kind
 * 0 works only while it is attached.
 */
package app.shelfedit

/**
 * The view-model owners of ShelfEditSubFragment that the shared factory (ObtainViewModel, cases 2
 * and 3) reads: kind 0 the host activity, any other kind the fragment itself.
 */
class StateFactory(val handlerReference: ShelfEditSubFragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> handlerReference.requireActivity()
        else -> handlerReference
    }
}
