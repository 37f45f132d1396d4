/*
 * Turns a performance snapshot into three titled sections of panel lines for the in-game pane,
 * taking every label from string resources, so it has to run inside composition. The pacing
 * section always holds exactly two lines, one for the recent window and one for the session. The
 * work section grows only with the fields the snapshot has filled in. The settings section puts
 * one line per setting before the change lines, and tone values mark which lines the pane should
 * highlight.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.text.NumberFormat
import java.util.Locale
import fenlefen.compose.R
import fenlefen.compose.core.PerformancePanel
import fenlefen.compose.core.ThermalWatch

/**
 * Formats a [PerformancePanel.Snapshot] into the pane's three sections: frame pacing (the recent
 * window, bounded, plus the session's numbers on one line), this session's work, and the settings
 * in force with mid-run changes called out.
 */
@Composable
fun performancePanelSections(panel: PerformancePanel.Snapshot): List<PanelSection> {
    val stutter = stringResource(R.string.panel_stutter)
    // Recent pacing, shown only as bounds rather than raw measurements.
    val crossing = buildList {
        val recent = panel.recent
        if (recent == null) {
            add(PanelLine(stringResource(R.string.panel_recent_none)))
        } else {
            // Both percentiles pass through PerformancePanel.bound before formatting, and
            // recentSeconds gives the length of the window.
            var text = stringResource(
                R.string.panel_recent,
                panel.recentSeconds,
                PerformancePanel.bound(recent.medianUnderMs),
                PerformancePanel.bound(recent.p99UnderMs),
            )
            // One flag drives both the appended stutter marker and the switch to WARN tone, so the
            // two always agree.
            if (recent.stutters) text += " · $stutter"
            add(PanelLine(text, if (recent.stutters) HudTone.WARN else HudTone.NORMAL))
        }

        // The whole session on one line: frame rate and p99 pacing, or a placeholder when
        // there's nothing to report yet.
        val fpsText = if (panel.fpsMedian != null && panel.fpsLow != null) {
            // Both median and low must be present, and with only one of them the fps part is
            // dropped rather than shown half-filled.
            stringResource(R.string.panel_session_fps, panel.fpsMedian, panel.fpsLow)
        } else {
            null
        }
        // The p99 part comes from panel.run, independent of the fps values, so either half can
        // appear alone.
        val p99Text = panel.run?.let { stringResource(R.string.panel_p99, PerformancePanel.bound(it.p99UnderMs)) }
        // For example, fps present and run null gives just the fps text, while both null gives an
        // empty string that the none message below replaces.
        val sessionLine = listOfNotNull(fpsText, p99Text).joinToString(" · ")
        add(
            PanelLine(
                if (sessionLine.isEmpty()) stringResource(R.string.panel_session_none) else sessionLine,
            ),
        )
    }

    // What this session has done: pipelines compiled (with their time in seconds), audio
    // concealment and the thermal state.
    val pipelineSeconds = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 1
        minimumFractionDigits = 1
    }.format((panel.pipelineMs ?: 0L) / 1000.0)
    val work = buildList {
        // The count line appears only when a count exists, and the seconds string above is
        // computed even when this line is skipped.
        panel.pipelines?.let { add(PanelLine(stringResource(R.string.panel_pipelines, it, pipelineSeconds))) }

        val concealed = panel.audioConcealed
        val blocks = panel.audioBlocks
        // Audio needs both counters: any concealment gives a WARN line with concealed and total
        // blocks, zero gives the clean line, and a missing counter adds nothing.
        when {
            concealed == null || blocks == null -> Unit
            concealed != 0L -> add(
                PanelLine(stringResource(R.string.panel_audio, concealed, blocks), HudTone.WARN),
            )
            else -> add(PanelLine(stringResource(R.string.panel_audio_clean)))
        }

        // Thermal level, with the headroom value appended when known.
        val heatText = stringResource(
            when (panel.thermal) {
                // This when is an expression over the enum, so adding a Level fails to compile
                // until both mappings here are extended.
                ThermalWatch.Level.OK -> R.string.panel_heat_ok
                ThermalWatch.Level.NEAR_LIMIT -> R.string.panel_heat_near
                ThermalWatch.Level.THROTTLING -> R.string.panel_heat_throttling
            },
        )
        // Two decimals with a leading space, so 0.8 becomes " (0.80)", and absent headroom leaves
        // the label bare.
        val headroomText = panel.headroom?.let { String.format(Locale.getDefault(), " (%.2f)", it) } ?: ""
        add(
            PanelLine(
                heatText + headroomText,
                when (panel.thermal) {
                    ThermalWatch.Level.OK -> HudTone.NORMAL
                    ThermalWatch.Level.NEAR_LIMIT -> HudTone.WARN
                    ThermalWatch.Level.THROTTLING -> HudTone.BAD
                },
            ),
        )
    }

    // Settings in force, then a count of changes with the listed ones named.
    val settings = panel.settings.map { (setting, value) ->
        val res = when (setting) {
            // Exhaustive over Setting like the thermal mapping, and the lines keep the order of
            // panel.settings.
            PerformancePanel.Setting.DRIVER -> R.string.panel_driver
            PerformancePanel.Setting.SCALING -> R.string.panel_image
            PerformancePanel.Setting.FRAME_GENERATION -> R.string.panel_fg
            PerformancePanel.Setting.FPS_LIMIT -> R.string.panel_limit
            PerformancePanel.Setting.PERFORMANCE_MODE -> R.string.panel_performance
        }
        PanelLine(stringResource(res, value))
    }
    // changedTotal, not the list size, picks the branch, so a nonzero total with an empty named
    // list still shows the count line.
    val changedLines: List<PanelLine> = if (panel.changedTotal == 0) {
        listOf(PanelLine(stringResource(R.string.panel_changed_none)))
    } else {
        buildList {
            add(PanelLine(stringResource(R.string.panel_changed, panel.changedTotal)))
            panel.changed.forEach { add(PanelLine("  $it")) }
            // For example, a total of 5 with three named entries adds a "2 more" line after them,
            // and nothing is added when the list covers the total.
            val more = panel.changedTotal - panel.changed.size
            if (more > 0) add(PanelLine("  " + stringResource(R.string.panel_changed_more, more)))
        }
    }

    // Section order is fixed as pacing, work, then settings.
    return listOf(
        PanelSection(stringResource(R.string.xd_hud_pacing), crossing),
        PanelSection(stringResource(R.string.xd_hud_work), work),
        PanelSection(stringResource(R.string.xd_hud_settings), settings + changedLines),
    )
}
