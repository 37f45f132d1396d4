/*
 * The patch files of one title as the patches page and the game page show them: each file with
 * its entries, a catalog update waiting for the user's choice, and enabled entries that write the
 * same address.
 */
package fenlefen.compose.patches

/** One `[[patch]]` of a file; [index] is its place among the file's patches. */
data class PatchEntry(
    val name: String,
    val desc: String?,
    val author: String?,
    val isEnabled: Boolean,
    val index: Int,
    val addresses: List<Long>,
)

/** One patch file of a title; [mine] marks a file the user added, not a catalog copy. */
data class PatchFile(
    val fileName: String,
    val titleId: String,
    val titleName: String,
    val hashes: List<String>,
    val entries: List<PatchEntry>,
    val mine: Boolean,
) {
    /** The part of the file name after "<TITLEID> - ", else the title name. */
    val variantLabel: String
        get() = fileName.removeSuffix(PatchStore.SUFFIX)
            .let { if (it.startsWith(titleId, ignoreCase = true)) it.substring(titleId.length) else it }
            .trim().removePrefix("-").trim()
            .ifEmpty { titleName.ifEmpty { titleId } }
}

/** The catalog holds a newer copy of [fileName] than the one the user changed. */
data class PatchUpdate(val fileName: String, val entries: Int)

/** Two enabled entries that write the same [address]. */
data class PatchConflict(val first: String, val second: String, val address: Long)
