/*
 * Wraps the screen's add-folder action as a callable object: invoking an instance emits one small
 * primary button with a plus icon, and taps go straight to the constructor's callback.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

// The "add folder" header action of the screen.
internal class GameFoldersAddButton(
  private val onAdd: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    XdButton(
      stringResource(R.string.folders_add),
      kind = XdButtonKind.PRIMARY,
      size = XdButtonSize.SM,
      icon = XdIcons.plus,
      onClick = onAdd,
    )
  }
}
