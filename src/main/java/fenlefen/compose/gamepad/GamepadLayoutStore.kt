/*
 * Exposes a Preferences DataStore on Context, visible only inside this file.
 */
package fenlefen.compose.gamepad

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate creates the store on first access and then reuses it, so every Context shares one
 * backing file.
 */
private val Context.gamepadStore: DataStore<Preferences> by preferencesDataStore(name = "fenlefen_gamepad")
