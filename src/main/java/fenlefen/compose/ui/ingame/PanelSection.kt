/*
 * Groups an ordered list of PanelLine entries under one title.
 */
package fenlefen.compose.ui.ingame

data class PanelSection(val title: String, val lines: List<PanelLine>)
