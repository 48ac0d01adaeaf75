/*
 * Each invoke returns the same fragment reference given at construction, typed as Any for the
 * factory.
 */
package sequel

import unpurchasedsequel.UnPurchasedSequelSeeMoreFragment

/** Hands the detail-config ViewModelFactory the sequel see-more screen whose stores its view models live in. */
class SequelSeeMoreInitValue(val handlerReference: UnPurchasedSequelSeeMoreFragment) : () -> Any {
    override fun invoke(): Any = handlerReference
}
