/*
 * Keeps MarlinState nodes in an array-backed binary min-heap ordered by compareTo, storing each
 * node's slot in its index field so any node can be removed in place. push and removeAt restore
 * order by sifting, and every move goes through swap, which keeps index in step.
 */
package app.list

import app.protobuf.MarlinState
import app.protobuf.RecommendationType
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Array-backed binary min-heap; every node keeps its own slot index.
public open class NodeHeap {
    /**
     * Stops once the parent is no greater, so equal nodes stay put; from k = 5 the parent is 2,
     * then 0.
     */
    fun siftUp(i: Int): Unit {
        var k: Int = i
        while (k > 0) {
            var parent: Int = (k - 1) shr 1
            if (items!!.get(parent)!!.compareTo(
                    items!!.get(k)!!
                ) <= 0
            ) break
            this.swap(k, parent)
            k = parent
        }
    }

    fun removeAt(i: Int): MarlinState {
        val q: Array<MarlinState?> =
            items!!
        // The heap must be nonempty and i below the old size. Example: with size 5, removeAt(1)
        // makes last 4, swaps slots 1 and 4, re-sorts slot 1, and returns the node now in slot 4
        // with index -1.
        sizeUpdater.set(this, sizeUpdater.get(this) - 1)
        val last: Int = sizeUpdater.get(this)
        if (i < last) {
            this.swap(i, last)
            var j: Int = i
            var parent: Int = (j - 1) shr 1
            if (j > 0 && q.get(j)!!.compareTo(q.get(parent)!!) < 0) {
                this.swap(j, parent)
                this.siftUp(parent)
            } else while (true) {
                var left: Int = 2 * j + 1
                if (left >= last) break
                var min: Int = left
                var right: Int = left + 1
                if (right < last && q.get(right)!!.compareTo(q.get(left)!!) < 0) min =
                    right
                if (q.get(j)!!.compareTo(q.get(min)!!) <= 0) break
                this.swap(j, min)
                j = min
            }
        }
        val result: MarlinState = q.get(last)!!
        result.setHeap(null)
        result.index = -1
        q[last] = null
        return result
    }

    fun push(node: MarlinState) {
        node.setHeap(this as RecommendationType)
        var q: Array<MarlinState?>? =
            items
        val size: Int = sizeUpdater.get(this)
        if (q == null) {
            q = arrayOfNulls<MarlinState>(4)
            this.items = q
        } else if (size >= q.size) {
            // A full array doubles, for example from 4 slots to 8; the first push allocates 4.
            q = q.copyOf(size * 2)
            this.items = q
        }
        sizeUpdater.set(this, size + 1)
        q[size] = node
        node.index = size
        this.siftUp(size)
    }

    fun swap(i: Int, j: Int) {
        val other: MarlinState =
            items!!.get(j)!!
        val iNode: MarlinState = items!!.get(i)!!
        items!!.set(i, other)
        items!!.set(j, iNode)
        other.index = i
        iNode.index = j
    }

    /**
     * Read and written only through sizeUpdater, whose field-name string must match this name.
     */
    @Volatile
    private var `_size$volatile`: Int = 0

    @JvmField
    public var items: Array<MarlinState?>? = null

    public companion object {
        @JvmField
        public val sizeUpdater: AtomicIntegerFieldUpdater<NodeHeap> =
            AtomicIntegerFieldUpdater.newUpdater(
                NodeHeap::class.java,
                "_size\$volatile"
            )
    }
}
