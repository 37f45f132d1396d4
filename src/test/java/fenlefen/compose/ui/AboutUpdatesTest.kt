/*
 * UI tests that launch MainActivity under Robolectric on a 411x891 dp screen, open the library's
 * overflow menu, and check the Updates and About pages. One updates test serves a release feed
 * from a local ReleasesServer over a temp directory, passed in through a system property. It
 * checks that a release older than the app's 0.5.0 is not offered and that a newer one is.
 */
package fenlefen.compose.ui

import android.content.Context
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
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AboutUpdatesTest {
    /**
     * An empty compose rule is used because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Polls for up to 10 seconds until some node contains the text; waitUntil throws if the time
     * runs out.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the app and opens [entry] of the library menu. */
    private fun open(entry: Int): ActivityScenario<MainActivity> {
        // Before launch, stores one temp-directory library root with commit, which writes
        // synchronously.
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(Files.createTempDirectory("games").toString()))).commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits for the menu button, found by its content description, before clicking it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription(text(R.string.lib_more))).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(text(R.string.lib_more)).performClick()
        // The entry is scrolled into view before the click, because it may lie below the visible
        // part of the menu.
        rule.onNodeWithText(text(entry)).performScrollTo().performClick()
        return scenario
    }

    @Test fun theRunsFeedOffersOnlyANewerRelease() {
        val root = Files.createTempDirectory("releases").toFile()
        // Creates app/<tag>/fenlefen.apk with 64 zero bytes and sets the tag directory's modified
        // time.
        fun release(tag: String, at: Long) = File(root, "app/$tag").apply { mkdirs(); File(this, "fenlefen.apk").writeBytes(ByteArray(64)); setLastModified(at) }
        release("v0.4.0", 1_000_000L)
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // feed URL.
        val server = ReleasesServer.start(root.toPath(), 0)
        System.setProperty("fenlefen.feed_url", "http://127.0.0.1:${server.address.port}/app/releases")
        try {
            open(R.string.lib_menu_updates).use {
                waitFor("fenlefen 0.5.0")
                // An older release is no update.
                rule.onNodeWithText(text(R.string.xd_up_check_now)).performClick()
                // Only v0.4.0 exists, which is older than 0.5.0, so the page reports the latest
                // version.
                waitFor(text(R.string.upd_latest))
                // A newer release is added after the first check, so the second check must offer
                // it.
                release("v0.6.0", 2_000_000L)
                rule.onNodeWithText(text(R.string.xd_up_check_now)).performClick()
                waitFor("v0.6.0")
            }
        } finally {
            // The property is cleared and the server stopped even when the test fails, so later
            // tests do not see this feed.
            System.clearProperty("fenlefen.feed_url")
            server.stop(0)
        }
    }

    @Test fun updatesSaysWhenItLastCheckedBeforeAnyCheck() {
        // A saved feed URL is set, but the test only checks the page as it stands before any check
        // runs.
        context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putString("feed_url", "http://127.0.0.1:9/releases").commit()
        open(R.string.lib_menu_updates).use {
            waitFor("checked " + text(R.string.xd_lib_never))
            // The "never" shown for the last check must not be the never-played text.
            assertTrue(rule.onAllNodes(hasText(text(R.string.xd_lib_never_played), substring = true)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun aboutShowsTheVersionTheDeviceAndTheCoresExtensions() {
        open(R.string.lib_menu_about).use {
            waitFor(text(R.string.ab_version, "0.5.0"))
            waitFor(text(R.string.xd_ab_k_device))
            rule.onNodeWithText(text(R.string.xd_ab_full_report)).performScrollTo().performClick()
            // The full report counts three Vulkan extensions, formatted with the matching plural
            // string.
            waitFor(context.resources.getQuantityString(R.plurals.xd_ab_v_vulkan, 3, 3))
            rule.onNodeWithText("VK_KHR_swapchain").assertExists()
        }
    }
}
