/*
 * Runs the library screen over a real view model and a temporary folder that holds two games, and
 * exercises search, favorites and Play. showLibrary sets the folder as if it had been picked,
 * composes the screen, and waits until both covers show and the refresh has stopped; every test
 * calls it first. Covers are found by content description, which is the game's name.
 */
package fenlefen.compose.ui.library

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.data.GameRepository
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library screen over a real view model and a folder of two games; wide, so the detail pane shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class GameLibraryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var vm: GameLibraryViewModel
    private lateinit var folder: File

    private fun showLibrary() {
        val context = rule.activity
        // Two 64-byte files; their names, without the extension, become the covers' names.
        folder = Files.createTempDirectory("games").toFile().apply {
            listOf("Halo 3.iso", "Forza.zar").forEach { File(this, it).writeBytes(ByteArray(64)) }
        }
        vm = GameLibraryViewModel(
            context,
            GameRepository(File(context.filesDir, "library")),
            CompatCatalogStore(File(context.filesDir, "catalog.json"), { null }, { error("offline") }),
        )
        // Sets the folder before composing, so the scan is already running when the screen
        // appears.
        vm.onRealPathFolderPicked(folder.path)
        rule.setContent {
            XdTheme(InputMode.TOUCH) { GameLibraryScreen(vm, { _, _ -> }, {}, mutableStateOf(false)) }
        }
        // The scan's spinner has stopped before any test acts.
        rule.waitUntil(20_000) { covers("Forza") && covers("Halo 3") && !vm.isRefreshing.value }
    }

    private fun covers(name: String) =
        rule.onAllNodesWithContentDescription(name).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun searchAndFilterNarrowTheGrid() {
        showLibrary()
        // Lowercase "forz" matches "Forza", so the search ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("forz")
        rule.waitForIdle()
        assertTrue(covers("Forza"))
        assertTrue(!covers("Halo 3"))
        // No clear button is shown while the search has matches.
        rule.onNodeWithText("Clear search").assertDoesNotExist()
        // performTextInput appends, so the query becomes "forzx", which matches nothing; the empty
        // state offers to clear the search.
        rule.onNode(hasSetTextAction()).performTextInput("x")
        rule.onNodeWithText("No games match.").assertExists()
        rule.onNodeWithText("Clear search").performClick()
        rule.waitUntil(5_000) { covers("Halo 3") && covers("Forza") }
    }

    @Test
    fun theStarMakesAFavoriteThatTheFavoritesTabShows() {
        showLibrary()
        // On the wide layout, clicking the cover selects the game for the detail pane, whose star
        // is described as "Favorites".
        rule.onNodeWithContentDescription("Halo 3").performClick()
        rule.onNodeWithContentDescription("Favorites").performClick()
        rule.waitForIdle()
        // The view model holds one favorite, which gamesOf resolves to Halo 3.
        val halo = vm.gamesOf(vm.favorites.value.single()).single()
        assertEquals("Halo 3", halo.name)
        // The "Favorites" text is the tab; selecting it leaves only Halo 3.
        rule.onNodeWithText("Favorites").performClick()
        rule.waitUntil(5_000) { !covers("Forza") }
        assertTrue(covers("Halo 3"))
    }

    @Test
    fun playStartsTheEmulatorHostWithTheGame() {
        showLibrary()
        rule.onNodeWithContentDescription("Forza").performClick()
        rule.onNodeWithText("Play").performClick()
        val shadow = shadowOf(rule.activity)
        // The intent is started in the background, so wait until one is queued.
        rule.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val intent = shadow.nextStartedActivity
        assertEquals(ACTION_LAUNCH_GAME, intent.action)
        assertEquals(EMULATOR_HOST_ACTIVITY, intent.component?.className)
        // The URI extra carries the file's plain path.
        assertEquals(File(folder, "Forza.zar").path, intent.getStringExtra(EXTRA_GAME_URI))
        assertEquals("Forza", intent.getStringExtra(EXTRA_GAME_NAME))
    }
}
