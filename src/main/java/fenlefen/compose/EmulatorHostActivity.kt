/*
 * Turns a stream of raw contrast readings into an animated State in 0..1. Each reading is clamped
 * and rounded to the nearest eighth, so 0.7 becomes (0.2 / 0.4) * 8 = 4, which gives 0.5. A new
 * 400 ms animation starts only when that step changes.
 */
package fenlefen.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
private fun rememberOverlayContrast(flow: StateFlow<Float>): State<Float> {
    val smoothed = remember { Animatable(0f) }
    LaunchedEffect(flow) {
        flow.collect { raw ->
            // Map 0.5..0.9 onto 0..1, quantized to eighths so small changes don't restart the animation
            val quantized = (((raw - 0.5f) / 0.4f).coerceIn(0f, 1f) * 8f).roundToInt() / 8f
            // Compares against the target rather than the current value, so readings that land on
            // the step already being approached do not restart the animation.
            if (quantized != smoothed.targetValue) {
                // Animates in a child coroutine so collect keeps taking readings; a newer
                // animateTo cancels one still running.
                launch { smoothed.animateTo(quantized, tween(400)) }
            }
        }
    }
    return smoothed.asState()
}
