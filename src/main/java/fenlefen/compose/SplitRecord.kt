/*
 * Keeps the last recorded layout signature on the activity and logs a split event only when the
 * layout really changes.
 */
package fenlefen.compose

import fenlefen.compose.gamepad.SplitLayout

/**
 * Records a change of the split layout as a "split" event; an unchanged layout signature adds
 * no event.
 */
internal fun EmulatorHostActivity.recordSplit(split: SplitLayout?) {
    val sig = split?.let { "game ${it.game.width}x${it.game.height}, controls ${it.controls.width}x${it.controls.height}" }
    if (sig == null || sig != splitRecorded) {
        // If both are null, the split stayed off and nothing is logged. Going from a layout to
        // null records "off".
        if (sig != null || splitRecorded != null) recordEvent("split", sig ?: "off")
    }
    splitRecorded = sig
}
