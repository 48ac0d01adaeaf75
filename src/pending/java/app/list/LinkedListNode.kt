/*
 * Base node for a concurrently updated doubly linked list, whose next and prev links are read and
 * swapped through field updaters. A next of null or RemovedMarker reads as null, and remove then
 * returns at once. remove skips removed nodes in both directions, links the nearest live
 * neighbours to each other, and retries while a chosen neighbour is removed.
 */
package app.list

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** 並行に更新される双方向リンクリストのノードの基底クラス。 */
abstract class LinkedListNode(prevHead: ListHead?) {
    /**
     * The updaters find the volatile fields by their string names, so renaming those fields makes
     * class initialisation fail.
     */
    companion object {
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<LinkedListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, Any::class.java, "_next\$volatile")

        @JvmField
        val prevUpdater: AtomicReferenceFieldUpdater<LinkedListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, Any::class.java, "_prev\$volatile")
    }

    @Suppress("PropertyName")
    @Volatile private var `_next$volatile`: Any? = null

    @Suppress("PropertyName")
    @Volatile private var `_prev$volatile`: Any? = prevHead

    fun clearPrev() {
        prevUpdater.set(this, null)
    }

    fun getNext(): LinkedListNode? {
        val next = nextUpdater.get(this)
        // 終端マーカーなら null を返す
        if (next === RemovedMarker) return null
        return next as LinkedListNode?
    }

    abstract fun isRemoved(): Boolean

    fun remove() {
        if (getNext() == null) return
        while (true) {
            // 削除されていない直前のノードを探す
            var prev = prevUpdater.get(this) as LinkedListNode?
            while (prev != null && prev.isRemoved()) prev = prevUpdater.get(prev) as LinkedListNode?
            // 削除されていない直後のノードを探す（末尾のノードは削除済みでも残す）
            var next = getNext()!!
            // When the end is reached, break keeps the last node as next, even if it is removed.
            while (next.isRemoved()) next = next.getNext() ?: break
            // 直後のノードの prev を更新する（null のままなら変更しない）
            while (true) {
                val current = prevUpdater.get(next)
                // This loop keeps a null prev null and otherwise writes prev.
                if (prevUpdater.compareAndSet(next, current, if (current == null) null else prev)) break
            }
            if (prev != null) nextUpdater.set(prev, next)
            // Retry if next is removed but still has a successor, or if prev was removed
            // meanwhile.
            if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) continue
            return
        }
    }
}
