/*
 * Each invoke returns the same ShelfSelectFragment given at construction, typed as Any for the
 * factory.
 */
package shelfselect

import jp.telbevo.reader.shelf.ShelfSelectFragment

/** Hands the detail-config ViewModelFactory the shelf select screen whose stores its view models live in. */
class ShelfSelectInitValue(val handlerReference: ShelfSelectFragment) : () -> Any {
    override fun invoke(): Any = handlerReference
}
