/*
 * The user's Android key to console button map, kept in a DataStore JSON file through
 * KeymapSerializer.
 */
package fenlefen.compose.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.keymapDataStore: DataStore<KeymapDto> by dataStore("keymap.json", KeymapSerializer)

class KeymapStore(context: Context) {
    private val store = context.applicationContext.keymapDataStore

    /** The stored map, or null while the user never set one (then the defaults apply). */
    val androidToGameKey: Flow<Map<Int, Int>?> = store.data.map { if (it.initialized) it.bindings else null }

    /** The whole stored keymap, for the keymap editor. */
    val keymap: Flow<KeymapDto> = store.data

    suspend fun update(change: (KeymapDto) -> KeymapDto) {
        store.updateData(change)
    }
}
