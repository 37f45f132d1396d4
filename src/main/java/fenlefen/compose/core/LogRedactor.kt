/*
 * Masks what could identify the user in a log line before it leaves the device: user storage
 * paths (the file name is kept), e-mail, MAC and IPv4 addresses, and XUIDs (16 hex digits, offline
 * ones starting E0, online ones 0009).
 */
package fenlefen.compose.core

object LogRedactor {
    private val USER_PATH = Regex("""(/storage/emulated/\d+|/storage/[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}|/sdcard|/mnt/media_rw/[^/\s]+)(/[^\s"',;)\]]*)?""")
    private val EMAIL = Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""")
    private val MAC = Regex("""\b[0-9A-Fa-f]{2}(?::[0-9A-Fa-f]{2}){5}\b""")
    private val IPV4 = Regex("""\b(?:\d{1,3}\.){3}\d{1,3}\b""")
    private val XUID = Regex("""\b(?:0x)?(?:[Ee]0[0-9A-Fa-f]{14}|0009[0-9A-Fa-f]{12})\b""")

    fun redact(line: String): String {
        var out = USER_PATH.replace(line) { m ->
            val name = m.groupValues[2].trimEnd('/').substringAfterLast('/', "")
            if (name.isEmpty()) "<user-storage>" else "<user-storage>/…/$name"
        }
        out = EMAIL.replace(out, "<email>")
        out = MAC.replace(out, "<mac>")
        out = IPV4.replace(out, "<ip>")
        out = XUID.replace(out, "<xuid>")
        return out
    }
}
