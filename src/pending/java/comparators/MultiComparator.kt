/*
 * Implements several unrelated orderings behind one Comparator, chosen by kind. Each branch casts
 * both arguments to the type it expects, so an argument of the wrong type throws
 * ClassCastException.
 */
package comparators

import K1.P_2
import android.view.View
import androidx.viewpager.widget.c_2
import app.labels.LabeledItem
import app.listing.ListPosition
import app.ranking.Ranked
import app.route.PageRoute
import app.sorting.SortEntry
import java.util.Locale

class MultiComparator(val kind: Int) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(left: Any?, right: Any?): Int = when (kind) {
        // Uses the natural order of left, which must implement Comparable.
        0 -> (left as Comparable<Any?>).compareTo(right)
        // 長い順
        1 -> (right as PageRoute).path().length.compareTo((left as PageRoute).path().length)
        // Labels are lowercased with Locale.ROOT, so case is ignored in the same way under every
        // device locale.
        2 -> compareValues(
            (left as LabeledItem).label.lowercase(Locale.ROOT),
            (right as LabeledItem).label.lowercase(Locale.ROOT)
        )
        3 -> (left as c_2).b - (right as c_2).b
        4 -> compareValues((left as SortEntry).key, (right as SortEntry).key)
        // Shorter arrays sort first; sizes are never negative, so the difference cannot overflow.
        5 -> (left as ByteArray).size - (right as ByteArray).size
        // rank の大きい順
        6 -> {
            val leftRanked = left as Ranked
            val rightRanked = right as Ranked
            // Example: ranks 5 and 3 return -1, placing the rank-5 item ahead.
            if (leftRanked.rank() > rightRanked.rank()) {
                -1
            } else if (leftRanked.rank() < rightRanked.rank()) {
                1
            } else {
                0
            }
        }
        7 -> (left as ListPosition).position - (right as ListPosition).position
        8 -> (left as View).top - (right as View).top
        // 手前にある View から順に並べる
        else -> {
            // This branch runs for every kind outside 0 to 8, negative values included.
            val leftZ = P_2.g(left as View)
            val rightZ = P_2.g(right as View)
            if (leftZ > rightZ) {
                -1
            } else if (leftZ < rightZ) {
                1
            } else {
                0
            }
        }
    }
}
