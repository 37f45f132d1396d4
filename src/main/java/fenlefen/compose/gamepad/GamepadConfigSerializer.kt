/*
 * DataStore serializer that stores GamepadConfigDto as UTF-8 JSON, capping reads at 1 MiB and
 * stamping version 2 on every write.
 */
package fenlefen.compose.gamepad

import androidx.datastore.core.Serializer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json

object GamepadConfigSerializer : Serializer<GamepadConfigDto> {
    /**
     * Version 0 marks the fallback used when nothing is stored, unlike written data, which always
     * carries version 2.
     */
    override val defaultValue: GamepadConfigDto = GamepadConfigDto(version = 0)
    private val json = Json {
        // Unknown JSON keys are skipped instead of failing the decode.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override suspend fun readFrom(input: InputStream): GamepadConfigDto {
        val maxBytes = 1024 * 1024
        val bytes = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            val nextSize = bytes.size() + n
            // Checked before each chunk is appended, so input over 1,048,576 bytes throws
            // IllegalArgumentException.
            require(nextSize <= maxBytes) { "Gamepad layout is too large" }
            bytes.write(buffer, 0, n)
        }
        // A file that exists but is empty reads as nothing stored.
        if (bytes.size() == 0) return defaultValue
        val raw = bytes.toString(Charsets.UTF_8.name())
        return json.decodeFromString(GamepadConfigDto.serializer(), raw)
    }

    override suspend fun writeTo(t: GamepadConfigDto, output: OutputStream) {
        // Overrides whatever version t carries.
        val bytes = json.encodeToString(GamepadConfigDto.serializer(), t.copy(version = 2)).toByteArray(Charsets.UTF_8)
        output.write(bytes)
    }
}
