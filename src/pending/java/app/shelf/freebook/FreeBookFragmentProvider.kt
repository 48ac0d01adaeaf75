package app.shelf.freebook

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class FreeBookFragmentProvider(val owner: FreeBookListFragment) : () -> Any {
    override fun invoke(): Any = owner
}
