package unpurchasedsequel

/** An event of the unpurchased-sequels screen. */
sealed interface PageSource {
    /** The bar's leading item was tapped. */
    object ItemClicked : PageSource
}
