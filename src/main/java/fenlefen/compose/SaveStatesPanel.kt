/*
 * Builds the in-game save-states overlay from the activity's current panel state. Its callbacks
 * either replace that state with an updated copy or call the activity's save, load, undo, delete
 * and close methods.
 */
package fenlefen.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import fenlefen.compose.ui.ingame.SaveStatesOverlay

/**
 * The save-states panel, wired to the activity's [saveStatesState] and save-state actions.
 * Each callback is remembered per activity instance.
 */
@Composable
internal fun EmulatorHostActivity.SaveStatesPanel() {
    val state = saveStatesState.value
    // Each callback is keyed on the activity, so it keeps its identity across recompositions. It
    // reads saveStatesState when called, not the state captured above.
    val onSelectSlot = remember(this) { { slot: Int -> saveStatesState.value = saveStatesState.value.selectSlot(slot) } }
    val onSaveSelected = remember(this) { SaveToSelectedSlotAction(this) }
    val onLoadSelected = remember(this) { LoadSelectedSlotAction(this) }
    val onUndo = remember(this) { UndoLastSaveStateLoadAction(this) }
    val onDeleteSelected =
        remember(this) {
            { saveStatesState.value = saveStatesState.value.askDeleteSelected() }
        }
    val onCancelDelete = remember(this) { { saveStatesState.value = saveStatesState.value.cancelDelete() } }
    val onConfirmDelete = remember(this) { ConfirmDeleteSaveStateAction(this) }
    // Closing from the panel passes resume = false to closeSaveStates.
    val onClose = remember(this) { { closeSaveStates(resume = false) } }
    // Stores the column count the overlay reports.
    val onColumnsChange = remember(this) { { value: Int -> saveStatesColumns = value } }
    SaveStatesOverlay(
        state = state,
        onSelectSlot = onSelectSlot,
        onSaveSelected = onSaveSelected,
        onLoadSelected = onLoadSelected,
        onUndo = onUndo,
        onDeleteSelected = onDeleteSelected,
        onCancelDelete = onCancelDelete,
        onConfirmDelete = onConfirmDelete,
        onClose = onClose,
        onColumnsChange = onColumnsChange,
    )
}
