/*
 * Checks that InputMode.AUTO resolves to controller or touch depending on whether a controller is
 * connected, while TOUCH and CONTROLLER ignore it. It also checks that InputModeStore reads AUTO
 * until a choice is written.
 */
package fenlefen.compose.ui.design

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputModeTest {
    @Test
    fun autoFollowsTheControllerAndFixedChoicesStay() {
        assertEquals(InputMode.CONTROLLER, InputMode.AUTO.resolve(controllerConnected = true))
        assertEquals(InputMode.TOUCH, InputMode.AUTO.resolve(controllerConnected = false))
        assertEquals(InputMode.TOUCH, InputMode.TOUCH.resolve(controllerConnected = true))
        assertEquals(InputMode.CONTROLLER, InputMode.CONTROLLER.resolve(controllerConnected = false))
    }

    @Test
    fun storeDefaultsToAutoAndKeepsTheChoice() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Nothing has been written yet in this test's application, so the default is read.
        assertEquals(InputMode.AUTO, InputModeStore.read(context))
        InputModeStore.write(context, InputMode.TOUCH)
        assertEquals(InputMode.TOUCH, InputModeStore.read(context))
    }
}
