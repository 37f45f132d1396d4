/*
 * The slot list is read from saveStateRepository for the given tid, while the other fields come
 * from the session.
 */
package fenlefen.compose

// Undoes the last restore and reports the resulting status, availability, undo state and slots.
internal fun EmulatorHostActivity.undoSaveStateResult(tid: String): EmulatorHostActivity.SaveStateOpRefreshResult {
    // The undo runs first so that availability, undo state and slots describe the state after it.
    val status = session.undoRestore().toOpStatus()
    return EmulatorHostActivity.SaveStateOpRefreshResult(
        status = status,
        canSave = session.canSaveState().toOpStatus(),
        hasUndo = session.hasUndoState(),
        slots = saveStateRepository.listSlots(tid),
    )
}
