/*
 * Tests PerGameSettingsScreen against a ConfigStore in a temporary folder. The test first writes
 * one game override into the store. It then builds GameSettingsViewModel on an unconfined
 * dispatcher, checks that the index counts the override, and resets it from its row until the view
 * model holds no overrides.
 */
package fenlefen.compose.ui.settings

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerGameSettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun indexCountsTheOverrideAndTheRowResetsIt() {
        val store = ConfigStore(tmp.root)
        // The config is closed after the write, so the view model reads the override from the
        // file.
        store.openGameConfig("4D5307E6").apply { setString("GPU", "store_shaders", "false"); close() }
        // With an unconfined io dispatcher, the view model's file work runs on the calling thread
        // and finishes before the next step.
        val vm = GameSettingsViewModel("4D5307E6", store, io = Dispatchers.Unconfined)
        rule.setContent { XdTheme(InputMode.TOUCH) { PerGameSettingsScreen(vm, "Halo 3", onBack = {}) } }

        // The one override written above makes the index read "1 overridden".
        rule.onNodeWithText("1 overridden").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("Store shaders").performScrollTo().assertIsDisplayed()
        // The row's reset control returns the setting to the global value by removing the
        // override.
        rule.onNodeWithContentDescription("Use the global value").performScrollTo().performClick()
        rule.waitForIdle()
        // An empty map means the override was dropped, not set equal to the global value.
        assertEquals(emptyMap<String, String>(), vm.overrides.value)
    }
}
