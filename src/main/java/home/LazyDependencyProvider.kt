/*
 * A function object whose every call returns the fragment it was built with.
 */
package home

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class LazyDependencyProvider(val fragment: HomeMainFragment) : () -> Any {
    override fun invoke(): Any = fragment
}
