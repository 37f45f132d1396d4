/*
 * A title the library knew or the user played that no scan finds now, with where it was last and
 * why it is gone.
 */
package fenlefen.compose.data

data class MissingTitle(
    val titleId: String,
    val name: String,
    /** The folder (or, for a played title, the file) it was last seen at. */
    val lastPath: String,
    val reason: Reason,
) {
    enum class Reason {
        /** Its folder is still scanned, but the game file is gone. */
        FILE_GONE,

        /** Its folder sits under a library folder that can't be read now (card removed, access lost). */
        FOLDER_AWAY,

        /** It lies outside every library folder. */
        OUTSIDE,
    }
}
