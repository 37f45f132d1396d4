/*
 * Shows the actions for one saved layout preset: apply, export and delete. Apply only stores the
 * preset in the shared `applying` state and leaves the rest to whoever reads it. Export stores the
 * preset in `exporting` first and then opens the file picker. That order lets the code that
 * handles the launcher's result find which preset to write. Delete removes the preset from the
 * config through `onEdit` and posts a message.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons

internal class LayoutPresetsRowActions(
  private val preset: LayoutPresetDto,
  private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
  private val onEdit: ((GamepadConfigDto) -> GamepadConfigDto) -> Unit,
  private val onMessage: (String) -> Unit,
  private val context: Context,
  private val applying: MutableState<LayoutPresetDto?>,
  private val exporting: MutableState<LayoutPresetDto?>,
) {
  @Composable
  operator fun invoke(scope: RowScope) =
    with(scope) {
      XdButton(
        stringResource(R.string.lp_apply_ellipsis),
        onClick = { applying.value = preset },
        size = XdButtonSize.SM,
      )
      // The suggested file name replaces characters that are not allowed. For example, "A/B: x"
      // becomes "A_B_ x.xdlayout.json". The user can still change the name in the picker.
      XdButton(
        stringResource(R.string.lp_export),
        onClick = {
          exporting.value = preset
          // Characters not allowed in file names become '_'
          exportLauncher.launch("${preset.name.replace(Regex("[\\\\/:*?\"<>|]"), "_")}.xdlayout.json")
        },
        kind = XdButtonKind.GHOST,
        size = XdButtonSize.SM,
      )
      // Deleting works by name, as a transform applied to whatever config `onEdit` passes in. The
      // message uses `context.getString` because `stringResource` can only be called during
      // composition, not in a click handler.
      XdIconButton(
        XdIcons.trash,
        stringResource(R.string.xd_lp_delete, preset.name),
        onClick = {
          onEdit { c -> LayoutPresets.delete(c, preset.name) }
          onMessage(context.getString(R.string.lp_deleted, preset.name))
        },
        size = 34.dp,
      )
    }
}
