/*
 * Checks that a gamepad config saved through GamepadController is seen by a second controller
 * instance, is written as JSON under the app's datastore folder, and keeps keys it does not know
 * through a decode and encode cycle. It also checks that controlsFor chooses a layout in a fixed
 * order: the title's own layout first, then the shared layout, then the built-in default. The
 * helpers move only control A, so A's x fraction shows which layout a lookup returned.
 */
package fenlefen.compose.gamepad

import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GamepadControllerTest {
    /**
     * Takes the default layout for the orientation, places control A at the given x with y 0.5,
     * and converts it to a DTO; the x value then marks the layout.
     */
    private fun moved(landscape: Boolean, x: Float) =
        defaultLayout(landscape).map { if (it.id == ControlId.A) it.withLayout(x, 0.5f) else it }.toDto()

    private fun xOfA(c: List<OnScreenControl>) = c.first { it.id == ControlId.A }.xFraction

    @Test fun saveThenLoadRoundTripsThroughTheFileAndKeepsUnknownKeys() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val cfg = GamepadConfigDto(globals = GamepadGlobalsDto(opacity = 0.4f))
            .withLayout("T1", true, moved(true, 0.3f))
        GamepadController(context).save(cfg)
        // A second instance shares the store and sees the saved value.
        assertEquals(cfg, GamepadController(context).config.first())
        val file = File(context.filesDir, "datastore/gamepad-layout.json")
        val read = file.inputStream().use { GamepadConfigSerializer.readFrom(it) }
        // The copy decoded from the file has version 2, so the expected value sets that version
        // before the comparison.
        assertEquals(cfg.copy(version = 2), read)

        // A key a newer version wrote into a control survives decode and encode.
        val newer = file.readText().replace("\"id\":\"A\"", "\"id\":\"A\",\"future\":7")
        val decoded = GamepadConfigSerializer.readFrom(newer.byteInputStream())
        val out = ByteArrayOutputStream().also { GamepadConfigSerializer.writeTo(decoded, it) }
        assertTrue(out.toString(Charsets.UTF_8.name()).contains("\"future\":7"))
    }

    @Test fun controlsForFallsBackFromTitleToSharedToDefault() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val controller = GamepadController(context)
        val cfg = GamepadConfigDto()
            .withLayout(null, true, moved(true, 0.2f))
            .withLayout("T1", true, moved(true, 0.3f))
        // T1 has its own landscape layout, with A at 0.3.
        assertEquals(0.3f, xOfA(controller.controlsFor(cfg, true, "T1")))
        // T2 has no layout of its own, so it falls back to the shared layout saved under a null
        // title, with A at 0.2.
        assertEquals(0.2f, xOfA(controller.controlsFor(cfg, true, "T2")))
        assertEquals(0.2f, xOfA(controller.controlsFor(cfg, true)))
        // Nothing was saved for portrait, so even T1 gets the default portrait layout.
        assertEquals(xOfA(defaultLayout(false)), xOfA(controller.controlsFor(cfg, false, "T1")))
    }
}
