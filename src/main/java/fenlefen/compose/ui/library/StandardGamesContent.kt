/*
 * Emits a muted note and a small plus-icon button inside a column. The button only forwards to the
 * creation callback and leaves the creation to the caller.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

// A note naming the standard-games folder, followed by the button that creates it.
internal class StandardGamesContent(
  private val standardGames: String,
  private val c: XdColors,
  private val onCreateStandard: () -> Unit,
) {
  // The note names only the last path segment of the standard folder.
  @Composable
  operator fun ColumnScope.invoke() {
    // File.name keeps the text after the last separator, so "a/b/Games" gives "Games".
    val note = stringResource(R.string.xd_fd_std_note, File(standardGames).name)

    Text(note, style = XdText.note, color = c.fg3)
    // No kind is passed here, so the button takes XdButton's default kind.
    XdButton(
      stringResource(R.string.xd_fd_std),
      size = XdButtonSize.SM,
      icon = XdIcons.plus,
      onClick = onCreateStandard,
    )
  }
}
