/*
 * Runs a slot save end to end: it resolves the target file, asks the session to save, updates the
 * thumbnail only on success, then returns fresh status and slots.
 */
package fenlefen.compose

import fenlefen.compose.savestate.SaveStateOpStatus

/** Saves to the given slot. The thumbnail is only written (or cleared) when
 *  the engine save succeeded. */
internal suspend fun EmulatorHostActivity.saveToSelectedSlotResult(
    tid: String,
    slotIndex: Int,
    webpBytes: ByteArray?,
): EmulatorHostActivity.SaveStateOpRefreshResult {
    val target = saveStateRepository.prepareSaveTarget(tid, slotIndex)
    // A null target skips the engine call and reports INVALID_PATH, so the thumbnail is left
    // untouched.
    val status = if (target == null) {
        SaveStateOpStatus.INVALID_PATH
    } else {
        session.saveState(target.xsavFile.absolutePath).toOpStatus()
    }
    if (status.isOk) {
        if (webpBytes != null) {
            saveStateRepository.writeThumbnailAtomic(tid, slotIndex, webpBytes)
        } else {
            // No new thumbnail: remove any previous one so the slot doesn't
            // show a stale screenshot.
            saveStateRepository.deleteThumbnail(tid, slotIndex)
        }
    }
    // These values are read again after the save, whatever its status, so the sheet sees the
    // current state.
    return EmulatorHostActivity.SaveStateOpRefreshResult(
        status = status,
        canSave = session.canSaveState().toOpStatus(),
        hasUndo = session.hasUndoState(),
        slots = saveStateRepository.listSlots(tid),
    )
}
