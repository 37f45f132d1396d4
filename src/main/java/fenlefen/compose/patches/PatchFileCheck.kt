/*
 * Reads and checks a patch file, the TOML the core loads per title: a header with title_name,
 * title_id (8 hex digits) and hash (one string or a list), then [[patch]] tables with name, desc,
 * author and is_enabled, each holding one or more writes ([[patch.be32]] and the other widths)
 * with an address and a value. Only the part of TOML these files use is read; anything else, or a
 * missing required key, throws IllegalArgumentException naming the line.
 */
package fenlefen.compose.patches

import java.util.Locale

/**
 * Reading happens in two passes: a scan of the lines fills plain maps (the header, one per
 * [[patch]], one per write), and then those maps are checked key by key and turned into a Spec.
 */
object PatchFileCheck {

    /**
     * [titleId] is always upper case, and [hashes] is empty when the header has no hash key.
     */
    class Spec(
        val titleName: String,
        val titleId: String,
        val hashes: List<String>,
        val patches: List<Patch>,
    )

    /**
     * [isEnabled] is false when the key is absent. [addresses] holds one entry per write, in file
     * order, with duplicates kept.
     */
    class Patch(
        val name: String,
        val desc: String?,
        val author: String?,
        val isEnabled: Boolean,
        /** The guest addresses the patch writes. */
        val addresses: List<Long>,
    )

    /**
     * These are only checked as table names after `patch.`; the value inside a write is not
     * checked against its type.
     */
    private val WRITE_TYPES = setOf("be8", "be16", "be32", "be64", "f32", "f64", "string", "u16string", "array")
    /**
     * Group 1 is empty for a plain [[patch]] and otherwise names the write type, and spaces are
     * allowed around the parts: "[[ patch . be32 ]]" gives "be32". Single-bracket tables and other
     * names do not match.
     */
    private val TABLE = Regex("""^\[\[\s*patch(?:\s*\.\s*([A-Za-z0-9_]+))?\s*]]$""")
    /**
     * Only bare keys are accepted, so quoted or dotted keys fail as a bad key.
     */
    private val KEY = Regex("[A-Za-z0-9_-]+")
    /**
     * Group 2 (a fraction) and group 3 (an exponent) are what make scalar() return a Double
     * instead of a Long.
     */
    private val NUMBER = Regex("""[+-]?(0[xX][0-9A-Fa-f_]+|[0-9_]+(\.[0-9_]+)?([eE][+-]?[0-9]+)?)""")
    private val TITLE_ID = Regex("[0-9A-Fa-f]{8}")

    fun read(text: String): Spec {
        val header = LinkedHashMap<String, Any>()
        val patches = mutableListOf<LinkedHashMap<String, Any>>()
        val writes = mutableListOf<MutableList<LinkedHashMap<String, Any>>>()
        /**
         * Keys go to the header until the first table line, and after that to whichever table map
         * was opened last.
         */
        var target = header
        val lines = text.removePrefix("\uFEFF").replace("\r\n", "\n").split('\n')
        var i = 0
        while (i < lines.size) {
            // This is taken before any continuation lines are read, so an error in a multi-line
            // array names the line where its key stands.
            val lineNo = i + 1
            val line = stripComment(lines[i++]).trim()
            if (line.isEmpty()) continue
            if (line.startsWith("[")) {
                val m = TABLE.matchEntire(line) ?: fail(lineNo, "unsupported table $line")
                val type = m.groupValues[1]
                target = LinkedHashMap()
                // patches and writes always grow together, so writes[n] holds the writes of
                // patches[n].
                if (type.isEmpty()) {
                    patches += target
                    writes += mutableListOf<LinkedHashMap<String, Any>>()
                } else {
                    if (type !in WRITE_TYPES) fail(lineNo, "unknown write type $type")
                    // writes is empty only before the first [[patch]], so writes.last() is always
                    // the write list of the latest patch.
                    if (writes.isEmpty()) fail(lineNo, "[[patch.$type]] before any [[patch]]")
                    writes.last() += target
                }
                continue
            }
            val eq = line.indexOf('=')
            // This catches both a line with no '=' and a line that starts with '='. A later '='
            // belongs to the value.
            if (eq <= 0) fail(lineNo, "expected key = value")
            val key = line.substring(0, eq).trim()
            if (!KEY.matches(key)) fail(lineNo, "bad key $key")
            var raw = line.substring(eq + 1).trim()
            // An array may go on over several lines.
            while (raw.startsWith("[") && !closed(raw) && i < lines.size) {
                raw += " " + stripComment(lines[i++]).trim()
            }
            // Each table starts a new map, so the same key may appear again in the next patch or
            // write.
            if (key in target) fail(lineNo, "duplicate key $key")
            target[key] = Value(raw, lineNo).parseAll()
        }

        /**
         * A bare number such as 12345678 parses as a Long and fails here, so the id must be a
         * string: "abcd1234" becomes "ABCD1234".
         */
        val titleId = (header["title_id"] as? String)?.trim()
            ?.takeIf { TITLE_ID.matches(it) }?.uppercase(Locale.US)
            ?: throw IllegalArgumentException("title_id must be 8 hex digits")
        /**
         * A missing title_name becomes "", but a title_name that is not a string throws.
         */
        val titleName = header["title_name"]?.let { it as? String ?: throw IllegalArgumentException("title_name must be a string") }.orEmpty()
        /**
         * A single string becomes a one-element list. In a list, every element must be a string.
         */
        val hashes = when (val h = header["hash"]) {
            null -> emptyList()
            is String -> listOf(h)
            is List<*> -> h.map { it as? String ?: throw IllegalArgumentException("hash must hold strings") }
            else -> throw IllegalArgumentException("hash must be a string or a list")
        }
        /**
         * n counts from zero, so the messages add one.
         */
        val specPatches = patches.mapIndexed { n, p ->
            val name = p["name"] as? String ?: throw IllegalArgumentException("patch ${n + 1} has no name")
            val enabled = p["is_enabled"]?.let { it as? Boolean ?: throw IllegalArgumentException("$name: is_enabled must be true or false") } ?: false
            val w = writes[n]
            if (w.isEmpty()) throw IllegalArgumentException("$name writes nothing")
            // Only the presence of value is checked. The address must be a Long, which means a hex
            // or decimal integer, so a string or a float address throws.
            val addresses = w.map { write ->
                if ("value" !in write) throw IllegalArgumentException("$name: a write has no value")
                write["address"] as? Long ?: throw IllegalArgumentException("$name: a write has no address")
            }
            Patch(name, p["desc"] as? String, p["author"] as? String, enabled, addresses)
        }
        return Spec(titleName, titleId, hashes, specPatches)
    }

    /**
     * Returning Nothing lets fail() stand on the right of ?: and end any branch.
     */
    private fun fail(line: Int, what: String): Nothing = throw IllegalArgumentException("line $line: $what")

    /** The line without a trailing comment; a `#` inside a string stays. */
    private fun stripComment(line: String): String {
        // For `a = "x#y" # c` this returns `a = "x#y" `. Escapes are skipped only inside double
        // quotes, because single-quoted strings are literal.
        var quote: Char? = null
        var k = 0
        while (k < line.length) {
            val c = line[k]
            when {
                // Skipping the escaped character keeps \" from closing the string.
                quote == '"' && c == '\\' -> k++
                quote != null && c == quote -> quote = null
                quote == null && (c == '"' || c == '\'') -> quote = c
                quote == null && c == '#' -> return line.substring(0, k)
            }
            k++
        }
        return line
    }

    /** True when every `[` outside strings has its `]`. */
    private fun closed(raw: String): Boolean {
        // Because the test is depth <= 0, a stray extra `]` also counts as closed, and the value
        // parser then rejects it.
        var depth = 0
        var quote: Char? = null
        var k = 0
        while (k < raw.length) {
            val c = raw[k]
            when {
                quote == '"' && c == '\\' -> k++
                quote != null && c == quote -> quote = null
                quote == null && (c == '"' || c == '\'') -> quote = c
                quote == null && c == '[' -> depth++
                quote == null && c == ']' -> depth--
            }
            k++
        }
        return depth <= 0
    }

    /** One value: a string, a boolean, a number (hex gives a Long) or an array of values. */
    private class Value(private val s: String, private val line: Int) {
        /**
         * p is the read position in s, and it is shared by every step of the parse.
         */
        private var p = 0

        fun parseAll(): Any {
            val v = value()
            skipSpace()
            // `1 2` fails here, after the 1 has been read.
            if (p != s.length) fail(line, "unexpected text after the value")
            return v
        }

        private fun skipSpace() {
            while (p < s.length && s[p].isWhitespace()) p++
        }

        private fun value(): Any {
            skipSpace()
            if (p >= s.length) fail(line, "missing value")
            return when (s[p]) {
                '"' -> basicString()
                '\'' -> {
                    // Literal strings take no escapes: everything up to the next single quote is
                    // the string.
                    val end = s.indexOf('\'', p + 1)
                    if (end < 0) fail(line, "unterminated string")
                    s.substring(p + 1, end).also { p = end + 1 }
                }
                '[' -> array()
                else -> scalar()
            }
        }

        /**
         * The p++ skips the opening quote. A backslash at the very end breaks out of the loop and
         * reports an unterminated string.
         */
        private fun basicString(): String {
            val out = StringBuilder()
            p++
            while (p < s.length) {
                val c = s[p++]
                when (c) {
                    '"' -> return out.toString()
                    '\\' -> {
                        if (p >= s.length) break
                        when (val e = s[p++]) {
                            'n' -> out.append('\n')
                            't' -> out.append('\t')
                            'r' -> out.append('\r')
                            '"', '\\' -> out.append(e)
                            'u' -> {
                                if (p + 4 > s.length) fail(line, "bad escape")
                                // This takes exactly four hex digits as a single UTF-16 unit.
                                out.append(s.substring(p, p + 4).toInt(16).toChar())
                                p += 4
                            }
                            else -> fail(line, "bad escape \\$e")
                        }
                    }
                    else -> out.append(c)
                }
            }
            fail(line, "unterminated string")
        }

        /**
         * A trailing comma is accepted: in `[1, 2,]` the comma is consumed and the next pass sees
         * `]`. Elements of different types may be mixed.
         */
        private fun array(): List<Any> {
            val out = mutableListOf<Any>()
            p++
            while (true) {
                skipSpace()
                if (p >= s.length) fail(line, "unterminated array")
                if (s[p] == ']') { p++; return out }
                out += value()
                skipSpace()
                if (p < s.length && s[p] == ',') p++
                else if (p < s.length && s[p] != ']') fail(line, "expected , or ]")
            }
        }

        private fun scalar(): Any {
            val rest = s.substring(p)
            when {
                // This is a prefix match, so "trueish" takes true and parseAll then rejects "ish".
                rest.startsWith("true") -> { p += 4; return true }
                rest.startsWith("false") -> { p += 5; return false }
            }
            // matchAt anchors the match at p, so the number must start right there.
            val m = NUMBER.matchAt(s, p) ?: fail(line, "bad value ${rest.take(20)}")
            p = m.range.last + 1
            val t = m.value.replace("_", "")
            val negative = t.startsWith("-")
            val body = t.trimStart('+', '-')
            return when {
                // The hex digits are read unsigned and then taken as a Long, and the sign is
                // applied afterwards: 0x8200_0000 gives 2181038080.
                body.startsWith("0x") || body.startsWith("0X") ->
                    body.substring(2).toULong(16).toLong().let { if (negative) -it else it }
                // "1.5e3" gives 1500.0, while "1_000" gives the Long 1000.
                m.groups[2] != null || m.groups[3] != null -> t.toDouble()
                else -> t.toLong()
            }
        }
    }
}
