/*
 * Keeps the activity's key map current and suspends until the store's flow completes.
 */
package fenlefen.compose

import kotlinx.coroutines.flow.filterNotNull
import fenlefen.compose.data.KeymapStore

internal suspend fun EmulatorHostActivity.collectKeyMap(store: KeymapStore) {
    // A null map (nothing stored yet) keeps the defaults loadKeyMap gave.
    store.androidToGameKey.filterNotNull().collect(KeyMapCollector(this))
}
