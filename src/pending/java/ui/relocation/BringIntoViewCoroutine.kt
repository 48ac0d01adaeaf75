package ui.relocation

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import app.closure.RequestEntry
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun bringIntoView(
  node: BringIntoViewResponderNode,
  layoutCoordinates: LayoutCoordinates,
  rectProvider: () -> Rect?
): Unit {
  val responder = node.responder
  fun localRect(): Rect? = localRect(node, layoutCoordinates, rectProvider)
  val target = localRect() ?: return // No-op if the target is detached.

  // Nothing to do when the responder already reports this rect as satisfied.
  if (responder.isSatisfied(target)) return

  // The caller stays suspended until the continuation stored in the request is resumed or
  // cancelled.
  suspendCancellableCoroutine { continuation ->
    val request = RequestEntry(::localRect, continuation)

    val queue = responder.queue
    val requests = queue.requests

    val target = localRect() ?: run {
      // If our target isn't attached, no-op.
      continuation.resume(Unit)
      return@suspendCancellableCoroutine
    }

    // Cancelling the caller removes its entry from the queue.
    continuation.invokeOnCancellation { queue.requests.remove(request) }

    val oldSize = requests.size

    run insert@{
      // Scans from the newest entry backwards, so the new request lands after the latest one whose
      // bounds contain it.
      for (i in oldSize - 1 downTo 0) {
        val old = requests[i]
        val oldTarget = old.localRect()

        if (oldTarget == null) {
          // If one of our previous requests isn't attached, ignore it.
          continue
        }
        // intersect returns the overlap, so equality with one rect means it lies inside the other:
        // target (10,10,20,20) within old (0,0,50,50) intersects to the target itself.
        when (target.intersect(oldTarget)) {
          target -> {
            // The new bounds lie within the old bounds: queue this request right after it.
            requests.add(i + 1, request)
            return@insert
          }

          oldTarget -> {
            // The old bounds lie within the new bounds: keep looking.
          }

          else -> {
            val e = CancellationException(
              "bringIntoView call interrupted by a newer, non-overlapping call"
            )
            // Runs only while i is the last index.
            for (index in requests.size - 1..i) {
              requests[i].continuation.cancel(e)
            }
          }
        }
      }

      // No earlier request contains this one, so it goes to the front.
      requests.add(0, request)
    }

    // Schedules an update only when none is in progress.
    if (!responder.isUpdating) responder.scheduleUpdate(0L)
  }
}
