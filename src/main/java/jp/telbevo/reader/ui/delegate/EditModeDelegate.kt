/*
 * Holds edit-mode state in one MutableStateFlow and exposes two read-only StateFlows derived from
 * it, so callers see the mode flag and the selected IDs separately while every write goes through
 * _state.update. Entering edit mode only sets the flag. Leaving it also clears the selection. The
 * selection can change one ID at a time or be replaced from a list. Both derived flows start
 * eagerly in the injected scope, so they hold current values even with no collectors, and they
 * stop updating once that scope is cancelled.
 */
package jp.telbevo.reader.ui.delegate

import binding.ViewModelBinding
import app.editmode.EditModeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.koin.core.annotation.Factory
import app.display.AppLogger

@Factory
class EditModeDelegate(private val scope: CoroutineScope) : ViewModelBinding {

    // 編集モードと選択済みIDリストの状態を保持する
    private val _state = MutableStateFlow(EditModeState(selectedBookIds = emptySet(), isEditMode = false))

    // 編集モードかどうかを公開するプロパティ
    // 他の状態と組み合わせて複雑な判定をせず、_state から直接参照する
    override val isEditMode: StateFlow<Boolean> = _state
        .map { it.isEditMode }
        .stateIn(scope, SharingStarted.Eagerly, initialValue = false)

    // 選択済みのIDリストを公開する
    val selectedBookIds: StateFlow<Set<String>> = _state
        .map { it.selectedBookIds as Set<String> }
        .stateIn(scope, SharingStarted.Eagerly, initialValue = emptySet())

    // 書籍選択状態の変更
    fun onBookSelectionChanged(contentId: String, isSelected: Boolean) {
        // update may run the lambda again if another writer changed the state in between, so the
        // new set is built from a fresh copy of the current one each time and the shared set is
        // never changed in place.
        _state.update { currentState ->
            val newSelected = currentState.selectedBookIds.toMutableSet().apply {
                // Adding an ID that is already present, or removing one that is absent, leaves the
                // set as it was; selecting "a" twice still gives {"a"}.
                if (isSelected) add(contentId) else remove(contentId)
            }
            currentState.copy(selectedBookIds = newSelected)
        }
    }

    override fun onEnterEditMode() {
        AppLogger.log("Delegate: onEnterEditMode called")
        // 既存のstateを頼りに状態を更新する onEnterEditMode 関数
        // isEditMode を true にする ここだけ
        _state.update { it.copy(isEditMode = true) }
    }

    // 編集モードの終了と状態リセット
    override fun onExitEditMode() {
        AppLogger.log("Delegate: onExitEditMode called")
        // 既存の state を頼りに状態を更新する onExitEditMode 関数
        _state.update { currentState ->
            // 既存の state をコピする
            // `selectedBookIds` を空の Set にリセットする
            // isEditMode を false にする
            currentState.copy(
                isEditMode = false,
                selectedBookIds = emptySet()
            )
        }
    }

    // 呼び出し側から `List<String>` で渡された値を受け取る updateSelectionState を定義して、内部的に `Set` に変換して `selectedBookIds` を更新する
    fun updateSelectionState(selectedBookIdsList: List<String>?) {
        // A null list clears the selection, and duplicate IDs collapse, so ["a","a","b"] becomes
        // {"a","b"}; the edit-mode flag is left unchanged.
        _state.update { currentState ->
            currentState.copy(
                selectedBookIds = selectedBookIdsList?.toSet() ?: emptySet()
            )
        }
    }
}
