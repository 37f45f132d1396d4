/*
 * Shows DeadZoneRow for the left stick setting, bound to a SettingsViewModel over a ConfigStore in
 * a temporary folder. It presses the row's last clickable node, flushes the view model, and reads
 * the global config back to check the value written.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import fenlefen.compose.ui.settings.GlobalSettingsEditing
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeadZoneRowTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun plusWritesTheCoreLeftStickDeadZone() {
        val store = ConfigStore(tmp.root)
        // Dispatchers.Unconfined runs the store work on the calling thread, so flush has finished
        // writing before the config is opened.
        val vm = SettingsViewModel(store, io = Dispatchers.Unconfined)
        val left = SettingsSchema.byKey.getValue("HID|left_stick_deadzone_percentage")
        rule.setContent { XdTheme(InputMode.TOUCH) { DeadZoneRow("Left", left, GlobalSettingsEditing(vm, vm.values.value)) } }

        // The last clickable node is taken to be the plus control.
        rule.onAllNodes(hasClickAction()).onLast().performClick()
        rule.waitForIdle()
        vm.flush()
        val h = store.openGlobalConfig()
        assertEquals("1", h.getString("HID", "left_stick_deadzone_percentage"))
        // closeDiscard closes the handle without saving, since it was only read.
        h.closeDiscard()
    }
}
