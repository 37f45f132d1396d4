/*
 * Converts keymap state to and from JSON for a DataStore, buffering the whole input under a 64 KiB
 * cap before decoding.
 */
package fenlefen.compose.data

import androidx.datastore.core.Serializer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

object KeymapSerializer : Serializer<KeymapDto> {
    /**
     * Unknown keys are skipped when reading; defaults are always written, so stored JSON lists
     * every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override val defaultValue = KeymapDto()

    override suspend fun readFrom(input: InputStream): KeymapDto {
        val buffer = ByteArrayOutputStream()
        val chunk = ByteArray(4096)
        var read: Int
        // Stored keymaps are capped at 64 KiB
        val maxSize = 1 shl 16
        while (input.read(chunk).also { read = it } >= 0) {
            // E.g. 63,488 buffered plus 4,096 read is 67,584, above 65,536, so it throws.
            if (buffer.size() + read > maxSize) {
                throw IllegalArgumentException("Keymap data is too large")
            }
            buffer.write(chunk, 0, read)
        }
        if (buffer.size() == 0) {
            return KeymapDto()
        }

        val raw = buffer.toString(Charsets.UTF_8.name())
        return json.decodeFromString(KeymapDto.serializer(), raw)
    }

    override suspend fun writeTo(t: KeymapDto, output: OutputStream) {
        val raw = json.encodeToString(KeymapDto.serializer(), t)
        // Kotlin's default toByteArray charset is UTF-8, matching the decode side.
        output.write(raw.toByteArray())
    }
}
