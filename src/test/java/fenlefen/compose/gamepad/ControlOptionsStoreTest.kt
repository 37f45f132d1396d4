/*
 * Sets a global LOW rumble with a HIGH override for pad1 and reads it back through a second store
 * on the same context. Then it clears the override and expects pad1 to fall back to LOW.
 */
package fenlefen.compose.gamepad

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControlOptionsStoreTest {
    @Test fun rumbleOverrideAppliesToItsPadOnlyAndClears() = runBlocking {
        val store = ControlOptionsStore(ApplicationProvider.getApplicationContext())
        store.update { it.copy(rumble = RumbleIntensity.LOW).withPadRumble("pad1", RumbleIntensity.HIGH) }
        // A second store shares the file and reads the stored override back.
        val read = ControlOptionsStore(ApplicationProvider.getApplicationContext()).options.first()
        assertEquals(RumbleIntensity.HIGH, read.rumbleFor("pad1"))
        // pad2 has no override, so it gets the global intensity.
        assertEquals(RumbleIntensity.LOW, read.rumbleFor("pad2"))

        // Passing null removes pad1's override.
        store.update { it.withPadRumble("pad1", null) }
        assertEquals(RumbleIntensity.LOW, store.options.first().rumbleFor("pad1"))
    }
}
