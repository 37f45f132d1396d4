package fenlefen.compose

import androidx.compose.ui.text.AnnotatedString
import fenlefen.compose.core.HudMetric
import fenlefen.compose.ui.ingame.HudTone

/** One HUD row: a label, a styled value, its tone and an optional metric. */
internal data class HudLine(
    val label: String,
    val value: AnnotatedString,
    val tone: HudTone = HudTone.NORMAL,
    val metric: HudMetric? = null,
    /** Whether the value may span multiple lines. */
    val wrapValue: Boolean = false,
)
