/*
 * The covers the user picked for titles, one JPEG per title id in the store's folder.
 */
package fenlefen.compose.data

import android.graphics.Bitmap
import java.io.File
import java.io.IOException
import java.util.Locale

class CoverStore(private val dir: File) {

    /** The user's cover for the title [key] (see [normalize]), or null when there is none. */
    fun custom(key: String): File? = fileOf(key).takeIf { it.isFile }

    fun hasCustom(key: String): Boolean = custom(key) != null

    /** Stores [image] as the cover of [key], replacing any earlier one; throws when it can't be written. */
    fun setCustom(key: String, image: Bitmap) {
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
        val tmp = File(dir, "$key.jpg.tmp")
        val written = tmp.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        if (!written) {
            tmp.delete()
            throw IOException("Cannot encode the cover of $key")
        }
        val target = fileOf(key)
        if (!tmp.renameTo(target)) {
            tmp.delete()
            throw IOException("Cannot save the cover of $key")
        }
    }

    /** Drops the user's cover of [key], so the game's own icon shows again. */
    fun removeCustom(key: String): Boolean = fileOf(key).delete()

    private fun fileOf(key: String) = File(dir, "$key.jpg")

    companion object {
        private const val QUALITY = 90
        private val TITLE_ID = Regex("[0-9A-F]{8}")

        /** The cover key of a title id: its eight hex digits in upper case; null for anything else. */
        fun normalize(titleId: String?): String? =
            titleId?.trim()?.uppercase(Locale.US)?.removePrefix("0X")?.takeIf { TITLE_ID.matches(it) }
    }
}
