package app.dalvotor

/** Hands ViewModelFactoryFunction the fragment whose stores its view models live in. */
class SearchHost(val owner: DalvoTorScreen) : () -> Any {
    override fun invoke(): Any = owner
}
