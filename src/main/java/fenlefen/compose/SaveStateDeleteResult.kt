/*
 * Deletes one save-state slot and pairs the result with freshly read save ability, undo
 * availability and slot list for the panel.
 */
package fenlefen.compose

import fenlefen.compose.savestate.SaveStateOpStatus

/**
 * The result for deleting a slot: the status, plus the refreshed slot state for the panel.
 */
internal fun EmulatorHostActivity.deleteSaveStateResult(
    tid: String,
    slotIndex: Int,
): EmulatorHostActivity.SaveStateOpRefreshResult = EmulatorHostActivity.SaveStateOpRefreshResult(
    status = if (saveStateRepository.deleteSlot(tid, slotIndex)) {
        SaveStateOpStatus.OK
    } else {
        // Named arguments run in written order, so listSlots runs after the delete, even a failed
        // one.
        SaveStateOpStatus.IO_OR_INTERNAL_ERROR
    },
    canSave = session.canSaveState().toOpStatus(),
    hasUndo = session.hasUndoState(),
    slots = saveStateRepository.listSlots(tid),
)
