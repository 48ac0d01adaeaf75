package oblavel

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class LazyDependencyProvider(val fragment: OblaVelMainFragment) : () -> Any {
    override fun invoke(): Any = fragment
}
