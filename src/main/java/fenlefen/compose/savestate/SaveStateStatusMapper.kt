/*
 * Turns a native save-state status into a string resource ID. errorMessageRes gives each status
 * one fixed resource. messageRes also takes the operation kind, so OK gets a save, load or undo
 * message and every other status defers to errorMessageRes.
 */
package fenlefen.compose.savestate

import fenlefen.compose.R

/**
 * Maps the native save-state status code to a user-facing, localized message
 * string resource.
 *
 * Returns a string-resource ID (Int) so the caller resolves it via
 * [android.content.res.Resources.getString] and thus gets the user's locale.
 */
object SaveStateStatusMapper {
    fun errorMessageRes(status: SaveStateOpStatus): Int =
        when (status) {
            SaveStateOpStatus.OK -> R.string.savestate_ok_undone
            SaveStateOpStatus.NOT_READY -> R.string.savestate_err_not_ready
            SaveStateOpStatus.INVALID_PATH -> R.string.savestate_err_invalid_path
            SaveStateOpStatus.UNSUPPORTED_RESOLUTION_SCALE -> R.string.savestate_err_res_scale
            SaveStateOpStatus.TITLE_MISMATCH -> R.string.savestate_err_title_mismatch
            SaveStateOpStatus.CORRUPT_OR_TRUNCATED -> R.string.savestate_err_corrupt
            SaveStateOpStatus.UNRELOCATABLE_COLD_START -> R.string.savestate_err_unrelocatable
            SaveStateOpStatus.AUDIO_PAUSE_TIMEOUT -> R.string.savestate_err_audio_timeout
            SaveStateOpStatus.IO_OR_INTERNAL_ERROR -> R.string.savestate_err_io
        }

    /** Message for a status in the context of the operation that produced it. */
    fun messageRes(
        status: SaveStateOpStatus,
        opKind: SaveStateOpKind,
    ): Int =
        when (status) {
            // Only OK depends on the operation; for example, OK with LOAD gives
            // savestate_ok_loaded, while TITLE_MISMATCH gives the title-mismatch error for any
            // kind.
            SaveStateOpStatus.OK ->
                when (opKind) {
                    SaveStateOpKind.SAVE -> R.string.savestate_ok_saved
                    SaveStateOpKind.LOAD -> R.string.savestate_ok_loaded
                    SaveStateOpKind.UNDO -> R.string.savestate_ok_undone
                }
            else -> errorMessageRes(status)
        }
}
