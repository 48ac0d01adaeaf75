/*
 * Returns the same owner screen on every call and holds nothing else.
 */
package app.shelf.recent

/** Hands ViewModelFactoryFunction the recently-read screen whose stores its view models live in. */
class PopupHost(val owner: RecentBookListScreen) : () -> Any {
    override fun invoke(): Any = owner
}
