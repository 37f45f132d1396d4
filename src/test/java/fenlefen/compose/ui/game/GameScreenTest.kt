package fenlefen.compose.ui.game

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat
import fenlefen.compose.data.GameRepository
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import fenlefen.compose.ui.library.ACTION_LAUNCH_GAME
import fenlefen.compose.ui.library.EMULATOR_HOST_ACTIVITY
import fenlefen.compose.ui.library.EXTRA_GAME_URI
import fenlefen.compose.ui.library.GameLibraryViewModel
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game page of one game: its title shows and Play starts the emulator host with it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class GameScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsTheTitleAndPlayStartsTheHost() {
        val context = rule.activity
        val file = File(Files.createTempDirectory("games").toFile(), "Forza.zar").apply { writeBytes(ByteArray(64)) }
        val game = Game("Forza Horizon", file.path, GameFormat.ZAR, null)
        val library = GameLibraryViewModel(
            context,
            GameRepository(File(context.filesDir, "library")),
            CompatCatalogStore(File(context.filesDir, "catalog.json"), { null }, { error("offline") }),
        )
        val compress = GameCompressViewModel(context.applicationContext as Application)
        rule.setContent {
            XdTheme(InputMode.TOUCH) {
                GameScreen(game, library, compress, null, null, null, GameScreenLinks(onBack = {}))
            }
        }
        rule.onAllNodesWithText("Forza Horizon").onFirst().assertExists()
        rule.onAllNodesWithText("Play").onFirst().performClick()
        val shadow = shadowOf(rule.activity)
        rule.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val intent = shadow.nextStartedActivity
        assertEquals(ACTION_LAUNCH_GAME, intent.action)
        assertEquals(EMULATOR_HOST_ACTIVITY, intent.component?.className)
        assertEquals(file.path, intent.getStringExtra(EXTRA_GAME_URI))
    }
}
