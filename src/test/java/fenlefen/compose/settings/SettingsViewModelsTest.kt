/*
 * Checks the settings view models against a ConfigStore in a temp folder. A game's value comes
 * from its override first, then from the global file, then from the schema default. Edits are
 * staged in memory until flush writes them to the files. Dispatchers.Unconfined runs the io work
 * inline, so each assertion sees the results at once.
 */
package fenlefen.compose.settings

import fenlefen.compose.ui.settings.GameSettingsEditing
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Three schema entries: one overridden per game, one set only globally, and one left unset
     * everywhere.
     */
    private val volume = SettingsSchema.byKey.getValue("APU|volume")
    private val shaders = SettingsSchema.byKey.getValue("GPU|store_shaders")
    private val lod = SettingsSchema.byKey.getValue("GPU|gpu_texture_lod_bias")

    @Test
    fun gameValueIsOverrideThenGlobalThenDefault() {
        val store = ConfigStore(tmp.root)
        store.openGlobalConfig().apply {
            setString("APU", "volume", "50")
            setString("GPU", "store_shaders", "false")
            close()
        }
        store.openGameConfig("4D5307E6").apply { setString("APU", "volume", "20"); close() }
        val vm = GameSettingsViewModel("4D5307E6", store, io = Dispatchers.Unconfined)
        val editing = GameSettingsEditing(vm, vm.overrides.value)

        // The game's override is 20, and the value it would inherit from the global file is 50.
        assertEquals("20", editing.raw(volume))
        assertEquals("50", vm.inheritedRaw(volume))
        assertEquals("false", editing.raw(shaders))
        // store_shaders comes from the global file, so it does not count as changed for the game.
        assertFalse(editing.changed(shaders))
        // Unset everywhere, so the value falls back to the schema default.
        assertEquals(lod.defaultRaw, editing.raw(lod))
    }

    @Test
    fun stagedEditsReachTheFilesOnlyOnFlush() {
        val store = ConfigStore(tmp.root)
        val global = SettingsViewModel(store, Dispatchers.Unconfined)
        global.set(shaders, "false")
        // The value is marked STAGED, and the global file is not created until flush.
        assertEquals(SettingValue("false", SettingValue.Source.STAGED), global.values.value[shaders.key])
        assertFalse(store.globalConfigFile.exists())
        global.flush()
        assertTrue(store.globalConfigFile.readText().contains("store_shaders = false"))

        val game = GameSettingsViewModel("4D5307E6", store, io = Dispatchers.Unconfined)
        game.set(volume, "30")
        // The game's overrides show the staged edit before anything is written to disk.
        assertEquals(mapOf(volume.key to "30"), game.overrides.value)
        assertFalse(store.gameConfigFile("4D5307E6").exists())
        game.flush()
        assertEquals("30", store.openGameConfig("4D5307E6").getString("APU", "volume"))
    }
}
