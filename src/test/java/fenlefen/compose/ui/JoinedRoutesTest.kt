/*
 * Drives MainActivity under Robolectric on a fixed phone-sized screen to check that library entry
 * points open other screens. Each test first stores a temporary game folder in the "library"
 * preferences so the library renders. It then launches the activity and polls the semantics tree
 * with waitUntil before each interaction. The first test walks three menu entries, checks a known
 * text on each screen and goes back. The second long-presses a cover to open its game page, then
 * checks that Play starts an activity with the launch action and the game file's path.
 */
package fenlefen.compose.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.ui.library.ACTION_LAUNCH_GAME
import fenlefen.compose.ui.library.EXTRA_GAME_URI
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class JoinedRoutesTest {
    /**
     * An empty compose rule sets no content of its own; it finds the hierarchy that
     * ActivityScenario launches, so every rule query must come after the launch.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun theLibraryMenuOpensTheJoinedScreens() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A game folder is set, so the library (and its menu) shows instead of the no-folder notice.
        val folder = Files.createTempDirectory("games").toFile()
        // commit() returns only after the write, so the roots are stored before MainActivity
        // starts and reads them.
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
        val more = context.getString(R.string.lib_more)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            for ((entry, shows) in listOf(
                R.string.lib_settings to R.string.xd_set_subtitle,
                R.string.lib_menu_keymap to R.string.xd_km_sub,
                R.string.lib_menu_test_controllers to R.string.ct_intro,
            )) {
                // The menu button must be present before each click: on the first pass the library
                // is still loading, and on later passes the screen is returning from the back
                // press.
                rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription(more)).fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithContentDescription(more).performClick()
                rule.onNodeWithText(context.getString(entry)).performClick()
                val text = context.getString(shows)
                rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
                // Back pops the opened screen so the next pass starts from the library again;
                // without it the menu button would not be found.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }

    @Test fun aLongPressOnACoverOpensTheGamePageWhosePlayStartsTheHost() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The file's 64 bytes are all zero. The test expects the cover's content description to be
        // the file name without its extension.
        val folder = Files.createTempDirectory("games").toFile().apply { File(this, "Halo 3.iso").writeBytes(ByteArray(64)) }
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("Halo 3")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("Halo 3").performTouchInput { longClick() }
            // Seeing this section text proves the game page is open before Play is pressed.
            val launch = context.getString(R.string.xd_game_sec_launch)
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(launch)).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(context.getString(R.string.lib_play)).performClick()
            var intent: Intent? = null
            // nextStartedActivity takes the start Robolectric recorded, and reading it inside
            // onActivity keeps the read on the main thread. The loop ends once a start has been
            // recorded.
            rule.waitUntil(10_000) { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
            assertEquals(ACTION_LAUNCH_GAME, intent!!.action)
            // For a file found in a library root, the extra carries its plain file path.
            assertEquals(File(folder, "Halo 3.iso").path, intent!!.getStringExtra(EXTRA_GAME_URI))
        }
    }
}
