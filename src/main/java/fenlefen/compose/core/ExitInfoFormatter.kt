/*
 * Turns process-exit records and crash traces into bounded, redacted plain text for reports.
 * formatRecords renders each ExitRecord as a header line, followed by optional description, native
 * trace and ANR trace blocks. formatTombstoneSummary and formatAnrTraceSummary produce standalone
 * trace text. Trace text is redacted line by line through LogRedactor before truncateUtf8 caps its
 * UTF-8 size, so the cap measures redacted output. Times use UTC and numbers use Locale.ROOT, so
 * output is the same whatever the device settings, and no state is kept between calls.
 */
package fenlefen.compose.core

import java.io.IOException
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

import fenlefen.compose.sessions.Tombstones

/**
 * Pure formatting helpers for Android's [android.app.ApplicationExitInfo] records.
 *
 * These helpers are deterministic and do not require Android APIs.
 */
object ExitInfoFormatter {

    /**
     * Counts UTF-16 chars, not bytes. It is applied before redaction, so the redacted description
     * can end up longer or shorter than this.
     */
    private const val MAX_DESCRIPTION_CHARS = 512

    /**
     * Abstract representation of [android.app.ApplicationExitInfo].
     */
    data class ExitRecord(
        val reasonCode: Int,
        val processName: String,
        val pid: Int,
        val timestampMs: Long,
        val status: Int = 0,
        val pssKiB: Long = 0L,
        val rssKiB: Long = 0L,
        val importance: Int = 0,
        /**
         * Raw exit description when the OS provides one.
         *
         * This is redacted and truncated before use in reports.
         */
        val description: String? = null,
        /**
         * Native crash trace summary, or null.
         */
        val nativeTraceSummary: String? = null,
        /**
         * ANR trace summary, or null.
         */
        val anrTraceSummary: String? = null,
    )

    /**
     * Default for formatRecords; any smaller requested value below 1 is raised to 1.
     */
    const val DEFAULT_MAX_RECORDS = 8

    /**
     * Codes without a branch, including REASON_UNKNOWN (0), REASON_OTHER (13) and any unknown
     * value, all fall through to "OTHER"; the numeric code is printed next to the name, so it is
     * still visible.
     */
    fun reasonName(reasonCode: Int): String =
        when (reasonCode) {
            REASON_EXIT_SELF -> "EXIT_SELF"
            REASON_SIGNALED -> "SIGNALED"
            REASON_LOW_MEMORY -> "LOW_MEMORY"
            REASON_CRASH -> "CRASH"
            REASON_CRASH_NATIVE -> "CRASH_NATIVE"
            REASON_ANR -> "ANR"
            REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
            REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
            REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
            REASON_USER_REQUESTED -> "USER_REQUESTED"
            REASON_USER_STOPPED -> "USER_STOPPED"
            REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
            REASON_FREEZER -> "FREEZER"
            REASON_PACKAGE_STATE_CHANGE -> "PACKAGE_STATE_CHANGE"
            REASON_PACKAGE_UPDATED -> "PACKAGE_UPDATED"
            else -> "OTHER"
        }

    /**
     * Formats [timestampMs] as an ISO-8601 UTC instant (stable across locales/time zones).
     */
    fun formatTimestampUtc(timestampMs: Long): String =
        DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(timestampMs.coerceAtLeast(0)))

    /**
     * Negative sizes clamp to zero. For example, 1536 KiB gives 1.5 and prints "1.5 MiB".
     * Locale.ROOT keeps the decimal point a dot.
     */
    fun formatMiB(kib: Long): String {
        val mib = kib.coerceAtLeast(0) / 1024.0
        return "%.1f MiB".format(Locale.ROOT, mib)
    }

    /**
     * Matches "at 0x" followed by any number of hex digits, case-insensitively, so short fault
     * addresses are caught too.
     */
    private val FAULT_ADDR_REGEX = Regex("(?i)\\bat\\s+0x[0-9a-f]+")
    /**
     * Needs at least 8 hex digits, so small values such as 0x1f are left as they are.
     */
    private val HEX_ADDR_REGEX = Regex("(?i)\\b0x[0-9a-f]{8,}\\b")

    fun redactFaultAddress(signal: String): String = signal.replace(FAULT_ADDR_REGEX, "at [addr]")

    /**
     * The fault pattern runs first, so "at 0xdead" becomes "at [addr]" even though it is too short
     * for the general 8-digit rule.
     */
    fun redactHexAddresses(text: String): String {
        val withoutFault = redactFaultAddress(text)
        return withoutFault.replace(HEX_ADDR_REGEX, "[addr]")
    }

    /**
     * lineSequence splits on \n, \r\n and \r, so the output always uses \n between lines.
     */
    @Throws(IOException::class)
    fun redactMultiline(text: String): String =
        text.lineSequence().joinToString(separator = "\n") { LogRedactor.redact(it) }

    /**
     * Truncates [text] so its UTF-8 encoding is at most [maxBytes].
     *
     * When truncated, the result ends with a truncation marker.
     */
    fun truncateUtf8(
        text: String,
        maxBytes: Int = MAX_TRACE_BYTES,
    ): String {
        // A zero or negative budget yields an empty string rather than a marker.
        if (maxBytes <= 0) return ""
        val bytes = text.toByteArray(Charsets.UTF_8)
        if (bytes.size <= maxBytes) return text

        val marker = "\n[trace truncated]\n"
        val markerBytes = marker.toByteArray(Charsets.UTF_8)
        // The 19-byte marker does not fit with any content, so only its leading bytes are
        // returned. For example, maxBytes 10 gives "\n[trace tr". The marker is ASCII, so no
        // character is split.
        if (maxBytes <= markerBytes.size) {
            return marker.toByteArray(Charsets.UTF_8).take(maxBytes).toByteArray().toString(Charsets.UTF_8)
        }

        // Here bytes.size > maxBytes > budget, so bytes[budget] is in range. The loop steps back
        // over UTF-8 continuation bytes (10xxxxxx) so the cut never splits a character. For
        // example, if a 3-byte character starts at index 4 and budget is 5, end becomes 4.
        val budget = maxBytes - markerBytes.size
        var end = budget
        while (end > 0 && (bytes[end].toInt() and 0xC0) == 0x80) {
            end--
        }

        val head = String(bytes, 0, end, Charsets.UTF_8)
        // The cut moves back to the last complete line. If there is no newline, or it sits at
        // index 0, the head is kept as decoded.
        val lastNewline = head.lastIndexOf('\n')
        val trimmedHead = if (lastNewline > 0) head.substring(0, lastNewline) else head
        return trimmedHead + marker
    }

    /**
     * Formats [records] into a stable text section.
     */
    @Throws(IOException::class)
    fun formatRecords(
        records: List<ExitRecord>,
        maxRecords: Int = DEFAULT_MAX_RECORDS,
        maxTraceBytes: Int = MAX_TRACE_BYTES,
    ): String {
        // Takes at most maxRecords items from the front of the list; an empty list returns "".
        val clipped = records.take(maxRecords.coerceAtLeast(1))
        if (clipped.isEmpty()) return ""

        val sb = StringBuilder()
        clipped.forEachIndexed { index, record ->
            val name = reasonName(record.reasonCode)
            // Only the process name is redacted on the header line; the numeric fields are printed
            // as they are.
            val processName = record.processName.ifBlank { "<unknown>" }
            sb.append("[#$index] ")
                .append(formatTimestampUtc(record.timestampMs))
                .append(" reason=").append(name).append("(").append(record.reasonCode).append(")")
                .append(" process=").append(LogRedactor.redact(processName))
                .append(" pid=").append(record.pid)
                .append(" status=").append(record.status)
                .append(" importance=").append(record.importance)
                .append(" pss=").append(formatMiB(record.pssKiB))
                .append(" rss=").append(formatMiB(record.rssKiB))
                .append('\n')

            // The description is flattened to one line, trimmed, capped at MAX_DESCRIPTION_CHARS
            // and then redacted; a description that is empty after trimming produces no line.
            record.description?.let { raw ->
                val cleaned =
                    raw
                        .replace('\r', ' ')
                        .replace('\n', ' ')
                        .trim()
                if (cleaned.isNotEmpty()) {
                    val redacted = LogRedactor.redact(cleaned.take(MAX_DESCRIPTION_CHARS))
                    sb.append("  description: ").append(redacted).append('\n')
                }
            }

            // Trailing whitespace is trimmed first. After truncation, every line is indented four
            // spaces; the marker's trailing newline produces a final indented empty line.
            record.nativeTraceSummary?.takeIf { it.isNotBlank() }?.let { summary ->
                val redacted = truncateUtf8(redactMultiline(summary.trimEnd()), maxTraceBytes)
                sb.append("  native_trace:").append('\n')
                redacted.lineSequence().forEach { line -> sb.append("    ").append(line).append('\n') }
            }

            // Has its own maxTraceBytes budget, separate from the native trace, so one record can
            // carry up to twice that amount of trace text.
            record.anrTraceSummary?.takeIf { it.isNotBlank() }?.let { summary ->
                val redacted = truncateUtf8(redactMultiline(summary.trimEnd()), maxTraceBytes)
                sb.append("  anr_trace:").append('\n')
                redacted.lineSequence().forEach { line -> sb.append("    ").append(line).append('\n') }
            }
        }
        return sb.toString()
    }

    /**
     * Formats raw tombstone bytes into a stable, bounded, redacted summary suitable for
     * triage reports.
     *
     * - [abi] (e.g. `arm64-v8a`) is included when non-blank.
     * - Returns null if [tombstoneBytes] is empty or cannot be parsed.
     */
    @Throws(IOException::class)
    fun formatTombstoneSummary(
        tombstoneBytes: ByteArray,
        abi: String? = null,
        maxFrames: Int = MAX_TOMBSTONE_FRAMES,
        maxBytes: Int = MAX_TRACE_BYTES,
    ): String? {
        // Empty input returns null without calling the parser.
        if (tombstoneBytes.isEmpty()) return null
        // The frame cap is clamped to 1..32. For example, 0 becomes 1 and 100 becomes 32.
        val frameCap = maxFrames.coerceIn(1, 32)
        val backtrace = Tombstones.parse(tombstoneBytes, frameCap) ?: return null

        val sb = StringBuilder()
        abi?.trim()?.takeIf { it.isNotEmpty() }?.let { token ->
            sb.append("abi: ").append(token).append('\n')
        }
        backtrace.thread?.let { sb.append("thread: ").append(it).append('\n') }
        // Signal, cause and abort text get hex-address redaction here; all lines, thread and
        // frames included, also pass through redactMultiline at the end.
        backtrace.signal?.let { sb.append("signal: ").append(redactHexAddresses(it)).append('\n') }
        backtrace.cause?.let { sb.append("cause: ").append(redactHexAddresses(it)).append('\n') }
        backtrace.abortMessage?.let { sb.append("abort: ").append(redactHexAddresses(it)).append('\n') }

        if (backtrace.frames.isNotEmpty()) {
            sb.append("backtrace:").append('\n')
            backtrace.frames.forEach { frame ->
                sb.append("  ").append(frame).append('\n')
            }
        }

        // If the parse gave no abi or fields, the text is empty and null is returned. Otherwise
        // the whole summary is redacted and then byte-capped.
        val raw = sb.toString().trimEnd()
        if (raw.isEmpty()) return null
        return truncateUtf8(redactMultiline(raw), maxBytes)
    }

    /**
     * Normalizes, redacts and clamps an ANR trace summary.
     *
     * Returns null if [rawTrace] is blank.
     */
    @Throws(IOException::class)
    fun formatAnrTraceSummary(
        rawTrace: String,
        maxBytes: Int = MAX_TRACE_BYTES,
    ): String? {
        // Only trailing whitespace is removed, so leading indentation of the first line is kept.
        val trimmed = rawTrace.trimEnd()
        if (trimmed.isBlank()) return null
        return truncateUtf8(redactMultiline(trimmed), maxBytes)
    }

    const val MAX_TOMBSTONE_FRAMES: Int = 24
    /**
     * Default UTF-8 byte cap for each trace block and summary (64 KiB).
     */
    const val MAX_TRACE_BYTES: Int = 65536

    // Reason codes mirror android.app.ApplicationExitInfo.REASON_*.
    const val REASON_UNKNOWN: Int = 0
    const val REASON_EXIT_SELF: Int = 1
    const val REASON_SIGNALED: Int = 2
    const val REASON_LOW_MEMORY: Int = 3
    const val REASON_CRASH: Int = 4
    const val REASON_CRASH_NATIVE: Int = 5
    const val REASON_ANR: Int = 6
    const val REASON_INITIALIZATION_FAILURE: Int = 7
    const val REASON_PERMISSION_CHANGE: Int = 8
    const val REASON_EXCESSIVE_RESOURCE_USAGE: Int = 9
    const val REASON_USER_REQUESTED: Int = 10
    const val REASON_USER_STOPPED: Int = 11
    const val REASON_DEPENDENCY_DIED: Int = 12
    /**
     * Has no branch in reasonName, but it still maps to "OTHER" through the else case.
     */
    const val REASON_OTHER: Int = 13
    const val REASON_FREEZER: Int = 14
    const val REASON_PACKAGE_STATE_CHANGE: Int = 15
    const val REASON_PACKAGE_UPDATED: Int = 16
}
