/*
 * Waits for the first press, consumes it, and passes its position to callback at once; it then
 * consumes the matching release in the Main pass, or nothing if the gesture was cancelled.
 */
package app.util.timer

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.delayedAction(callback: (offset: Offset) -> Unit){
    val timer = awaitFirstDown()
    timer.consume()
    val offset = timer.position
    callback(offset)
    waitForUpOrCancellation(PointerEventPass.Main)?.consume()
}
