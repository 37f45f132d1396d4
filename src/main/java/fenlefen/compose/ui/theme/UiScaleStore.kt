/*
 * Saves both scale factors as floats in one private preferences file and reads them back through
 * UiScale.parse. A missing key yields 1f, and any stored value off the ladder is snapped onto a
 * rung on read.
 */
package fenlefen.compose.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Persists [UiScale] in plain `SharedPreferences` so the chosen scale survives an app restart.
 */
object UiScaleStore {
    private const val PREFS = "ui_look"
    private const val SIZE = "size"
    private const val TEXT = "text"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** [read] for a caller that already holds the preferences. */
    fun read(prefs: SharedPreferences): UiScale = UiScale.parse(
        size = prefs.getFloat(SIZE, 1f),
        text = prefs.getFloat(TEXT, 1f)
    )

    /** Reads the persisted scale, snapped onto the ladder; the default when nothing was ever saved. */
    fun read(context: Context): UiScale = read(prefs(context))

    /**
     * The raw factors are stored as given. The core-ktx edit block applies asynchronously by
     * default, so write does not wait for disk.
     */
    fun write(context: Context, scale: UiScale) {
        prefs(context).edit {
            putFloat(SIZE, scale.size)
            putFloat(TEXT, scale.text)
        }
    }
}
