/*
 * Reads the text of a native crash tombstone (as debuggerd writes it) down to what a report needs:
 * the crashing thread, the signal, the cause, the abort message and the first frames of the
 * crashing thread's backtrace.
 */
package fenlefen.compose.sessions

object Tombstones {
    /** What [parse] found; any part may be missing. */
    data class Backtrace(
        val thread: String?,
        val signal: String?,
        val cause: String?,
        val abortMessage: String?,
        val frames: List<String>,
    )

    // pid: 1234, tid: 1250, name: GPU Thread  >>> fenlefen.compose:emu <<<
    private val THREAD = Regex("""^pid:\s*\d+,\s*tid:\s*(\d+),\s*name:\s*(.*?)\s*(>>>.*)?$""")

    // signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x10
    private val SIGNAL = Regex("""^signal\s+(\d+)\s*(?:\((\w+)\))?(?:,\s*code\s+-?\d+\s*(?:\((\w+)\))?)?(?:,\s*fault addr\s+(\S+))?""")
    private val CAUSE = Regex("""^Cause:\s*(.+)$""")
    private val ABORT = Regex("""^Abort message:\s*'?(.*?)'?$""")

    // #00 pc 000000000004e8e4  /apex/com.android.runtime/lib64/bionic/libc.so (abort+164) (BuildId: ab12)
    private val FRAME = Regex("""^#(\d+)\s+pc\s+([0-9a-fA-F]+)\s+(\S+)(?:\s+\((?!BuildId:)(.+?)\))?""")

    /**
     * Parses tombstone [bytes] as UTF-8 text. Only the first backtrace (the crashing thread) is
     * read, and at most [frameCap] of its frames, each as "#NN pc <offset> <library> (<symbol>)"
     * with the library's folder and build id left out. Null when nothing was recognised.
     */
    fun parse(bytes: ByteArray, frameCap: Int): Backtrace? {
        var thread: String? = null
        var signal: String? = null
        var cause: String? = null
        var abort: String? = null
        val frames = mutableListOf<String>()
        var inBacktrace = false
        var backtraceDone = false
        for (raw in bytes.toString(Charsets.UTF_8).lineSequence()) {
            val line = raw.trim()
            if (inBacktrace) {
                val f = FRAME.find(line)
                if (f != null) {
                    if (frames.size < frameCap) frames += frame(f)
                    continue
                }
                // The first line that is not a frame ends the crashing thread's backtrace.
                inBacktrace = false
                backtraceDone = true
            }
            when {
                thread == null && THREAD.matches(line) -> THREAD.find(line)?.let { m ->
                    val name = m.groupValues[2].ifBlank { null }
                    thread = if (name != null) "$name (tid ${m.groupValues[1]})" else "tid ${m.groupValues[1]}"
                }
                signal == null && SIGNAL.containsMatchIn(line) -> SIGNAL.find(line)?.let { m ->
                    signal = buildString {
                        append(m.groupValues[2].ifBlank { "signal ${m.groupValues[1]}" })
                        m.groupValues[3].takeIf { it.isNotBlank() }?.let { append(" (").append(it).append(')') }
                        m.groupValues[4].takeIf { it.startsWith("0x") }?.let { append(" at ").append(it) }
                    }
                }
                cause == null && CAUSE.matches(line) -> cause = CAUSE.find(line)?.groupValues?.get(1)
                abort == null && ABORT.matches(line) -> abort = ABORT.find(line)?.groupValues?.get(1)
                !backtraceDone && line == "backtrace:" -> inBacktrace = true
            }
        }
        if (thread == null && signal == null && cause == null && abort == null && frames.isEmpty()) return null
        return Backtrace(thread, signal, cause, abort, frames)
    }

    private fun frame(m: MatchResult): String {
        val (num, pc, path, symbol) = m.destructured
        val lib = path.substringAfterLast('/')
        val offset = pc.trimStart('0').ifEmpty { "0" }
        return buildString {
            append('#').append(num).append(" pc ").append(offset).append(' ').append(lib)
            if (symbol.isNotBlank()) append(" (").append(symbol).append(')')
        }
    }
}
