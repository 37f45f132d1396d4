/*
 * Runs the whole app on folders of made-up game files, through ActivityScenario and Compose
 * semantics queries under Robolectric. Helpers build byte images: an executable header with a
 * chosen title id, and a disc image that places that header in its file system. start writes a
 * folder as the library root into the "library" preferences and then launches MainActivity. The
 * waitFor, waitForCover and openPage helpers then find screens by text or by content description.
 * Each test checks one job seen from the library: the sort chip, the wide pane and launching a
 * game, catalog reports, disc content install, the guide, the collections area, title id reads and
 * ratings.
 */
package fenlefen.compose.ui.library

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import fenlefen.compose.AppContainer
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.patches.PatchPaths
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.InputModeStore
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The library's jobs from the start, on a folder of made-up games. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class LibraryJobsTest {
    /**
     * An empty rule, because each test launches MainActivity itself through start after writing
     * its preferences.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every launched scenario is kept here so the After method can close it, including when a test
     * fails partway.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After fun closeScenarios() = scenarios.forEach { it.close() }
    /**
     * Resolves a string resource, with format arguments, so the assertions match the text as the
     * app shows it.
     */
    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    /** A minimal XEX2 header naming the title [titleId]. */
    private fun xex(titleId: Int = 0x4D5307E6): ByteArray = ByteBuffer.allocate(56)
        .putInt(0x58455832).putInt(0).putInt(56).putInt(0).putInt(0).putInt(1)
        .putInt(0x00040006).putInt(32)
        .putInt(0x1234).putInt(0).putInt(0).putInt(titleId).put(0).put(0).put(1).put(1).putInt(0)
        .array()

    /** A disc image whose file system holds default.xex (at sector 34) with that header. */
    private fun disc(): ByteArray = ByteBuffer.allocate(35 * 2048).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The buffer holds 35 sectors of 2048 bytes. Positions are set in whole sectors, and the
        // writes at sector 32 use little-endian ints.
        position(32 * 2048)
        put("MICROSOFT*XBOX*MEDIA".toByteArray()).putInt(33).putInt(2048)
        position(33 * 2048)
        // This record carries 34 and 56, which are the sector the header is written to below and
        // that header's byte length from xex().
        putShort(0).putShort(0).putInt(34).putInt(56).put(0x20).put(11).put("DEFAULT.XEX".toByteArray())
        // After the apply block the position stays at sector 34, so the put after it writes the
        // header there.
        position(34 * 2048)
    }.put(xex()).array()

    /** A library folder holding [files] (path in the folder to its bytes). */
    private fun folderOf(vararg files: Pair<String, ByteArray>): File = Files.createTempDirectory("games").toFile().also { folder ->
        for ((name, bytes) in files) File(folder, name).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    }

    /** Starts the app on [folder] as its game folder. */
    private fun start(folder: File): ActivityScenario<MainActivity> {
        // commit writes synchronously, so the root is stored before MainActivity starts and reads
        // it.
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /**
     * Builds a fresh temporary folder from name-to-bytes pairs and starts the app on it.
     */
    private fun start(vararg files: Pair<String, ByteArray>) = start(folderOf(*files))

    /**
     * With substring true, any node whose text contains the given text counts as a match.
     */
    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(20_000) { shows(text, substring) }

    /**
     * Game covers are found by a content description equal to the game's name, waiting up to 20 s.
     */
    private fun waitForCover(name: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A long press on the cover opens the game's page. The page's overview section header confirms
     * that it opened.
     */
    private fun openPage(name: String) {
        waitForCover(name)
        rule.onNodeWithContentDescription(name).performTouchInput { longClick() }
        waitFor(text(R.string.xd_game_sec_overview))
    }

    /** Every text [text] on screen is laid out on one line, not cut short. */
    private fun fitsOneLine(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes()
        .all { node ->
            val layouts = mutableListOf<TextLayoutResult>()
            // The action fills the list with the node's text layout. If a node gives no layout or
            // more than one, single() throws and the test fails.
            node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            layouts.single().lineCount == 1 && !layouts.single().isLineEllipsized(0)
        }

    /**
     * The test runs on a narrow portrait screen instead of the class's wide landscape one.
     */
    @Test @Config(qualifiers = "w411dp-h891dp")
    fun theSortChipShowsTheCurrentSort() {
        start("Halo 3.iso" to ByteArray(64))
        val sort = text(R.string.lib_sort_name_asc)
        waitFor(sort)
        // A width above zero shows that the chip was laid out with room for its text, not only
        // placed in the tree.
        assertTrue(rule.onNodeWithText(sort).fetchSemanticsNode().size.width > 0)
    }

    // Real text measures: the pane's widths only tell with the fonts drawn.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWidePaneFitsPlayTheTitleAndLabelsAndCountsPatches() {
        // A title without a bundled patch file, so the counts are this file's alone.
        File(PatchPaths.patchesDir(), "4D5307E7 - Halo 3.patch.toml").writeText(
            "title_name = \"Halo 3\"\ntitle_id = \"4D5307E7\"\nhash = [\"0123456789ABCDEF\"]\n" +
                listOf("Widescreen" to true, "60 FPS" to false).mapIndexed { i, (name, on) ->
                    "\n[[patch]]\n    name = \"$name\"\n    is_enabled = $on\n" +
                        "    [[patch.be32]]\n        address = 0x8200000$i\n        value = 0x3FE38E39\n"
                }.joinToString(""),
        )
        // Title id 0x4D5307E7 matches the patch file written above, so the page counts that file's
        // two patches.
        val scenario = start("Halo 3/default.xex" to xex(0x4D5307E7))
        waitForCover("Halo 3")
        rule.onNodeWithContentDescription("Halo 3").performClick()
        // "1/2" is one enabled patch ("Widescreen", is_enabled true) out of the file's two.
        waitFor("1/2")
        // Each label is also the assertion's message, so a failure names the text that wrapped or
        // was cut short.
        for (label in listOf(text(R.string.lib_play), "Halo 3", text(R.string.lib_patches))) assertTrue(label, fitsOneLine(label))
        rule.onNodeWithText(text(R.string.lib_play)).performClick()
        var launched = false
        rule.waitUntil(10_000) {
            // nextStartedActivity removes each intent from the queue as it is read. The sequence
            // drains the queue until it is null, and launched keeps a hit from an earlier poll.
            scenario.onActivity { a -> launched = launched || generateSequence { shadowOf(a).nextStartedActivity }.any { it.action == ACTION_LAUNCH_GAME } }
            launched
        }
    }

    @Test
    fun theGamePageShowsTheCatalogMessageAndReports() {
        // The served folder holds one JSON report file per title id, named for the id that xex()
        // writes by default.
        val served = Files.createTempDirectory("catalog").toFile()
        File(served, "4D5307E6.json").writeText(
            """{"reports":[{"status":"PLAYABLE","note":"Runs to the credits","appVersion":"0.5.0","gpuDevice":"Stand-in","createdAt":1}]}""",
        )
        // CatalogServer is loaded by name through reflection and started with port 0. That port
        // lets the system pick a free one, which is read back from server.address.
        val server = Class.forName("CatalogServer").getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, served.toPath(), 0) as HttpServer
        try {
            val scenario = start("Halo/default.xex" to xex())
            openPage("Halo")
            // No catalog address is set yet, so the page shows the refusal text with its reason.
            waitFor(text(R.string.lib_catalog_refused, "no catalog address set"))
            // The address typed in Settings counts at the page's next opening.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithContentDescription(text(R.string.lib_more)).performClick()
            rule.onNodeWithText(text(R.string.lib_settings)).performClick()
            rule.onNodeWithText(text(R.string.xd_set_interface)).performClick()
            // The second text field in the Interface section takes the catalog address, as
            // theCommunityAndCatalogRowsWriteTheirStores also shows.
            rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("http://127.0.0.1:${server.address.port}")
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            openPage("Halo")
            waitFor("Runs to the credits", substring = true)
            // The page's settings may have fetched the catalog first.
            assertTrue(shows(text(R.string.lib_catalog_updated, 1)) || shows(text(R.string.lib_catalog_current)))
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop(0)
        }
    }

    @Test
    fun aDiscWithContentNotInstalledOffersTheInstall() {
        // The content folders sit beside the image for two title ids, and only the first matches
        // the title id in the disc's header.
        start("Forza.iso" to disc(), "\$Content/4D5307E6/00000002/Map Pack" to ByteArray(16), "\$Content/4D530001/00000002/Other" to ByteArray(16))
        waitForCover("Forza")
        rule.onNodeWithContentDescription("Forza").performClick()
        rule.onNodeWithText(text(R.string.lib_play)).performClick()
        // Pressing Play on a disc whose content is not installed must offer the install before
        // launching.
        waitFor(text(R.string.lib_install_disc_title))
        rule.onNodeWithText(text(R.string.lib_install)).performClick()
        // The core installs the image's own content, not the other title's beside it.
        waitFor(text(R.string.cm_installed, "Forza.iso"))
        assertTrue(File(ContentPaths.contentDir("4D5307E6", 2), "Map Pack").isFile)
        assertFalse(File(ContentPaths.contentDir("4D530001", 2), "Other").exists())
    }

    @Test
    fun theGuideOpensDiagnostics() {
        // Controller mode is written before the app starts, so the first screen already uses
        // controller layout.
        InputModeStore.write(context, InputMode.CONTROLLER)
        start("Halo 3.iso" to ByteArray(64))
        waitFor(text(R.string.xd_lib_sheet))
        rule.onNodeWithText(text(R.string.xd_lib_sheet)).performClick()
        waitFor(text(R.string.xd_hint_menu))
        rule.onNodeWithText(text(R.string.xd_hint_menu)).performClick()
        rule.onNodeWithText(text(R.string.xd_guide_diagnostics)).performClick()
        waitFor(text(R.string.dg_intro))
    }

    @Test
    fun controllerModeLeavesOutAnUnknownPatchCount() {
        InputModeStore.write(context, InputMode.CONTROLLER)
        start("Halo 3.iso" to ByteArray(64))
        waitFor(text(R.string.xd_lib_never_played))
        // The resource is formatted with an empty count and matched as a substring, so any label
        // for a patch count fails the test. With a zero-filled image the count is unknown, and the
        // label must be left out instead of shown empty.
        assertFalse(shows(text(R.string.xd_lib_patches_short, ""), substring = true))
    }

    @Test @Config(qualifiers = "w411dp-h891dp")
    fun theCollectionsAreaShowsTheFirstCollection() {
        val folder = folderOf("Halo 3.iso" to ByteArray(64), "Forza.iso" to ByteArray(64))
        // The collection is written straight into preferences as JSON. Its member is the file's
        // absolute path, the key the app matches collection members by.
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("collections", """[{"name":"Racing","members":["${File(folder, "Forza.iso").absolutePath}"]}]""").commit()
        start(folder)
        waitForCover("Halo 3")
        rule.onNodeWithContentDescription(text(R.string.lib_more)).performClick()
        rule.onNodeWithText(text(R.string.lib_settings)).performClick()
        waitFor(text(R.string.xd_set_subtitle))
        rule.onNodeWithText(text(R.string.xd_area_collections)).performClick()
        // The cover of the game outside the collection must go away first; the wait for the
        // member's cover then shows the filter took effect.
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("Halo 3")).fetchSemanticsNodes().isEmpty() }
        waitForCover("Forza")
    }

    @Test
    fun aPageThatNeedsATitleIdReadsItFirst() {
        // The 64 zero bytes carry no readable header, so opening saves must stop at the unreadable
        // title id message.
        val folder = folderOf("Halo/default.xex" to ByteArray(64))
        start(folder)
        openPage("Halo")
        rule.onNodeWithText(text(R.string.xd_game_sec_data)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.xd_data_saves_open)).performScrollTo().performClick()
        waitFor(text(R.string.lib_title_id_unreadable))
        // The header is written into the same file after the failure. The next tap must read the
        // title id again instead of keeping the failed result.
        File(folder, "Halo/default.xex").writeBytes(xex())
        rule.onNodeWithText(text(R.string.xd_data_saves_open)).performScrollTo().performClick()
        waitFor(text(R.string.sv_title))
    }

    @Test
    fun aSavedRatingShowsOnThePageAtOnce() {
        start("Halo/default.xex" to xex())
        openPage("Halo")
        rule.onNodeWithText(text(R.string.xd_compat_rate)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.compat_playable)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Runs to the credits")
        rule.onNodeWithText(text(R.string.common_save)).performClick()
        // The rating dialog must close before the saved note is looked for on the page.
        rule.waitUntil(10_000) { !shows(text(R.string.rate_title)) }
        // The note shows on the page without reopening it.
        waitFor("Runs to the credits")
    }
}
