/*
 * One game of the library: a disc image or an unpacked game folder, with what its header told
 * about it.
 */
package fenlefen.compose.data

import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
data class Game(
    val name: String,
    /** Absolute path of the image, or of the folder game's default.xex. */
    val launchUri: String,
    val format: GameFormat,
    /** Eight hex digits from the game's header; null when it could not be read. */
    val titleId: String? = null,
    val mediaId: String? = null,
    val discNumber: Int = 1,
    val discCount: Int = 1,
) {
    /** Tells each file apart, discs of one title included. */
    val stableId: String get() = launchUri

    /** The title the game is, so all its discs share details and collections; its path when unknown. */
    val identityKey: String get() = titleId?.uppercase(Locale.US) ?: launchUri

    val isMultiDisc: Boolean get() = discCount > 1
}
