/*
 * Returns the same fragment on every call and keeps no other state.
 */
package app.shelf.sampleshelf

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class LazyDependencyProvider(val owner: EditableSampleShelfFragment) : () -> Any {
    override fun invoke(): Any = owner
}
