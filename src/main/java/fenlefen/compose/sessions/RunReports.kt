/*
 * Builds the plain-text report of one run that the player can share: device and app, the run and
 * how it ended, driver, performance, changed settings and modules, the title's compatibility
 * reports, and the run's timeline.
 */
package fenlefen.compose.sessions

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale
import fenlefen.compose.compatibility.CompatibilityReport

/**
 * Sections appear in a fixed order: header, run, driver and performance, then changed settings,
 * modules, compatibility reports and timeline. Each of those last four blocks appears only when it
 * has content, and each starts with a blank line.
 */
object RunReports {
    /** Report text of [run] with its [events] and the title's compatibility reports [handoffs]. */
    fun build(
        run: SessionRun,
        events: RunEventLog?,
        handoffs: List<CompatibilityReport>,
        device: ReportDevice,
        generatedAtMs: Long,
    ): String = buildString {
        appendLine("Run report · ${utc(generatedAtMs)}")
        // device.appVersion is the build making the report and run.appVersion the build that
        // recorded the run, so the two can differ.
        appendLine("app: ${device.appVersion} (run recorded by ${run.appVersion})")
        appendLine(
            "device: ${device.manufacturer} ${device.model}, Android ${device.androidRelease} " +
                "(SDK ${device.sdk}), ${device.abis.joinToString("/")}",
        )
        appendLine()
        appendLine("run: ${run.runId}")
        appendLine("title: ${run.titleId ?: "-"}")
        appendLine("state: ${run.state.name}")
        appendLine("started: ${utc(run.startedAt)} · origin: ${run.origin}")
        // playedMs is cut to whole seconds by integer division, so 1999 ms prints as 1 s.
        run.endedAt?.let { appendLine("ended: ${utc(it)} · played: ${run.playedMs / 1000} s") }
        run.exitReason?.let { reason ->
            appendLine("exit: reason $reason" + (run.exitDescription?.let { ", $it" } ?: ""))
        }
        run.driver?.let { appendLine("driver: ${it.label} · GPU: ${it.gpu}") }
        // Each figure falls back to "-" when its histogram is empty. The p99 frame is a bucket's
        // upper bound, hence "≤", and frames slower than every bound show as ≤ 250 ms.
        run.performance?.let { perf ->
            appendLine(
                "performance: median ${perf.fpsPercentile(0.5) ?: "-"} FPS, low ${perf.fpsPercentile(0.05) ?: "-"} FPS, " +
                    "p99 frame ${perf.frameTimeUpperMs(0.99)?.let { "≤ $it ms" } ?: "-"}, " +
                    "sampled ${perf.sampledSeconds} s",
            )
            // Locale.ROOT keeps a dot as the decimal mark on every device, so 12.34 prints as
            // "12.3".
            perf.firstFrameSeconds?.let { appendLine("first frame: ${String.format(Locale.ROOT, "%.1f", it)} s") }
            if (perf.frameGenerationSeconds > 0) appendLine("frame generation: ${perf.frameGenerationSeconds} s")
            perf.batteryStartC?.let { appendLine("battery at start: $it °C") }
            if (perf.fpsLimits.isNotEmpty()) appendLine("FPS limits: ${perf.fpsLimits.joinToString("/")}")
            if (perf.displayHz.isNotEmpty()) appendLine("display: ${perf.displayHz.joinToString("/")} Hz")
            perf.guestRefreshCap?.let { appendLine("vblank cap: ${if (it) "on" else "off"}") }
        }
        run.settingsAtBoot?.takeIf { it.isNotEmpty() }?.let { settings ->
            appendLine()
            appendLine("changed settings:")
            // toSortedMap orders the settings by key, so equal settings always list in the same
            // order.
            settings.toSortedMap().forEach { (k, v) -> appendLine("  $k = $v") }
        }
        if (run.modules.isNotEmpty()) {
            appendLine()
            appendLine("modules:")
            run.modules.forEach { appendLine("  $it") }
        }
        if (handoffs.isNotEmpty()) {
            appendLine()
            appendLine("compatibility reports:")
            handoffs.forEach { r ->
                appendLine(
                    "  ${r.status.name} · ${utc(r.createdAt)} · app ${r.appVersion} · ${r.gpuDevice}" +
                        (r.driver?.let { " · $it" } ?: "") +
                        (r.note.takeIf { it.isNotBlank() }?.let { " · \"$it\"" } ?: ""),
                )
            }
        }
        // A log whose events were all dropped still gets a header, so the report shows that events
        // existed.
        if (events != null && (events.events.isNotEmpty() || events.dropped > 0)) {
            appendLine()
            appendLine("timeline (${events.events.size} events" +
                (if (events.dropped > 0) ", ${events.dropped} older dropped" else "") + "):")
            // The log keeps the newest event first; asReversed prints the timeline oldest first,
            // in play order.
            events.events.asReversed().forEach { appendLine("  " + describeEvent(it)) }
        }
    }.trimEnd()

    /**
     * Every timestamp prints as an ISO-8601 instant in UTC, so 0 ms gives "1970-01-01T00:00:00Z"
     * whatever the device's time zone.
     */
    private fun utc(ms: Long): String = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(ms))
}
