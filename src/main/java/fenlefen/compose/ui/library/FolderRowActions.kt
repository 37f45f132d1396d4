/*
 * Renders a folder row's small ghost buttons in a fixed order, and each button is wired to a
 * callback held in the constructor. The composable reads only these fields, so a new instance must
 * be built whenever a flag or a callback changes.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

// The action buttons of a folder row: Change, Install here and Remove.
internal class FolderRowActions(
  private val onChange: (() -> Unit)?,
  private val install: Boolean,
  private val away: Boolean,
  private val onInstallHere: () -> Unit,
  private val onRemove: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    // Change is only shown when a change handler is given.
    if (onChange != null) {
      XdButton(stringResource(R.string.xd_fd_change), onClick = onChange, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
    }
    // Offered only for an available folder that is not already the install folder.
    if (!install && !away) {
      XdButton(stringResource(R.string.xd_fd_install_here), onClick = onInstallHere, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
    }
    // Remove has no condition, so every row gets it, the install folder included.
    XdButton(stringResource(R.string.common_remove), onClick = onRemove, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
  }
}
