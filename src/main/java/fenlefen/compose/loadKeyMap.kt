/*
 * Loads the map from Android keycodes to game keys once, falling back to the default lookup.
 */
package fenlefen.compose

import kotlinx.coroutines.flow.firstOrNull
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.data.GameButtons
import fenlefen.compose.data.KeymapStore

/** Load the persisted Android keycode → game key lookup (defaults if unset). */
internal suspend fun loadKeyMap(store: KeymapStore): Map<Int, Int> {
    EmulatorRuntime.ensureLoaded()
    // Only the first emission is taken, so an empty flow or a null value yields the defaults.
    return store.androidToGameKey.firstOrNull() ?: GameButtons.DEFAULT_LOOKUP
}
