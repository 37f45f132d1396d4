/*
 * The editing overlay the settings panels work through: the value each option shows, its default
 * and global values, whether it is changed, and the set/reset entry points. One implementation
 * edits the global config, the other one title's overrides.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingValue
import fenlefen.compose.settings.SettingsCategory
import fenlefen.compose.settings.SettingsViewModel

interface SettingsEditing {
    /** True when the edits go to one title's overrides. */
    val forGame: Boolean

    /** The value the option has now, as shown. */
    fun raw(s: Setting): String

    fun defaultRaw(s: Setting): String = s.defaultRaw

    /** The global value (or the default when the global file does not set it). */
    fun globalRaw(s: Setting): String

    /** Whether this scope sets the option itself. */
    fun changed(s: Setting): Boolean

    fun set(s: Setting, value: String)

    fun reset(s: Setting)

    /** The options listed under [category]. */
    fun catalog(category: SettingsCategory): List<Setting> = SettingCatalog.settingsOf(category)
}

/** Edits one title's overrides; options it does not override show the inherited value. */
class GameSettingsEditing(
    private val vm: GameSettingsViewModel,
    private val overrides: Map<String, String>,
) : SettingsEditing {
    override val forGame: Boolean get() = true

    override fun raw(s: Setting): String = overrides[s.key] ?: globalRaw(s)

    override fun globalRaw(s: Setting): String = vm.inheritedRaw(s) ?: s.defaultRaw

    override fun changed(s: Setting): Boolean = s.key in overrides

    override fun set(s: Setting, value: String) = vm.set(s, value)

    override fun reset(s: Setting) = vm.reset(s)
}

/** Edits the global config. */
class GlobalSettingsEditing(
    private val vm: SettingsViewModel,
    private val values: Map<String, SettingValue>,
) : SettingsEditing {
    override val forGame: Boolean get() = false

    override fun raw(s: Setting): String = values[s.key]?.raw ?: s.defaultRaw

    override fun globalRaw(s: Setting): String = raw(s)

    override fun changed(s: Setting): Boolean = values[s.key]?.isSet == true

    override fun set(s: Setting, value: String) = vm.set(s, value)

    override fun reset(s: Setting) = vm.reset(s)
}
