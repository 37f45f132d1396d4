/*
 * Pairs panel text with a HudTone, which defaults to NORMAL.
 */
package fenlefen.compose.ui.ingame

data class PanelLine(val text: String, val tone: HudTone = HudTone.NORMAL)
