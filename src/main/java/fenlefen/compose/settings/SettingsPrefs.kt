/*
 * Small interface preferences kept in one private preferences file: the settings level, the pinned
 * settings and the interface mode chosen in the first-run assistant.
 */
package fenlefen.compose.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

private const val PREFS = "settings_ui"

private fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

/** How many options the settings panels show. */
object SettingLevelStore {
    private const val KEY = "level"

    fun read(context: Context): SettingLevel =
        prefs(context).getString(KEY, null)
            ?.let { name -> SettingLevel.entries.firstOrNull { it.name == name } }
            ?: SettingLevel.ESSENTIAL

    fun write(context: Context, level: SettingLevel) {
        prefs(context).edit { putString(KEY, level.name) }
    }
}

/** The setting keys pinned to the quick settings card, in the order they were pinned. */
object PinnedSettings {
    private const val KEY = "pinned"

    fun read(context: Context): List<String> =
        prefs(context).getString(KEY, null)
            ?.split('\n')
            ?.filter { it in SettingsSchema.byKey }
            .orEmpty()

    fun write(context: Context, keys: List<String>) {
        prefs(context).edit { putString(KEY, keys.distinct().joinToString("\n")) }
    }
}

/** Who the interface is set up for. */
enum class UiMode { PLAYER, DEVELOPER }

object UiModeStore {
    private const val KEY = "ui_mode"

    /** Whether a mode was ever chosen (the first-run assistant sets one). */
    fun isChosen(context: Context): Boolean = prefs(context).contains(KEY)

    fun write(context: Context, mode: UiMode) {
        prefs(context).edit { putString(KEY, mode.name) }
    }
}
