/*
 * Builds one snapshot for the save-states sheet by reading the title id, quicksave status, undo
 * state and slot list in that order.
 */
package fenlefen.compose

import fenlefen.compose.savestate.SaveStateRepository

/** Gathers the save-states sheet's refresh values. */
internal suspend fun EmulatorHostActivity.saveStatesSnapshot(): EmulatorHostActivity.SaveStatesRefreshSnapshot {
    val tid = SaveStateRepository.normalizeTitleId(activeTitleState.value ?: session.activeTitleId())
    val status = session.canSaveState().toOpStatus()
    val undoAvailable = session.hasUndoState()
    // A null title id gives an empty slot list.
    val slots = if (tid != null) saveStateRepository.listSlots(tid) else emptyList()
    return EmulatorHostActivity.SaveStatesRefreshSnapshot(tid, status, undoAvailable, slots)
}
