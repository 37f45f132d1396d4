/*
 * Keeps a short rolling history of emulator stats samples and turns it into a JSON capture file
 * when a controller chord calls for one. Periodic samples go to record, which trims them by age
 * and by count. snapshot copies the buffer under the same lock, so a capture sees a consistent
 * list. ChordDetector takes guest key events and poll ticks, and returns true at most once per
 * qualifying hold. At that point a snapshot list can be passed to writeSnapshot, which rotates old
 * files, picks a filename and renders the content through formatJson.
 */
package fenlefen.compose.core

import java.io.File

/**
 * Rolling recorder and exporter for the emulator stats leading up to a hitch.
 *
 * Two pieces:
 *   - [record] appends each periodic stats sample to a bounded ring buffer,
 *     dropping samples older than [windowMs] and keeping at most [maxSamples].
 *   - [ChordDetector] watches guest controller keys; when Back (8) and
 *     Start (9) are both held for the hold threshold, it reports that a
 *     capture should be taken. The hold is re-evaluated on every event and
 *     on [ChordDetector.poll], not just on transitions.
 *
 * Files are saved as `glitch_<titleId>_<timestamp>.json`; older captures
 * are swept at write time so the directory stays bounded.
 */
class GlitchRecorder(
    private val windowMs: Long = 6_000,
    private val maxSamples: Int = 64,
) {
    /**
     * One stats reading. elapsedMs is the clock record trims against, and formatJson treats
     * audioConcealedBlocks as a running total, subtracting the first value from the last.
     */
    data class Sample(
        val elapsedMs: Long,
        val guestFps: Double,
        val frameMs: Double,
        val presentCount: Long,
        val audioConcealedBlocks: Long,
        val pipelinesCompiled: Long,
        val thermalStatus: Int,
        val zeroFgActive: Boolean,
    )

    /**
     * Oldest sample is at the front and newest at the back; trimming from the front removes
     * exactly the stale samples only when elapsedMs never decreases between calls.
     */
    private val ring = ArrayDeque<Sample>(maxSamples)

    @Synchronized
    fun record(sample: Sample) {
        /**
         * With windowMs 6000 and a new sample at 10000, floor is 4000: a sample at 3999 is dropped
         * and one at 4000 is kept.
         */
        val floor = sample.elapsedMs - windowMs
        while (ring.isNotEmpty() && ring.first().elapsedMs < floor) ring.removeFirst()
        /**
         * The count cap runs after the age trim, and the check is >= so that size stays at or
         * below maxSamples once the new sample is added.
         */
        while (ring.size >= maxSamples) ring.removeFirst()
        ring.addLast(sample)
    }

    /**
     * Returns a copy, so later record calls cannot change a list that formatJson is still reading.
     */
    @Synchronized
    fun snapshot(): List<Sample> = ring.toList()

    /**
     * Feed guest key presses into [onGuestKey]. Returns true if a fresh
     * capture should be triggered now (the chord has been held for at least
     * [HOLD_THRESHOLD_MS] and the cooldown has elapsed).
     */
    class ChordDetector(
        private val holdThresholdMs: Long = HOLD_THRESHOLD_MS,
        private val cooldownMs: Long = COOLDOWN_MS,
    ) {
        private var backDown = false
        private var startDown = false
        // -1 means no hold is in progress.
        private var chordStartedAtMs = -1L
        // Allows only one trigger per continuous hold.
        private var firedForCurrentHold = false
        // MIN_VALUE means never fired. reset leaves this value alone, so the cooldown also applies
        // across separate holds.
        private var lastFiredAtMs = Long.MIN_VALUE

        @Synchronized
        fun onGuestKey(gameKey: Int, pressed: Boolean, nowMs: Long): Boolean {
            // Other key codes return before any state changes, so they neither start nor break a
            // chord.
            when (gameKey) {
                KC_BACK -> backDown = pressed
                KC_START -> startDown = pressed
                else -> return false
            }
            if (backDown && startDown) {
                // The start time is set only on the first event where both keys are down, so a
                // repeated press event for a held key does not restart the timer.
                if (chordStartedAtMs < 0) {
                    chordStartedAtMs = nowMs
                    firedForCurrentHold = false
                }
                return checkHeld(nowMs)
            } else {
                // one of them released — chord's broken, reset.
                chordStartedAtMs = -1
                // Clearing this flag lets the next full hold fire again, subject to the cooldown.
                firedForCurrentHold = false
                return false
            }
        }

        /** Poll between guest-key callbacks so a held chord still
         *  fires even when no new key events arrive. */
        @Synchronized
        fun poll(nowMs: Long): Boolean {
            // poll never starts a hold; it only checks a hold that onGuestKey already stamped.
            if (!backDown || !startDown) return false
            return checkHeld(nowMs)
        }

        @Synchronized
        fun reset() {
            backDown = false
            startDown = false
            chordStartedAtMs = -1
            firedForCurrentHold = false
        }

        private fun checkHeld(nowMs: Long): Boolean {
            if (firedForCurrentHold || chordStartedAtMs < 0) return false
            // Example: both keys down at 1000; at 2100 the hold is 1100 ms, under 1200, so false;
            // at 2200 the hold is 1200, so it can fire.
            if (nowMs - chordStartedAtMs < holdThresholdMs) return false
            // After firing at 2200, a new hold cannot fire before 7200, whatever its length.
            if (lastFiredAtMs != Long.MIN_VALUE && nowMs - lastFiredAtMs < cooldownMs) return false
            firedForCurrentHold = true
            lastFiredAtMs = nowMs
            return true
        }
    }

    companion object {
        // Guest controller key codes for Back and Start.
        const val KC_BACK = 8
        const val KC_START = 9

        const val HOLD_THRESHOLD_MS = 1_200L
        const val COOLDOWN_MS = 5_000L

        /** Render a list of samples as JSON. */
        fun formatJson(
            titleId: String?,
            gameName: String?,
            gpuLabel: String?,
            capturedAtEpochMs: Long,
            samples: List<Sample>,
        ): String {
            // Null becomes an empty string, and newlines become spaces so each value stays on one
            // line.
            fun esc(s: String?): String =
                (s ?: "")
                    .replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", " ")

            // An empty list reports 0.0 for both values.
            val minFps = samples.minOfOrNull { it.guestFps } ?: 0.0
            val maxFrameMs = samples.maxOfOrNull { it.frameMs } ?: 0.0
            // First 10 and last 14 give 4. If the counter drops between first and last, the result
            // is clamped to 0. With fewer than two samples it is 0.
            val audioConcealedDelta = if (samples.size >= 2) {
                (samples.last().audioConcealedBlocks - samples.first().audioConcealedBlocks)
                    .coerceAtLeast(0)
            } else 0L
            val sb = StringBuilder()
            sb.appendLine("{")
            sb.appendLine("  \"format\": \"fenlefen-glitch-snapshot\",")
            sb.appendLine("  \"version\": 1,")
            sb.appendLine("  \"capturedAtEpochMs\": $capturedAtEpochMs,")
            sb.appendLine("  \"titleId\": \"${esc(titleId ?: "UNKNOWN")}\",")
            sb.appendLine("  \"gameName\": \"${esc(gameName)}\",")
            sb.appendLine("  \"gpu\": \"${esc(gpuLabel)}\",")
            sb.appendLine("  \"windowSamples\": ${samples.size},")
            // Locale.US keeps the decimal point as '.', so the output stays valid JSON under any
            // default locale.
            sb.appendLine("  \"minFps\": ${"%.2f".format(java.util.Locale.US, minFps)},")
            sb.appendLine("  \"maxFrameMs\": ${"%.2f".format(java.util.Locale.US, maxFrameMs)},")
            sb.appendLine("  \"audioConcealedDelta\": $audioConcealedDelta,")
            sb.appendLine("  \"samples\": [")
            // The comma is left off after the last element, as JSON requires.
            samples.forEachIndexed { idx, s ->
                val comma = if (idx < samples.lastIndex) "," else ""
                sb.appendLine(
                    "    {\"elapsedMs\":${s.elapsedMs}," +
                        "\"fps\":${"%.2f".format(java.util.Locale.US, s.guestFps)}," +
                        "\"frameMs\":${"%.2f".format(java.util.Locale.US, s.frameMs)}," +
                        "\"presents\":${s.presentCount}," +
                        "\"audioConcealed\":${s.audioConcealedBlocks}," +
                        "\"pipelines\":${s.pipelinesCompiled}," +
                        "\"thermal\":${s.thermalStatus}," +
                        "\"zeroFg\":${s.zeroFgActive}" +
                        "}$comma",
                )
            }
            sb.appendLine("  ]")
            sb.append("}")
            return sb.toString()
        }

        /** Write the samples as JSON to `<dir>/glitch_<titleId>_<timestamp>.json`,
         *  rotating away older captures so the dir stays bounded. */
        fun writeSnapshot(
            dir: File,
            titleId: String?,
            gameName: String?,
            gpuLabel: String?,
            capturedAtEpochMs: Long,
            samples: List<Sample>,
        ): File {
            dir.mkdirs()
            // A null listing becomes an empty list. Files are ordered oldest first by modification
            // time, and every .json file in dir is counted.
            val existing = dir.listFiles { f -> f.isFile && f.name.endsWith(".json") }
                ?.sortedBy { it.lastModified() } ?: emptyList()
            // Keep the newest 15 + this new file = 16 cap.
            if (existing.size >= 16) {
                // Example: 20 existing files cause the 5 oldest to be deleted, leaving 15 before
                // the new file is written.
                existing.take(existing.size - 15).forEach { it.delete() }
            }
            // Sanitize title id for a filesystem-safe filename.
            val safeTitle = titleId?.uppercase(java.util.Locale.US)
                ?.takeIf { it.matches(Regex("[0-9A-F]{8}")) }
                ?: "SESSION"
            // titleId is uppercased and used only if it is exactly eight hex digits, so 1234abcd
            // becomes 1234ABCD and anything else becomes SESSION. The JSON body still receives the
            // raw titleId.
            val out = File(dir, "glitch_${safeTitle}_$capturedAtEpochMs.json")
            // Two captures for the same name in the same millisecond write to the same file, and
            // the later one replaces the earlier.
            out.writeText(
                formatJson(titleId, gameName, gpuLabel, capturedAtEpochMs, samples),
                Charsets.UTF_8,
            )
            return out
        }
    }
}
