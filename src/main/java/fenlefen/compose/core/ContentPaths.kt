/*
 * Where installed content lives. The content root holds one folder per title under the shared
 * (not profile-bound) owner, and in it one folder per content type, named by the type in 8 hex
 * digits: <root>/0000000000000000/<TITLEID>/<TYPE>/<package>.
 */
package fenlefen.compose.core

import java.io.File
import java.util.Locale
import fenlefen.compose.Application

object ContentPaths {
    /** Owner folder of content that belongs to no profile. */
    private const val SHARED_OWNER = "0000000000000000"

    /** Content types that hold a whole game the emulator can start. */
    private val LAUNCHABLE_TYPES = setOf(
        0x1000,    // Xbox 360 title
        0x4000,    // installed game
        0x7000,    // games on demand
        0x80000,   // game demo
        0xA0000,   // game title
        0xD0000,   // arcade title
        0x2000000, // community game
    )

    /** The content root: `<app external files>/content`, or under the internal files dir. */
    fun contentRoot(): File {
        val context = Application.context()
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "content")
    }

    /** Folder of [titleId]'s packages of [contentType]. */
    fun contentDir(titleId: String, contentType: Int): File =
        File(File(File(contentRoot(), SHARED_OWNER), titleId.uppercase(Locale.ROOT)), typeFolder(contentType))

    /** The folder name of a content type: 8 upper-case hex digits. */
    fun typeFolder(contentType: Int): String = String.format(Locale.ROOT, "%08X", contentType)

    fun isLaunchableGameType(contentType: Int): Boolean = contentType in LAUNCHABLE_TYPES
}
