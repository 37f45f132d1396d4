/*
 * Emits the setting's title and then up to two badges as separate FlowRow children, so the badges
 * wrap below the title when the row runs out of width.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import fenlefen.compose.R
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingMeta
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

/**
 * Title row + optional NEW / NEW OPTION badges.
 */
@Composable
internal fun FlowRowScope.XdSettingRowBadges(
  setting: Setting,
  c: XdColors,
  meta: SettingMeta,
) {
  Text(text = settingTitle(setting), color = c.fg, style = XdText.label)
  // The two badge checks are independent, so a setting can show both badges at once.
  if (meta.isNew) {
    // CenterVertically centres the badge against the title line, whose height can differ from the
    // badge's.
    XdBadge(
      text = stringResource(R.string.xd_set_badge_new),
      modifier = Modifier.align(Alignment.CenterVertically),
      tone = BadgeTone.NEW,
    )
  }
  // Only whether newOptions is empty matters here; its entries and count are not shown.
  if (meta.newOptions.isNotEmpty()) {
    XdBadge(
      text = stringResource(R.string.xd_set_badge_new_option),
      modifier = Modifier.align(Alignment.CenterVertically),
      tone = BadgeTone.NEW,
    )
  }
}
