/*
 * Page tint from cover art. CoverColors is what coverColorsOf pulls out of a cover; WithCoverColors
 * re-provides the palette with the page background and sheet pulled towards the cover's dark
 * colour and the accent taken from its vibrant one.
 */
package fenlefen.compose.ui.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** [dyn]: the darker average of the art; [accent]: its most vibrant colour. */
data class CoverColors(val dyn: Color, val accent: Color)

/**
 * Tints [content] with a cover's colours: [roles] shades the background and sheets, [accent]
 * becomes the accent (with a readable ink on it). Either may be null to keep the theme's own. The
 * provider is always in place, so colours arriving late do not rebuild the content.
 */
@Composable
fun WithCoverColors(roles: Color?, accent: Color?, content: @Composable () -> Unit) {
    val base = Xd.colors
    val tinted = remember(base, roles, accent) {
        base.copy(
            bg = roles?.let { lerp(base.bg, it, 0.28f) } ?: base.bg,
            sheet = roles?.let { lerp(base.sheet, it.copy(alpha = base.sheet.alpha), 0.18f) } ?: base.sheet,
            acc = accent ?: base.acc,
            onAcc = accent?.let { if (it.luminance() > 0.45f) Color(0xFF0B0D10) else Color(0xFFFFFFFF) } ?: base.onAcc,
        )
    }
    CompositionLocalProvider(LocalXdColors provides tinted, content = content)
}
