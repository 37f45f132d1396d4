/*
 * Wraps content in XdTheme and, when a non-default UiScale is given, replaces LocalDensity with a
 * scaled density computed from the un-scaled density and the screen's shortest edge.
 * It also provides the app-wide design locals: the navigator, the A/B swap and a toast state whose
 * host draws over the content.
 * LocalNaturalDensity travels alongside the replaced density. Nested fenlefenTheme calls use it to
 * scale from the un-scaled value, and NaturalSize uses it to undo the scale for a subtree.
 */
package fenlefen.compose.ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlin.math.min
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.LocalInputMode
import fenlefen.compose.ui.design.LocalSwapConfirm
import fenlefen.compose.ui.design.LocalXdNavigator
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.XdNavigator
import fenlefen.compose.ui.design.XdTheme
import fenlefen.compose.ui.design.XdToastHost
import fenlefen.compose.ui.design.XdToastState

// The un-scaled density the active scale derives from, threaded down the tree so a nested fenlefenTheme
// rescales from the natural density instead of compounding on top of a density already replaced.
// Null outside any scaled theme.
val LocalNaturalDensity = staticCompositionLocalOf<Density?> { null }

// `scale` reshapes the UI without touching fontScale; the default of exactly 1 leaves everything unchanged.
// `mode` defaults to the ambient input mode; `navigator` and `swapConfirm` to the ambient ones.
// Each theme root holds its own toast state and draws its host over the content.
@Composable
fun fenlefenTheme(
    darkTheme: Boolean = true,
    scale: UiScale = UiScale.DEFAULT,
    mode: InputMode = LocalInputMode.current,
    navigator: XdNavigator = LocalXdNavigator.current,
    swapConfirm: Boolean = LocalSwapConfirm.current,
    content: @Composable () -> Unit
) {
    val toast = remember { XdToastState() }
    val inner: @Composable () -> Unit = { AppLocals(toast, navigator, swapConfirm, content) }
    XdTheme(mode = mode) {
        // Whichever density is live right now may already be scaled by an enclosing fenlefenTheme;
        // unwrapping to the natural one keeps the scale from compounding.
        val natural = LocalNaturalDensity.current ?: LocalDensity.current
        val config = LocalConfiguration.current
        // The shortest edge comes from the configuration's dp sizes, for example 411 by 891
        // gives 411f, and is passed as a Float to UiScaling.density.
        val shortestDp = min(config.screenWidthDp, config.screenHeightDp).toFloat()
        // Keyed on all three: a rotation changes the shortest edge and must re-scale.
        val density = remember(natural, scale, shortestDp) {
            // remember recomputes only when the natural density, the scale or the shortest
            // edge changes, so ordinary recompositions reuse the same Density instance.
            UiScaling.density(natural, scale, shortestDp)
        }
        // Provide both locals: everything inside resolves the scaled density, and the next
        // fenlefenTheme keeps finding the natural density beneath it. UiScale is a data class, so
        // a parsed 1f/1f scale counts as default and keeps the live density, so a default theme
        // nested inside a scaled one leaves the outer scaling in effect. One shape for every
        // scale, so a change of scale keeps the tree (and the screen's state) below.
        CompositionLocalProvider(
            LocalDensity provides if (scale == UiScale.DEFAULT) LocalDensity.current else density,
            LocalNaturalDensity provides natural,
            content = inner,
        )
    }
}

// The app-wide design locals, and the toast host drawn over the content.
@Composable
private fun AppLocals(toast: XdToastState, navigator: XdNavigator, swapConfirm: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalXdToast provides toast, LocalXdNavigator provides navigator, LocalSwapConfirm provides swapConfirm) {
        Box {
            content()
            XdToastHost(toast, Modifier.align(Alignment.TopCenter).windowInsetsPadding(WindowInsets.safeDrawing))
        }
    }
}

/**
 * Renders [content] at the device's own density, undoing any [fenlefenTheme] `scale` above it.
 *
 * A no-op outside a scale, so a call site does not have to ask.
 */
@Composable
fun NaturalSize(content: @Composable () -> Unit) {
    // Null when no scaled fenlefenTheme is above this point, or when an enclosing NaturalSize has
    // already cleared it.
    val natural = LocalNaturalDensity.current
    if (natural == null) {
        content()
    } else {
        // Also clear the natural density, so nested content sees itself as un-scaled.
        CompositionLocalProvider(LocalDensity provides natural, LocalNaturalDensity provides null, content = content)
    }
}
