/*
 * Checks ConfigStore's per-game and global config handles. Values written through a handle and
 * saved with close are read back by a new handle, and game ids match whatever their case.
 * GameOverridesIndex lists each game's overrides as maps of "Section|key" to value. Editing the
 * global file keeps comments, spacing and the lines that were not touched.
 */
package fenlefen.compose.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ConfigStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun perGameFileRoundTripsAndTheIndexFindsIt() {
        val store = ConfigStore(tmp.root)
        store.openGameConfig("4d5307e6").apply {
            setString("GPU", "async_shader_compilation", "false")
            // A value with spaces and slashes must survive the round trip.
            setString("Vulkan", "vulkan_lib_path", "/drivers/a b/libvulkan.so")
            setString("APU", "volume", "40")
            close()
        }
        // The file was opened with a lowercase id and is found with an uppercase one.
        assertTrue(store.gameConfigFile("4D5307E6").isFile)
        val h = store.openGameConfig("4D5307E6")
        assertEquals("false", h.getString("GPU", "async_shader_compilation"))
        assertEquals("/drivers/a b/libvulkan.so", h.getString("Vulkan", "vulkan_lib_path"))
        assertEquals("40", h.getString("APU", "volume"))
        // closeDiscard ends the handle without writing anything back.
        h.closeDiscard()
        assertEquals(
            mapOf("4D5307E6" to mapOf("APU|volume" to "40", "GPU|async_shader_compilation" to "false",
                "Vulkan|vulkan_lib_path" to "/drivers/a b/libvulkan.so")),
            GameOverridesIndex(store).read().mapValues { it.value.toSortedMap() },
        )
    }

    @Test
    fun globalFileKeepsTheLinesItDoesNotTouch() {
        val store = ConfigStore(tmp.root)
        // A file as the core writes it, with a comment line and an inline comment.
        store.globalConfigFile.writeText(
            "# written by the core\n[GPU]\nstore_shaders = true  # Save shaders\nother = \"x\"\n\n[HID]\nvibration = true\n",
        )
        store.openGlobalConfig().apply {
            setString("GPU", "store_shaders", "false")
            setString("GPU", "readback_resolve", "fast")
            remove("HID", "vibration")
            close()
        }
        // The edited value is replaced in place and keeps its inline comment, and the new key is
        // quoted and added at the end of its section. The removed key's line is deleted, but the
        // HID header stays even though it is now empty.
        assertEquals(
            "# written by the core\n[GPU]\nstore_shaders = false  # Save shaders\nother = \"x\"\n" +
                "readback_resolve = \"fast\"\n\n[HID]\n",
            store.globalConfigFile.readText(),
        )
        val h = store.openGlobalConfig()
        assertEquals("fast", h.getString("GPU", "readback_resolve"))
        assertEquals(null, h.getString("HID", "vibration"))
        h.closeDiscard()
    }
}
