/*
 * What the content manager needs from the library: a title's name (patchesFor, as the nav host
 * passes it), its icon, and opening one game's content page from the all-games list.
 */
package fenlefen.compose.ui.content

class ContentLinks(
    val patchesFor: (String) -> String?,
    val gameIconFor: (String) -> Any? = { null },
    val onGameClick: (titleId: String, name: String) -> Unit = { _, _ -> },
)
