/*
 * The JNI side of Emulator: each call goes straight into libfenlefen.so.
 */
package fenlefen.compose.core

import android.content.Context
import fenlefen.compose.Emulator
import java.io.File

/**
 * Binds Emulator to native code: each override is external, so a call passes its arguments across
 * JNI and returns the native result unchanged, with no Kotlin checks in between.
 */
internal class NativeEmulator : Emulator {
    override external fun create_profile(contentRoot: String, gamertag: String, language: Int, country: Int): String?

    override external fun delete_content(root: String, titleId: String, contentType: Int, pkgDir: String): Int

    override external fun install_content(srcPath: String, root: String): Int

    override external fun list_content(root: String, titleId: String, contentType: Int): Array<String>?

    override external fun list_disc_content(path: String): Array<String>?

    override external fun setup_context(context: Context)

    override external fun vulkan_extensions(): Array<String>?

    override external fun write(source: File, target: File, onProgress: (Int) -> Unit): Int

    /**
     * Not part of Emulator, so callers must hold a NativeEmulator rather than the interface to
     * reach it.
     */
    external fun gpuDeviceName(): String?
}
