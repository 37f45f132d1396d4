package fenlefen.compose.savestate

import java.io.File

/** Resolved paths for one slot. */
data class SlotFiles(
    val slotIndex: Int,
    val titleDir: File,
    val xsavFile: File,
    val thumbnailFile: File,
    val xsavTempFile: File,
    val thumbnailTempFile: File
)
