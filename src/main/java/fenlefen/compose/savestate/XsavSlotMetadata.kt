/*
 * What a save-state file's header tells about it: the title it was saved from and when.
 */
package fenlefen.compose.savestate

/** Header data of one `.xsav` file; a null field was not in the header. */
data class XsavSlotMetadata(
    val titleId: String?,
    /** Saved time in unix seconds. */
    val savedTimestampUnix: Long?,
)
