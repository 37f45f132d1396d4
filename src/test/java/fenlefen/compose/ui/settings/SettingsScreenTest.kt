/*
 * Opens the settings hub and a game's settings page as a user would, from the library menu or a
 * long press on the game's cover. The app helper writes the test game's library root, launches
 * MainActivity and waits for the cover. settings and gamePage then open a section by its title
 * before each test's block runs. The tests cover export and import, the driver card and picker, a
 * failed save and its retry, and the community and catalog rows. They also cover UI scale, log
 * export, log level and input options.
 */
package fenlefen.compose.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.AppContainer
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.ui.theme.UiScaleStore
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings hub and the game page's settings, opened from the library menu as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each use builds the File again and sees whether it exists at that moment.
     */
    private val global get() = File(context.filesDir, "config.toml")
    /**
     * getString is called without format arguments when none are given, so strings with literal
     * percent signs are not formatted.
     */
    private fun s(id: Int, vararg args: Any) = if (args.isEmpty()) context.getString(id) else context.getString(id, *args)
    /**
     * Waits up to 10 s for any node that contains the text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls before tapping, since sections further down the list may not be laid out yet.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Starts the app on a folder with the game Halo and runs [block]. */
    private fun app(block: (ActivityScenario<MainActivity>) -> Unit) {
        // Writes the library root before launch, so the app starts with the game already listed.
        libraryWithHalo(context)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Halo").fetchSemanticsNodes().isNotEmpty() }
            block(scenario)
        }
    }

    /** The app, with Settings opened from the library menu at [section]. */
    private fun settings(section: String, block: (ActivityScenario<MainActivity>) -> Unit) = app { scenario ->
        rule.onNodeWithContentDescription(s(R.string.lib_more)).performClick()
        // The section's title is waited for after Settings opens, then tapped.
        tap(s(R.string.lib_settings))
        waitFor(section)
        tap(section)
        block(scenario)
    }

    /** The app, with Halo's page opened by a long press at [section]. */
    private fun gamePage(section: String, block: (ActivityScenario<MainActivity>) -> Unit) = app { scenario ->
        rule.onAllNodesWithContentDescription("Halo").onFirst().performTouchInput { longClick() }
        // The game page is open once the section title shows.
        waitFor(section)
        tap(section)
        block(scenario)
    }

    /**
     * The global config is written with one line, exported, and then deleted. Import must then
     * restore exactly that line.
     */
    @Test fun userDataExportsToADocumentAndImportsAfterItsPlan() {
        global.writeText("[GPU]\nstore_shaders = false\n")
        val bundle = File(Files.createTempDirectory("bundle").toFile(), "data.zip")
        settings(s(R.string.xd_set_interface)) { scenario ->
            for (button in listOf(R.string.bundle_export, R.string.bundle_import)) {
                tap(s(button))
                scenario.onActivity { a ->
                    val started = shadowOf(a).nextStartedActivityForResult
                    shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bundle)))
                }
                if (button == R.string.bundle_export) {
                    // The export is done when the plural message, formatted for a count of 2,
                    // shows.
                    waitFor(context.resources.getQuantityString(R.plurals.bundle_exported, 2, 2))
                    // The config is deleted after the export, so only the import can bring it
                    // back.
                    global.delete()
                }
            }
            // The import first shows its plan, with 1 in the confirm text, and waits for
            // confirmation.
            waitFor(s(R.string.bundle_confirm, 1))
            // The last button with the import text is the plan's confirm button, not the one that
            // opened the picker.
            rule.onAllNodesWithText(s(R.string.bundle_import)).onLast().performClick()
            // The file exists again only after the confirmed import.
            rule.waitUntil(10_000) { global.isFile }
            assertEquals("[GPU]\nstore_shaders = false\n", global.readText())
        }
    }

    @Test fun theDriverCardShowsTheDriverOfTheLastRun() {
        val store = SessionRuns.store()
        // A run is begun and then marked running with a driver identity whose label and library
        // are the driver file's path.
        val run = store.begin("library", "/games/halo.iso", "0.5.0", pid = 1)
        val lib = File(context.filesDir, "drivers/1797480334606-c3e1b891/libvulkan_freedreno.so").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }.path
        // meta.json beside the driver gives the name and version that the card must show, joined
        // by a space.
        File(File(lib).parentFile, "meta.json").writeText("""{"name": "Freedreno Test", "version": "7.2"}""")
        store.running(run.runId, "4D5307E6", DriverIdentity(label = lib, library = lib), null, emptyList(), null)
        // Named as the driver picker names it, not by its path or folder.
        settings(s(R.string.xd_set_summary)) { rule.waitUntil(10_000) { rule.onAllNodes(hasText("Freedreno Test 7.2")).fetchSemanticsNodes().isNotEmpty() } }
    }

    @Test fun aGamesOpenButtonInTheSummaryOpensItsSettingsPage() {
        File(context.filesDir, "config").mkdirs()
        // A per-game config file for the test game's title id, so the summary lists that game with
        // an open button.
        File(context.filesDir, "config/4D5307E6.config.toml").writeText("[GPU]\nstore_shaders = false\n")
        settings(s(R.string.xd_set_summary)) {
            waitFor("Halo")
            rule.onAllNodesWithText(s(R.string.xd_data_open)).onFirst().performScrollTo().performClick()
            // The per-game settings note shows once the game's settings page is open.
            waitFor(s(R.string.set_game_note))
        }
    }

    @Test fun theGamePagesDriverRowOpensThePickerWithTheManageLink() {
        gamePage(s(R.string.xd_group_driver)) {
            tap(s(R.string.xd_set_choose_driver))
            waitFor(s(R.string.drv_system))
            // The picker opened from the game page carries a link to manage drivers.
            rule.onNodeWithText(s(R.string.xd_drv_manage)).assertExists()
        }
    }

    @Test fun aFailedSaveOnTheGamePageShowsAndRetries() {
        // A file sits where the per-game config folder should be, so saving the game's config
        // cannot create its file.
        val config = File(context.filesDir, "config").apply { writeText("not a folder") }
        gamePage(s(R.string.xd_group_driver)) { scenario ->
            tap(s(R.string.xd_set_choose_driver))
            rule.onAllNodesWithText(s(R.string.drv_system)).onLast().performClick()
            // Moving the activity to STARTED and back to RESUMED comes before the check; only then
            // is the failure text waited for.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            // The message is formatted with an empty detail and trimmed, so any error detail after
            // it still matches.
            waitFor(s(R.string.set_game_config_failed, "").trim())
            // Removing the file lets the retry create the config folder.
            config.delete()
            tap(s(R.string.set_retry_save))
            // Choosing the system driver saves an empty vulkan_lib_path for the game.
            assertTrue(File(config, "4D5307E6.config.toml").readText().contains("vulkan_lib_path = \"\""))
        }
    }

    @Test fun theCommunityAndCatalogRowsWriteTheirStores() {
        settings(s(R.string.xd_set_interface)) {
            // The control described as community off turns the community option on.
            rule.onNodeWithContentDescription(s(R.string.xd_set_community_off)).performScrollTo().performClick()
            // The first text field is the community address and the second is the catalog address.
            rule.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput("http://127.0.0.1:8080")
            rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("http://127.0.0.1:8081")
            rule.waitForIdle()
            assertNotNull(CommunityConfigs.fromSettings(context))
            // The catalog address goes to the catalog preferences under AppContainer's key.
            assertEquals(
                "http://127.0.0.1:8081",
                context.getSharedPreferences(AppContainer.CATALOG_PREFS, Context.MODE_PRIVATE).getString(AppContainer.KEY_CATALOG_URL, null),
            )
        }
    }

    @Test fun aLargerUiSizeKeepsTheSectionOpen() {
        settings(s(R.string.xd_set_interface)) {
            rule.onAllNodesWithContentDescription(s(R.string.ui_larger)).onFirst().performClick()
            rule.waitForIdle()
            // One tap on "larger" must raise the stored UI size above 1.
            assertTrue(UiScaleStore.read(context).size > 1f)
            // The section stays open after the size change, so its controls are still there.
            rule.onAllNodesWithContentDescription(s(R.string.ui_larger)).onFirst().assertExists()
        }
    }

    // The row's file step, without its toast: the test's unconfined dispatcher may resume the row's
    // coroutine on the IO thread, where a toast can't be made.
    @Test fun exportLogsGivesNoneWithoutSessionsAndAZipInDownloadsWithOne() {
        // With no session logs there is nothing to export, and the function returns null.
        assertEquals(null, exportLogsFile())
        File(context.filesDir, "logs/sessions").mkdirs()
        File(context.filesDir, "logs/sessions/1.log").writeText("boot\n")
        // One session log is enough to produce the zip, named fenlefen-logs.zip in the public
        // Downloads folder.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fenlefen-logs.zip"), exportLogsFile())
    }

    @Test fun theLogLevelRowShowsTheLogLevelOption() {
        settings(s(R.string.xd_set_diagnostics)) {
            // The last open button in the diagnostics section belongs to the log level row.
            rule.onAllNodesWithText(s(R.string.xd_data_open)).onLast().performScrollTo().performClick()
            // The row's subtitle is gone once the option's page replaces the section.
            rule.waitUntil(10_000) { rule.onAllNodesWithText(s(R.string.xd_set_log_level_sub)).fetchSemanticsNodes().isEmpty() }
            rule.onAllNodesWithText(s(R.string.st_t_logging_log_level)).onFirst().assertExists()
        }
    }

    @Test fun inputOptionsShowTheirTitles() {
        settings(s(R.string.xd_group_input)) {
            tap(s(R.string.xd_set_show_hidden))
            // performScrollTo fails when no node has the title, so the loop checks that each title
            // exists once hidden options are shown.
            for (title in listOf(R.string.set_left_deadzone, R.string.set_right_deadzone, R.string.set_touch_overlay)) {
                rule.onNodeWithText(s(title)).performScrollTo()
            }
        }
    }
}

/** Makes the library's folder one that holds the game Halo (title 4D5307E6). */
internal fun libraryWithHalo(context: Context) {
    // A fresh temporary folder for each call, holding Halo/default.xex with the header bytes
    // below.
    val folder = Files.createTempDirectory("games").toFile()
    File(folder, "Halo").mkdirs()
    File(folder, "Halo/default.xex").writeBytes(
        ByteBuffer.allocate(56).putInt(0x58455832).putInt(0).putInt(56).putInt(0).putInt(0).putInt(1)
            .putInt(0x00040006).putInt(32).putInt(0x1234).putInt(0).putInt(0).putInt(0x4D5307E6).put(0).put(0).put(1).put(1).putInt(0).array(),
    )
    // commit writes the root before the caller launches the activity.
    context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
        .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
}
