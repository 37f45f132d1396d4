/*
 * Converts control options between DataStore bytes and JSON. readFrom buffers the whole stream
 * under a size cap, treats an empty file as the defaults and decodes the rest, while writeTo
 * encodes every field, defaults included.
 */
package fenlefen.compose.gamepad

import androidx.datastore.core.Serializer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json

/**
 * JSON serializer for [ControlOptionsDto], used by DataStore. Unknown keys are
 * ignored and every field has a default, so an empty file reads as the defaults.
 */
internal object ControlOptionsSerializer : Serializer<ControlOptionsDto> {
    override val defaultValue: ControlOptionsDto = ControlOptionsDto()

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override suspend fun readFrom(input: InputStream): ControlOptionsDto {
        val bytes = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var read: Int
        while (input.read(buffer).also { read = it } >= 0) {
            // The check runs before each chunk is appended, so a file of exactly 64 KiB is read
            // and one more byte fails with IllegalArgumentException.
            require(bytes.size() + read <= MAX_SIZE) { "Control options are too large" }
            bytes.write(buffer, 0, read)
        }
        if (bytes.size() == 0) return ControlOptionsDto()
        return json.decodeFromString(ControlOptionsDto.serializer(), bytes.toString("UTF-8"))
    }

    override suspend fun writeTo(
        t: ControlOptionsDto,
        output: OutputStream,
    ) {
        // Kotlin's toByteArray defaults to UTF-8, which matches the charset readFrom decodes with.
        output.write(json.encodeToString(ControlOptionsDto.serializer(), t).toByteArray())
    }

    // An options file larger than this is rejected rather than read into memory.
    private const val MAX_SIZE = 64 * 1024
}
