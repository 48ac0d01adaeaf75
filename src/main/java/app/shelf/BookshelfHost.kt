/*
 * Each call returns the same owner screen; the class holds nothing else.
 */
package app.shelf

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class BookshelfHost(val owner: RecommendedBookListScreen) : () -> Any {
    override fun invoke(): Any = owner
}
