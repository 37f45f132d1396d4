/*
 * Describes one save-state slot as found on disk: the state file and thumbnail with their sizes
 * and modification times, parsed metadata, and header and title check results, from which it
 * derives a display timestamp and a loadable flag.
 */
package fenlefen.compose.savestate

import java.io.File

/**
 * A single discovered save-state slot.
 *
 * [corruptHeader] and [titleMismatch] both make the slot non-loadable; they are
 * folded into [loadable] together with [exists].
 */
data class SaveStateSlot(
    val index: Int,
    val isQuickSlot: Boolean,
    val xsavFile: File,
    val thumbnailFile: File,
    val exists: Boolean,
    val fileSizeBytes: Long,
    val fileLastModifiedMs: Long,
    val hasThumbnail: Boolean,
    val thumbnailLastModifiedMs: Long,
    val metadata: XsavSlotMetadata?,
    val corruptHeader: Boolean,
    val titleMismatch: Boolean,
) {
    /** Embedded saved time (unix seconds) in milliseconds when positive, else the file mtime. */
    val effectiveTimestampMs: Long
        get() {
            // A null metadata, a missing time or a value of zero or less falls back to the file
            // mtime; for example, 1200 seconds becomes 1200000 ms.
            val unix = metadata?.savedTimestampUnix?.takeIf { it > 0 }
            return if (unix != null) unix * 1000L else fileLastModifiedMs
        }

    /**
     * Whether this slot can be loaded: it must be present, its header must have
     * parsed, and its TitleID must match the current game.
     */
    val loadable: Boolean
        get() = exists && !corruptHeader && !titleMismatch
}
