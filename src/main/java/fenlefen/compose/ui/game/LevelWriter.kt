/*
 * Acts as a flow collector that saves every SettingLevel it receives through SettingLevelStore,
 * using the context given at construction.
 */
package fenlefen.compose.ui.game

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import fenlefen.compose.settings.SettingLevel
import fenlefen.compose.settings.SettingLevelStore

/**
 * Escribe cada nivel recibido en [SettingLevelStore].
 */
private class LevelWriter(private val context: Context) : FlowCollector<SettingLevel> {
    override suspend fun emit(value: SettingLevel) {
        SettingLevelStore.write(context, value)
    }
}
