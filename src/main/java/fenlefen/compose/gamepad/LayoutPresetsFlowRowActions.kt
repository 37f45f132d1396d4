/*
 * Shows the controls for creating presets: a name field, a save button and an import button. The
 * name lives in the shared `name` state and is cut to 40 characters as the user types. Save is
 * enabled only while `LayoutPresets.cleanName` accepts the name. It captures the gamepad layout,
 * applies the save through `onEdit`, and turns the outcome into a message. Import only opens the
 * document picker; reading the chosen file is left to whoever handles `importLauncher`.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdTextInput

internal class LayoutPresetsFlowRowActions(
  private val onMessage: (String) -> Unit,
  private val config: GamepadConfigDto,
  private val editScope: String?,
  private val onEdit: ((GamepadConfigDto) -> GamepadConfigDto) -> Unit,
  private val context: Context,
  private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
  private val name: MutableState<String>,
) {
  @Composable
  operator fun invoke(scope: FlowRowScope) =
    with(scope) {
      XdTextInput(
        value = name.value,
        onValueChange = { v -> name.value = v.take(LayoutPresets.MAX_NAME) },
        width = 220.dp,
        placeholder = stringResource(R.string.lp_name),
      )
      XdButton(
        stringResource(R.string.xd_lp_save_current),
        icon = XdIcons.save,
        enabled = LayoutPresets.cleanName(name.value) != null,
        size = XdButtonSize.SM,
        onClick = {
          val target = name.value
          val clean = LayoutPresets.cleanName(target)
          onMessage(
            runCatching {
              // This capture and the save just below run on the `config` snapshot held by this
              // class. They run inside `runCatching`, so if either one throws, the user sees the
              // failure text and `onEdit` is never called.
              val p = LayoutPresets.capture(config, editScope, target, System.currentTimeMillis())
              // This check runs before saving. Otherwise the new preset would always be found, and
              // the message would always say "replaced".
              val replaced = LayoutPresets.find(config, target) != null
              LayoutPresets.save(config, p)
              // Re-capture against the latest config, keeping the same timestamp.
              onEdit { c -> LayoutPresets.save(c, LayoutPresets.capture(c, editScope, target, p.savedAt)) }
              // The name field is cleared only when every step above succeeds. After a failure,
              // the user can correct the name and try again.
              name.value = ""
              // The message shows the cleaned name, not the raw text that was typed.
              context.getString(if (replaced) R.string.lp_replaced else R.string.lp_saved, clean)
            }.getOrElse { failureText(context, it) }
          )
        },
      )
      // The picker accepts JSON, plain text and generic binary files, so exported files are still
      // listed when a provider reports a different MIME type.
      XdButton(
        stringResource(R.string.xd_lp_import),
        kind = XdButtonKind.GHOST,
        icon = XdIcons.download,
        size = XdButtonSize.SM,
        onClick = {
          importLauncher.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
        },
      )
    }
}
