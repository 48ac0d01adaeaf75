package lanretro

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class FragmentProvider(val owner: LanreTroFragment) : () -> Any {
    override fun invoke(): Any = owner
}
