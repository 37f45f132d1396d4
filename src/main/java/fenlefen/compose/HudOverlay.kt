/*
 * The performance HUD over the game: frame rate, frame time and pipelines built, read from the
 * session twice a second, with the GPU load when [GpuSource] reads, and drawn as HudLine rows in a box;
 * its place (top-right by default), the layout ("compact" shows the frame rate alone), the text size
 * and box opacity are the HUD placements, the opacity also follows the overlay contrast.
 */
package fenlefen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import fenlefen.compose.core.HudPlacements
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.ingame.HudTone

/**
 * The caller's size is a scale factor on the monospace text, opacity is multiplied by a
 * contrast-driven factor, and a null position keeps the box in the top-right corner; gpu is read
 * on every refresh, not once.
 */
@Composable
internal fun HudOverlay(
    session: EmulatorSession, contrast: Float, size: Float, opacity: Float,
    position: HudPlacements.Position?, layout: String?, gpu: GpuSource,
) {
    val c = Xd.colors
    // Reads the stats once at first composition, so the box shows values before the first 500 ms
    // tick.
    var stats by remember { mutableStateOf(session.stats()) }
    var gpuLoad by remember { mutableStateOf<Int?>(null) }
    // Keyed on the session: a new session restarts the loop, and leaving the composition cancels
    // it. Each pass reads the GPU load, waits half a second, then refreshes the stats, so a pass
    // lasts 500 ms plus the load read.
    LaunchedEffect(session) {
        while (true) {
            // The load read may block, so it runs on the IO dispatcher; a null result drops the
            // GPU row from the list below.
            gpuLoad = withContext(Dispatchers.IO) { gpu.load() }
            delay(500)
            stats = session.stats()
        }
    }
    // Worked cases: 19.9 fps is BAD, 25 fps is WARN, and 30 fps or more is NORMAL.
    val fpsTone = when {
        stats.fps < 20 -> HudTone.BAD
        stats.fps < 30 -> HudTone.WARN
        else -> HudTone.NORMAL
    }
    // Row order matters: the compact layout keeps only the first row, so the frame rate must stay
    // first.
    val lines = listOf(
        HudLine(stringResource(R.string.menu_fps), AnnotatedString(String.format(Locale.ROOT, "%.0f", stats.fps)), fpsTone),
        HudLine("ms", AnnotatedString(String.format(Locale.ROOT, "%.1f", stats.frameMs))),
        HudLine(stringResource(R.string.xd_perf_pipelines), AnnotatedString(stats.pipelines.toString())),
    ) + listOfNotNull(gpuLoad?.let { HudLine("GPU", AnnotatedString("$it %")) })
    // Font size and line height scale together. For example, size 1.5 makes both one and a half
    // times the base style.
    val style = XdText.monoSm.copy(fontSize = XdText.monoSm.fontSize * size, lineHeight = XdText.monoSm.lineHeight * size)
    // With a position, the box is anchored top-start and shifted by fractions of the space left
    // inside the 12 dp padding. For example, x = 0.5 on a 400 dp wide area moves it 200 dp right.
    BoxWithConstraints(Modifier.fillMaxSize().padding(12.dp), contentAlignment = if (position == null) Alignment.TopEnd else Alignment.TopStart) {
        // The box alpha is opacity × (0.6 + 0.4 × contrast). For example, opacity 0.8 at contrast
        // 0.5 gives 0.8 × 0.8 = 0.64, and contrast 0 still leaves 60 % of the opacity.
        Column(
            Modifier.offset(maxWidth * (position?.x ?: 0f), maxHeight * (position?.y ?: 0f)).clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = opacity * (0.6f + 0.4f * contrast))).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Only the exact value "compact" trims the list; null or any other layout shows every
            // row.
            lines.take(if (layout == "compact") 1 else lines.size).forEach { line ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(line.label, color = c.fg3, style = style)
                    // The value's colour comes from its tone, while labels always use the dim
                    // foreground.
                    Text(
                        line.value,
                        color = when (line.tone) { HudTone.NORMAL -> c.fg; HudTone.WARN -> c.warn; HudTone.BAD -> c.errText },
                        style = style,
                    )
                }
            }
        }
    }
}
