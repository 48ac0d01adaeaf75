/*
 * Function object that always returns the fragment it was built with.
 */
package freereadhistory

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class FragmentProvider(val owner: FreeReadHistoryFragment) : () -> Any {
    override fun invoke(): Any = owner
}
