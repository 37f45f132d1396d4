/*
 * Draws a small trailing chevron in a settings row only when a jump callback exists. The callback
 * itself is never invoked here.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons

@Composable
internal fun RowScope.OtherTabsChevron(onJump: ((SettingGroup) -> Unit)?, c: XdColors) {
  // A null callback emits nothing, so the row gets no trailing slot at all.
  if (onJump != null) {
    // A null contentDescription keeps this decorative icon out of accessibility output.
    Icon(
      imageVector = XdIcons.chevR,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = c.fg3,
    )
  }
}
