/*
 * Stores HUD placements as float and string values in the "fps_overlay" preferences file. Reads
 * give null for a missing key or one whose stored type does not match. Writes go through a single
 * editor and keep only Float and String values.
 */
package fenlefen.compose

import android.content.Context
import android.content.SharedPreferences
import fenlefen.compose.core.HudPlacements

/**
 * HUD placement store backed by the "fps_overlay" preferences file.
 */
class HudPreferences(private val prefs: SharedPreferences) : HudPlacements.Store {

    /**
     * The contains check is needed because getFloat returns the 0f default for a missing key,
     * which cannot be told apart from a stored 0.
     */
    override fun float(key: String): Float? = prefs.takeIf { key in it }?.let { runCatching { it.getFloat(key, 0f) }.getOrNull() }

    override fun string(key: String): String? = runCatching { prefs.getString(key, null) }.getOrNull()

    override fun put(values: Map<String, Any>) {
        val editor = prefs.edit()
        // Values of any other type are dropped without error.
        values.forEach { (key, value) ->
            when (value) {
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                else -> Unit
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    companion object {
        fun of(context: Context) =
            HudPreferences(context.getSharedPreferences("fps_overlay", Context.MODE_PRIVATE))
    }
}
