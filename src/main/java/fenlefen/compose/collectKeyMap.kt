/*
 * Keeps the activity's key map current and suspends until the store's flow completes.
 */
package fenlefen.compose

import fenlefen.compose.data.KeymapStore

private suspend fun EmulatorHostActivity.collectKeyMap(store: KeymapStore) {
    store.androidToGameKey.collect(KeyMapCollector(this))
}
