/*
 * Makes a driver library the chosen one: remembers the driver it replaces and when the choice was
 * made (both in the preferences and in the caller's state), then writes the path into the driver
 * option through the page's host.
 */
package fenlefen.compose.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsHost

@Suppress("LongParameterList")
internal fun selectDriver(
    current: String,
    prefs: SharedPreferences,
    previousKey: String,
    selectedAtKey: String,
    host: SettingsHost,
    action: Setting.Action,
    previousDriver: MutableState<String>,
    selectedAt: MutableState<Long>,
    path: String,
) {
    val now = System.currentTimeMillis()
    prefs.edit {
        putString(previousKey, current)
        putLong(selectedAtKey, now)
    }
    previousDriver.value = current
    selectedAt.value = now
    host.set(action, path)
}
