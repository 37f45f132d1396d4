/*
 * Fixed string keys, so every caller compares sections by identical literal values.
 */
package fenlefen.compose.ui.content

/**
 * Section keys of the content manager.
 */
object ContentSections {
    const val DLC = "dlc"
    const val UPDATES = "updates"
    const val INSTALLED = "installed"
    const val TRASH = "trash"

    const val INSTALL = "install"

}
