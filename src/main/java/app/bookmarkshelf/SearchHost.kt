/*
 * Supplier returning the same BookmarkShelfScreen instance on every call.
 */
package app.bookmarkshelf

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class SearchHost(val owner: BookmarkShelfScreen) : () -> Any {
    override fun invoke(): Any = owner
}
