/*
 * The emulator core as the app sees it: content and profile calls that go straight to the native
 * library, plus the requests the guest raises while a game runs (disc swap, message box, text
 * entry). EmulatorRuntime picks the implementation: the JNI one when the native library loads,
 * the stand-in otherwise.
 */
package fenlefen.compose

import android.content.Context
import fenlefen.compose.ui.compress.ZarWriter

/** Its [ZarWriter.write] writes a ZAR image from a disc image. */
interface Emulator : ZarWriter {

    /** Creates a profile under [contentRoot]; returns its XUID as 16 hex digits, or null on failure. */
    fun create_profile(contentRoot: String, gamertag: String, language: Int, country: Int): String?

    /** Deletes the content package folder [pkgDir] of [titleId]/[contentType]; returns an NTSTATUS. */
    fun delete_content(root: String, titleId: String, contentType: Int, pkgDir: String): Int

    /** Installs the package file, or the disc image's content, at [srcPath] into the content [root]; returns an NTSTATUS. */
    fun install_content(srcPath: String, root: String): Int

    /** Package folder names installed for [titleId]/[contentType] (2 = DLC, 0xB0000 = title update); null on error. */
    fun list_content(root: String, titleId: String, contentType: Int): Array<String>?

    /** The content packages on the disc image at [path], as "TITLEID/TYPE/file name"; null on error. */
    fun list_disc_content(path: String): Array<String>?

    /** Hands the core the app context (asset manager, native library dir, files dir). */
    fun setup_context(context: Context)

    /** The Vulkan device extensions of the core's GPU; null when it cannot tell. */
    fun vulkan_extensions(): Array<String>?

    /** The guest asks for another disc. [discNumber] ≤ 0 means the disc is not known. */
    class DiscSwapRequest(
        val id: Long,
        val discLabels: Array<String>?,
        val discPaths: Array<String>?,
        val discNumber: Int,
        val message: String?,
        val isError: Boolean,
    )

    /** The guest shows a dialog and waits for the index of the button picked. */
    class MessageBoxRequest(
        val id: Long,
        val title: String?,
        val text: String?,
        val buttons: Array<String>?,
    )

    /** The guest asks the user to type a text. */
    class KeyboardRequest(
        val id: Long,
        val title: String?,
        val description: String?,
        val defaultText: String?,
        val maxLength: Int,
    )
}
