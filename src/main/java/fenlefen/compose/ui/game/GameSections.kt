/*
 * group(g) builds "set:" followed by the enum constant's name, so each group key differs from the
 * fixed keys here, including SETTINGS.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.SettingGroup

/**
 * Navigation-section keys; the settings ones are per group (`set:<GROUP>`).
 */
object GameSections {
    const val OVERVIEW = "ov"
    const val CONTENT = "cont"
    const val DATA = "data"
    const val SETTINGS = "settings"
    const val PERF = "perf"
    fun group(g: SettingGroup) = "set:${g.name}"
}
