package fenlefen.compose.ui.settings

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The driver picker, opened from Settings as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
class DriverPickerTest {
    // Effects run on a queued dispatcher, on this thread as on the device's main thread. The default unconfined one
    // resumes the sheet's driver list on the IO thread, where it can land while the sheet's window first composes
    // and never be shown. Under this one, performScrollTo never finishes a scroll, so the other settings tests keep
    // the default.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun chooseInTheDriverOptionsPicksAnInstalledDriverIntoTheConfig() {
        val lib = File(context.filesDir, "drivers/turnip/libvulkan_turnip.so").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        // The library's menu shows once it holds a game.
        libraryWithHalo(context)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Halo").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription(context.getString(R.string.lib_more)).performClick()
            tap(context.getString(R.string.lib_settings))
            waitFor(context.getString(R.string.xd_group_driver))
            tap(context.getString(R.string.xd_group_driver))
            tap(context.getString(R.string.xd_set_choose_driver))
            waitFor("libvulkan_turnip")
            tap("libvulkan_turnip")
            scenario.moveToState(Lifecycle.State.STARTED)
            assertTrue(File(context.filesDir, "config.toml").readText().contains("vulkan_lib_path = \"${lib.absolutePath}\""))
        }
    }
}
