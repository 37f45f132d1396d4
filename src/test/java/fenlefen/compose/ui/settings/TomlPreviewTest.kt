package fenlefen.compose.ui.settings

import fenlefen.compose.settings.Setting
import org.junit.Assert.assertEquals
import org.junit.Test

class TomlPreviewTest {
    /** An overlay that sets only [own]. */
    private class Own(private val own: Map<String, String>) : SettingsEditing {
        override val forGame = true
        override fun raw(s: Setting) = own[s.key] ?: s.defaultRaw
        override fun globalRaw(s: Setting) = s.defaultRaw
        override fun changed(s: Setting) = s.key in own
        override fun set(s: Setting, value: String) = Unit
        override fun reset(s: Setting) = Unit
    }

    @Test
    fun onlyTheScopesOwnValuesAppearAsSectionTables() {
        val editing = Own(mapOf("GPU|readback_resolve" to "fast", "APU|volume" to "40", "Kernel|cl" to "-x \"y\""))
        assertEquals(
            "# Game\n\n[APU]\nvolume = 40\n\n[GPU]\nreadback_resolve = \"fast\"\n\n[Kernel]\ncl = \"-x \\\"y\\\"\"",
            tomlPreview(editing, listOf("Game"), "none"),
        )
        assertEquals("# Game\n# none", tomlPreview(Own(emptyMap()), listOf("Game"), "none"))
    }
}
