/*
 * Design tokens and the theme root: the dark palette (XdColors), spacing and radius steps, and
 * XdTheme, which provides the palette for the active InputMode and a matching material3 colour
 * scheme for the screens that still draw material3 components.
 */
package fenlefen.compose.ui.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The palette. Surfaces `s0`..`s4`, `sheet` and the lines are translucent layers over [bg];
 * [solid] flattens one onto [bg] where an opaque fill is needed.
 */
@Immutable
data class XdColors(
    val bg: Color = Color(0xFF0D0F13),
    val s0: Color = Color(0x08FFFFFF),
    val s1: Color = Color(0x0FFFFFFF),
    val s2: Color = Color(0x17FFFFFF),
    val s3: Color = Color(0x21FFFFFF),
    val s4: Color = Color(0x2EFFFFFF),
    val sheet: Color = Color(0xF21A1D24),
    val line: Color = Color(0x1AFFFFFF),
    val line2: Color = Color(0x2EFFFFFF),
    val fg: Color = Color(0xFFF1F3F7),
    val fg2: Color = Color(0xFFB3B9C6),
    val fg3: Color = Color(0xFF7C8494),
    val acc: Color = Color(0xFF5CC8FF),
    val onAcc: Color = Color(0xFF06131D),
    val ok: Color = Color(0xFF4ADE80),
    val warn: Color = Color(0xFFFBBF24),
    val errText: Color = Color(0xFFFF7A7A),
    val coverRadius: Dp = 10.dp,
    val controller: Boolean = false,
) {
    /** The opaque colour a translucent surface shows over the background. */
    fun solid(c: Color): Color = c.compositeOver(bg)
}

internal val LocalXdColors = staticCompositionLocalOf { XdColors() }

/** Spacing steps in dp, named by their size. */
object XdSpacing {
    val _2 = 2.dp
    val _4 = 4.dp
    val _6 = 6.dp
    val _8 = 8.dp
    val _10 = 10.dp
    val _12 = 12.dp
    val _16 = 16.dp
    val _20 = 20.dp
    val _24 = 24.dp
}

object XdRadius {
    val sm = 6.dp
    val md = 10.dp
    val lg = 14.dp
}

/** Entry point for the tokens of the enclosing [XdTheme]. */
object Xd {
    val colors: XdColors
        @Composable @ReadOnlyComposable get() = LocalXdColors.current

    /** True in controller mode; the same as `colors.controller`. */
    val controller: Boolean
        @Composable @ReadOnlyComposable get() = LocalXdColors.current.controller

    val spacing: XdSpacing get() = XdSpacing
}

/** Provides the palette for [mode] and the mode itself, plus a dark material3 scheme built from the palette. */
@Composable
fun XdTheme(mode: InputMode, content: @Composable () -> Unit) {
    val controller = mode == InputMode.CONTROLLER
    val colors = remember(controller) {
        if (controller) XdColors(controller = true, coverRadius = 14.dp) else XdColors()
    }
    val scheme = remember(colors) {
        darkColorScheme(
            primary = colors.acc,
            onPrimary = colors.onAcc,
            secondary = colors.acc,
            onSecondary = colors.onAcc,
            background = colors.bg,
            onBackground = colors.fg,
            surface = colors.solid(colors.s1),
            onSurface = colors.fg,
            surfaceVariant = colors.solid(colors.s2),
            onSurfaceVariant = colors.fg2,
            surfaceContainer = colors.solid(colors.s2),
            surfaceContainerHigh = colors.solid(colors.sheet),
            surfaceContainerHighest = colors.solid(colors.s3),
            outline = colors.line2,
            outlineVariant = colors.line,
            error = colors.errText,
        )
    }
    CompositionLocalProvider(LocalXdColors provides colors, LocalInputMode provides mode) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
