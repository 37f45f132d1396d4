/*
 * The launch token: a random value kept in `launch.token` of a folder, made on first use, which
 * the host passes to the core so a launch can be told from a stale restart.
 */
package fenlefen.compose.core

import java.io.File
import java.security.SecureRandom

object LaunchToken {
    private const val FILE_NAME = "launch.token"

    /** The token of [dir], written there first when it has none. */
    @Synchronized
    fun get(dir: File): String {
        val file = File(dir, FILE_NAME)
        file.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.length == 32 }?.let { return it }
        val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val token = bytes.joinToString("") { "%02x".format(it) }
        dir.mkdirs()
        file.writeText(token)
        return token
    }
}
