/*
 * The performance HUD over the game: frame rate, frame time and pipelines built, read from the
 * session twice a second and drawn as HudLine rows in a corner box; the text size and box opacity
 * are the HUD placements, the opacity also follows the overlay contrast.
 */
package fenlefen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import kotlinx.coroutines.delay
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.ingame.HudTone

@Composable
internal fun HudOverlay(session: EmulatorSession, contrast: Float, size: Float, opacity: Float) {
    val c = Xd.colors
    var stats by remember { mutableStateOf(session.stats()) }
    LaunchedEffect(session) {
        while (true) {
            delay(500)
            stats = session.stats()
        }
    }
    val fpsTone = when {
        stats.fps < 20 -> HudTone.BAD
        stats.fps < 30 -> HudTone.WARN
        else -> HudTone.NORMAL
    }
    val lines = listOf(
        HudLine(stringResource(R.string.menu_fps), AnnotatedString(String.format(Locale.ROOT, "%.0f", stats.fps)), fpsTone),
        HudLine("ms", AnnotatedString(String.format(Locale.ROOT, "%.1f", stats.frameMs))),
        HudLine(stringResource(R.string.xd_perf_pipelines), AnnotatedString(stats.pipelines.toString())),
    )
    val style = XdText.monoSm.copy(fontSize = XdText.monoSm.fontSize * size, lineHeight = XdText.monoSm.lineHeight * size)
    Box(Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.TopEnd) {
        Column(
            Modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = opacity * (0.6f + 0.4f * contrast))).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            lines.forEach { line ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(line.label, color = c.fg3, style = style)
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
