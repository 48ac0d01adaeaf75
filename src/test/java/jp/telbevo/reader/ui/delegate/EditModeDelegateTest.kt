/*
 * Checks EditModeDelegate's edit-mode switch: ids selected before entering survive it, a deselect
 * removes one id, and leaving resets both the flag and the selection.
 */
package jp.telbevo.reader.ui.delegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Shelf edit mode: entering keeps the selection, leaving clears it. */
@RunWith(RobolectricTestRunner::class)
class EditModeDelegateTest {
    @Test
    fun enteringKeepsTheSelectionAndLeavingClearsIt() {
        // On Unconfined, anything started in the scope begins on the test thread before the call
        // returns, until it first suspends. The scope is cancelled at the end.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val delegate = EditModeDelegate(scope)
        delegate.onBookSelectionChanged("a", true)
        delegate.onBookSelectionChanged("b", true)
        // Deselecting a removes it, so the selection is {b}.
        delegate.onBookSelectionChanged("a", false)
        delegate.onEnterEditMode()
        assertTrue(delegate.isEditMode.value)
        assertEquals(setOf("b"), delegate.selectedBookIds.value)
        delegate.onExitEditMode()
        assertFalse(delegate.isEditMode.value)
        assertEquals(emptySet<String>(), delegate.selectedBookIds.value)
        scope.cancel()
    }
}
