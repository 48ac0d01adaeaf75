package app.keep

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class DependencyLoader(val fragment: KeepShelfFragment) : () -> Any {
    override fun invoke(): Any = fragment
}
