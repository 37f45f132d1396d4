/*
 * Checks that a captured preset survives export to text and import back unchanged, and that
 * decodeFile refuses each kind of bad file with its own LayoutPresetRefusal reason.
 */
package fenlefen.compose.gamepad

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class LayoutPresetsTest {
    /**
     * Returns null when the text decodes, or the refusal reason when decodeFile throws; config is
     * the existing config that imports are checked against.
     */
    private fun refusal(text: String, config: GamepadConfigDto = GamepadConfigDto()): LayoutPresetRefusal.Reason? =
        try {
            LayoutPresets.decodeFile(text, config); null
        } catch (e: LayoutPresetRefusal) {
            e.reason
        }

    @Test fun exportedFileImportsBackAndBadFilesAreRefused() {
        val preset = LayoutPresets.capture(GamepadConfigDto(), null, "  My   pad ", 1234L)
        val file = LayoutPresets.encodeFile(preset)
        assertEquals(preset, LayoutPresets.decodeFile(file, GamepadConfigDto()))

        // Saving the preset into the config first makes a second import of the same file a
        // DUPLICATE.
        assertEquals(LayoutPresetRefusal.Reason.DUPLICATE, refusal(file, LayoutPresets.save(GamepadConfigDto(), preset)))
        assertEquals(LayoutPresetRefusal.Reason.NOT_JSON, refusal("not json"))
        assertEquals(LayoutPresetRefusal.Reason.NOT_FENLEFEN, refusal("{\"version\":1}"))
        // The replace expects the encoded file to contain "version": 1 with a space; raising the
        // number gives NEWER.
        assertEquals(LayoutPresetRefusal.Reason.NEWER, refusal(file.replace("\"version\": 1", "\"version\": 2")))
        // An x fraction of 1.5 lies past the right edge of the screen, which gives OFF_SCREEN.
        val off = preset.copy(landscape = OrientationLayoutDto(listOf(ControlLayoutDto("A", 1.5f, 0.5f))))
        assertEquals(LayoutPresetRefusal.Reason.OFF_SCREEN, refusal(LayoutPresets.encodeFile(off)))
        try {
            // A 41-character name is refused when the preset is captured, before any file is
            // encoded.
            LayoutPresets.capture(GamepadConfigDto(), null, "x".repeat(41), 0L); fail()
        } catch (e: LayoutPresetRefusal) {
            assertEquals(LayoutPresetRefusal.Reason.BAD_NAME, e.reason)
        }
    }
}
