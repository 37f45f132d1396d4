/*
 * Tests controller screens reached from the library menu, with a game pad registered through
 * Robolectric's input device shadow. plugInPad builds the device with an id, a descriptor and
 * gamepad plus joystick sources. openFromLibraryMenu stores a game folder, sets touch input,
 * launches MainActivity and picks a menu entry, returning the scenario for the test to close. The
 * tests check that the controller test sees a pad's key press, that the manifest asks for
 * internet, vibration and Bluetooth connect, and that a per-pad rumble choice can be set.
 */
package fenlefen.compose.ui.controls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.InputModeStore
import java.nio.file.Files
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.util.ReflectionHelpers

/** Plugs in a game controller with device id [id], as the system lists it. */
internal fun plugInPad(id: Int): InputDevice {
    val context = ApplicationProvider.getApplicationContext<Context>()
    // The name given here is what the screens later show for the pad.
    val pad = ShadowInputDevice.makeInputDeviceNamed("Pad $id")
    // The fields are written by reflection. The id must match the deviceId of key events sent
    // later, as 7 does in the controller test.
    ReflectionHelpers.setField(pad, "mId", id)
    ReflectionHelpers.setField(pad, "mDescriptor", "pad-$id")
    ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK)
    // Registering the device with the InputManager puts it in the system's device list.
    shadowOf(context.getSystemService(InputManager::class.java)).addInputDevice(pad)
    return pad
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PadsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun openFromLibraryMenu(entry: Int): ActivityScenario<MainActivity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val folder = Files.createTempDirectory("games").toFile()
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
        // Under AUTO a connected pad resolves to CONTROLLER, so TOUCH is stored to keep the touch
        // layout while a pad is present.
        InputModeStore.write(context, InputMode.TOUCH) // a phone user with a pad plugged in
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val more = context.getString(R.string.lib_more)
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription(more)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(more).performClick()
        rule.onNodeWithText(context.getString(entry)).performClick()
        // The caller owns the returned scenario and must close it.
        return scenario
    }

    @Test fun theControllerTestHearsAPadsKeys() {
        plugInPad(7)
        openFromLibraryMenu(R.string.lib_menu_test_controllers).use { scenario ->
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Pad 7", ignoreCase = true)).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity {
                // Sends down and then up for button A; the device id argument 7 ties both events
                // to the pad added above.
                for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    it.dispatchKeyEvent(KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD))
                }
            }
            // A pressed and let go shows as seen.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("✓ A")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun theAppAsksForWhatThePhoneLinkRumbleAndBluetoothNeed() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // requestedPermissions comes from the manifest that Robolectric loads for the app.
        val asked = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.INTERNET, Manifest.permission.VIBRATE, Manifest.permission.BLUETOOTH_CONNECT)))
    }

    @Test fun everyPerPadRumbleChoiceIsReachableOnAPhone() {
        plugInPad(8)
        val context = ApplicationProvider.getApplicationContext<Context>()
        openFromLibraryMenu(R.string.lib_menu_test_controllers).use {
            // The path goes to the controls area, then its pads section, then the pad's rumble
            // choices.
            rule.onNodeWithText(context.getString(R.string.xd_area_controls)).performClick()
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(context.getString(R.string.xd_ctl_sec_pads))).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(context.getString(R.string.xd_ctl_sec_pads)).performClick()
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Pad 8", ignoreCase = true)).fetchSemanticsNodes().isNotEmpty() }
            // performScrollTo brings the choice into view on the 891dp-tall screen before it is
            // checked and clicked.
            rule.onNodeWithText(context.getString(R.string.rumble_high)).performScrollTo().assertIsDisplayed().performClick()
            // The confirmation string is formatted with the pad name and the chosen level.
            val set = context.getString(R.string.xd_pad_rumble_set, "Pad 8", context.getString(R.string.rumble_high))
            rule.waitUntil(5_000) { rule.onAllNodes(hasText(set)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
