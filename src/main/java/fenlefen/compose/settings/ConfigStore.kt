/*
 * The emulator's TOML config files: one global file, and one file per title in perGameConfigDir
 * named <TITLEID>.config.toml holding only that title's own values. The core writes the same files
 * in the flat form "[Section]" then "name = value", with comments, so a handle edits lines in
 * place and keeps every line it does not touch. Saving writes a temp file and renames it.
 */
package fenlefen.compose.settings

import java.io.File
import java.io.IOException
import java.util.Locale

class ConfigStore(private val root: File) {
    /** The global config the core reads at every boot. */
    val globalConfigFile: File get() = File(root, GLOBAL_FILE)

    /** Folder of the per-title files. */
    val perGameConfigDir: File get() = File(root, GAME_DIR)

    fun gameConfigFile(titleId: String): File =
        File(perGameConfigDir, "${titleId.uppercase(Locale.ROOT)}.config.toml")

    fun openGlobalConfig(): Handle = Handle(globalConfigFile)

    fun openGameConfig(titleId: String): Handle = Handle(gameConfigFile(titleId))

    /**
     * One open file. Reads happen at open; edits stay in memory until [close] writes them. A
     * missing file reads as empty and is created on the first save that has something to write.
     */
    class Handle internal constructor(private val file: File) {
        private val lines: MutableList<String> =
            if (file.isFile) file.readText(Charsets.UTF_8).lines().toMutableList() else mutableListOf()
        private var dirty = false

        init {
            // A trailing newline leaves one empty last element, which the save puts back.
            if (lines.lastOrNull() == "") lines.removeAt(lines.lastIndex)
        }

        /** The raw value of section.name: strings unquoted, other values as written; null when absent. */
        fun getString(section: String, name: String): String? =
            find(section, name)?.let { parseValue(lines[it].substring(valueStart(lines[it]))).first }

        /** Every option of the file, keyed "Section|name". */
        fun values(): Map<String, String> {
            val out = LinkedHashMap<String, String>()
            var section = ""
            for (line in lines) {
                val t = line.trim()
                val header = sectionOf(t)
                if (header != null) {
                    section = header
                    continue
                }
                val name = keyOf(t) ?: continue
                out["$section|$name"] = parseValue(line.substring(valueStart(line))).first
            }
            return out
        }

        /** Sets section.name to [raw], keeping the line's comment if it had one. */
        fun setString(section: String, name: String, raw: String) {
            val text = "$name = ${literal(section, name, raw)}"
            val at = find(section, name)
            if (at != null) {
                val old = lines[at]
                val rest = parseValue(old.substring(valueStart(old))).second
                val updated = text + rest
                if (updated != old) {
                    lines[at] = updated
                    dirty = true
                }
                return
            }
            val header = lines.indexOfFirst { sectionOf(it.trim()) == section }
            if (header < 0) {
                if (lines.isNotEmpty() && lines.last().isNotBlank()) lines += ""
                lines += "[$section]"
                lines += text
            } else {
                // After the section's last option line, before any blank lines that end it.
                var end = header + 1
                while (end < lines.size && sectionOf(lines[end].trim()) == null) end++
                while (end > header + 1 && lines[end - 1].isBlank()) end--
                lines.add(end, text)
            }
            dirty = true
        }

        fun remove(section: String, name: String) {
            val at = find(section, name) ?: return
            lines.removeAt(at)
            dirty = true
        }

        /** Writes the edits, if any, then closes. */
        @Throws(IOException::class)
        fun close() {
            if (!dirty) return
            writeAtomic(file, lines.joinToString("\n", postfix = "\n"))
            dirty = false
        }

        /** Closes without writing. */
        fun closeDiscard() {
            dirty = false
        }

        private fun find(section: String, name: String): Int? {
            var current = ""
            for ((i, line) in lines.withIndex()) {
                val t = line.trim()
                val header = sectionOf(t)
                if (header != null) {
                    current = header
                } else if (current == section && keyOf(t) == name) {
                    return i
                }
            }
            return null
        }
    }

    companion object {
        const val GLOBAL_FILE = "config.toml"
        const val GAME_DIR = "config"

        private val BARE = Regex("""true|false|[+-]?\d+(\.\d+)?([eE][+-]?\d+)?""")

        private fun sectionOf(t: String): String? =
            if (t.startsWith("[") && !t.startsWith("[[")) t.substringAfter('[').substringBefore(']').trim() else null

        private fun keyOf(t: String): String? {
            if (t.isEmpty() || t.startsWith("#")) return null
            val eq = t.indexOf('=')
            if (eq <= 0) return null
            return t.substring(0, eq).trim().removeSurrounding("\"")
        }

        private fun valueStart(line: String): Int {
            var i = line.indexOf('=') + 1
            while (i < line.length && line[i] == ' ') i++
            return i
        }

        /** The value at the start of [s], unquoted, and whatever follows it on the line (spaces and comment). */
        private fun parseValue(s: String): Pair<String, String> {
            if (s.startsWith("\"")) {
                val out = StringBuilder()
                var i = 1
                while (i < s.length && s[i] != '"') {
                    if (s[i] == '\\' && i + 1 < s.length) {
                        i++
                        out.append(
                            when (s[i]) {
                                'n' -> '\n'
                                't' -> '\t'
                                'r' -> '\r'
                                else -> s[i]
                            },
                        )
                    } else {
                        out.append(s[i])
                    }
                    i++
                }
                return out.toString() to s.substring((i + 1).coerceAtMost(s.length))
            }
            if (s.startsWith("'")) {
                val end = s.indexOf('\'', 1).let { if (it < 0) s.length else it }
                return s.substring(1, end) to s.substring((end + 1).coerceAtMost(s.length))
            }
            val hash = s.indexOf('#')
            val value = if (hash < 0) s else s.substring(0, hash)
            val trimmed = value.trimEnd()
            return trimmed to s.substring(trimmed.length)
        }

        /** How [raw] is written for section.name: quoted for text options, bare for flags and numbers. */
        internal fun literal(section: String, name: String, raw: String): String {
            val quoted = when (val s = SettingsSchema.byKey["$section|$name"]) {
                null -> !BARE.matches(raw)
                is Setting.ListChoice -> s.options.any { !BARE.matches(it.value) } || !BARE.matches(raw)
                else -> s.isText || !BARE.matches(raw)
            }
            if (!quoted) return raw
            val escaped = raw.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t")
            return "\"$escaped\""
        }

        internal fun writeAtomic(target: File, text: String) {
            val parent = target.absoluteFile.parentFile
            if (!parent.isDirectory && !parent.mkdirs()) throw IOException("Cannot create ${parent.path}")
            val tmp = File(parent, ".${target.name}.tmp")
            tmp.writeText(text, Charsets.UTF_8)
            if (!tmp.renameTo(target)) {
                tmp.delete()
                throw IOException("Cannot write ${target.path}")
            }
        }
    }
}
