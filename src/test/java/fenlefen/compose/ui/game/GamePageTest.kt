/*
 * Drives the app through Robolectric from its library to one game's page, and checks what that
 * page shows and does. Each test first puts its inputs on disk or in shared preferences: a bare
 * executable header or a disc image that holds it, a library folder stored in the "library"
 * preferences, and where needed a local HTTP server named in the app's own settings. Only then
 * does it launch MainActivity, so the first scan and the first catalog refresh already see those
 * inputs. Every step goes through tap, await and openPage, which find nodes by their text or
 * content description and wait up to 20 seconds for screens that load in the background. Tests
 * that start a game build the host activity from the intent MainActivity sent, then poll the
 * session store until the run is recorded.
 */
package fenlefen.compose.ui.game

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Process
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import fenlefen.compose.AppContainer
import fenlefen.compose.EmulatorHostActivity
import fenlefen.compose.MainActivity
import fenlefen.compose.community.CommunityConfig
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.community.CommunitySettings
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.SessionRuns
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Path
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.annotation.Config

/** A game's page opened from the library, as a user does, on games with the title 4D5307E6. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GamePageTest {
    /**
     * An empty compose rule, because the tests launch their own activities through
     * ActivityScenario; the rule then finds whatever content those activities show.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The application context: the preferences written through it are the ones the launched
     * activities read.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** An XEX2 header whose execution info names the title 4D5307E6. */
    private fun xex(): ByteArray = ByteBuffer.allocate(56)
        .putInt(0x58455832).putInt(0).putInt(56).putInt(0).putInt(0).putInt(1)
        .putInt(0x00040006).putInt(32)
        .putInt(0x1234).putInt(0).putInt(0).putInt(0x4D5307E6).put(0).put(0).put(1).put(1).putInt(0)
        .array()

    /** A disc image whose file system holds default.xex (at sector 34) with that header. */
    private fun disc(): ByteArray {
        // 35 sectors of 2048 bytes (71,680 bytes) reach sector 34, the last one written below;
        // bytes that are not written stay zero. Little-endian order applies only to the ints and
        // shorts this function writes.
        val image = ByteBuffer.allocate(35 * 2048).order(ByteOrder.LITTLE_ENDIAN)
        image.position(32 * 2048)
        // At sector 32 (byte 65,536) comes the readable signature, then 33 and 2048, which match
        // the sector the entry below goes to and the sector size.
        image.put("MICROSOFT*XBOX*MEDIA".toByteArray()).putInt(33).putInt(2048)
        image.position(33 * 2048)
        // The entry gives 34 and 56, the sector where the header goes and the header's length; the
        // 11 before the name is the name's character count.
        image.putShort(0).putShort(0).putInt(34).putInt(56).put(0x20).put(11).put("DEFAULT.XEX".toByteArray())
        image.position(34 * 2048)
        // xex() fills its own buffer in ByteBuffer's default big-endian order, and put copies
        // those bytes as they are, so the disc's little-endian order leaves the header unchanged.
        return image.put(xex()).array()
    }

    /** Sets a games folder holding [file] with [bytes] as the library's only folder. */
    private fun library(file: String, bytes: ByteArray) {
        // TemporaryFolder.newFolder fails on a name that already exists, so this helper can run
        // only once per test.
        val folder = tmp.newFolder("games")
        // The file name may include a subfolder, as "Halo 3/default.xex" does; mkdirs creates it
        // so the file can be written.
        File(folder, file).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        // commit writes synchronously, so the root is stored before the activity launched next
        // reads it; the list holds only this folder.
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(folder.path))).commit()
    }

    /**
     * Polls for up to 20 seconds until some node shows exactly [text]; the rule fails the test if
     * time runs out.
     */
    private fun await(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the [index]th clickable [text], or what [described] names, scrolled into view first where it scrolls. */
    private fun tap(text: String, index: Int = 0, described: Boolean = false) =
        rule.onAllNodes((if (described) hasContentDescription(text) else hasText(text)) and hasClickAction())[index].let {
            // performScrollTo throws on a node outside any scrollable container, so runCatching
            // lets such nodes be clicked where they are.
            runCatching { it.performScrollTo() }
            it.performClick()
        }

    /** Opens the game's page by a long press on its cover. */
    private fun openPage(name: String) {
        // The cover exists only after the library's scan has found the game, so wait for it before
        // pressing.
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().isNotEmpty() }
        // A long press on the first node with that description; awaiting "Launch options" then
        // shows that the page has opened.
        rule.onAllNodes(hasContentDescription(name)).onFirst().performTouchInput { longClick() }
        await("Launch options")
    }

    /**
     * Finds a class by its bare name and calls its static start(Path, int) with a null receiver;
     * port 0 lets the system pick a free port, which callers read back from server.address.port.
     */
    private fun startServer(name: String, dir: File): HttpServer =
        Class.forName(name).getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, dir.toPath(), 0) as HttpServer

    @Test fun aRecommendedProfileAppliesThroughItsPreviewAndRestores() {
        val catalog = tmp.newFolder("catalog")
        // The file is named after the title. Its one profile has three values, one of them under a
        // section and key that the settings do not know.
        File(catalog, "4D5307E6.json").writeText(
            """{"profiles":[{"name":"Sharp","values":{"GPU|async_shader_compilation":"false","Display|show_debug_overlay":"true","Nope|unknown":"1"}}]}""",
        )
        val server = startServer("CatalogServer", catalog)
        // The catalog URL is stored before launch, so the library's refresh asks the local server
        // on its chosen port.
        context.getSharedPreferences(AppContainer.CATALOG_PREFS, Context.MODE_PRIVATE).edit()
            .putString(AppContainer.KEY_CATALOG_URL, "http://127.0.0.1:${server.address.port}").commit()
        library("Halo 3/default.xex", xex())
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                openPage("Halo 3")
                tap("All settings")
                tap("Presets")
                // Shown on the first open, once the library's catalog refresh lands; the unknown key is not counted.
                await("Apply 2 values")
                tap("Apply 2 values")
                await("Apply Sharp?")
                // The second match, the confirm button in the dialog; the first is the page's
                // button that opened the dialog.
                tap("Apply 2 values", 1)
                await("Sharp: 2 settings changed.")
                tap("OK")
                tap("Restore previous values")
                // The game set neither key before: each goes back to the value it falls back to.
                await(context.getString(fenlefen.compose.R.string.st_t_gpu_async_shader_compilation) + ": Off → On")
                tap("Restore")
                await(context.getString(fenlefen.compose.R.string.prof_msg_restored))
            }
        } finally {
            // Runs in finally so the server stops even when a step fails; 0 means it does not wait
            // for exchanges still in progress.
            server.stop(0)
        }
    }

    @Test fun communityConfigsAreFoundVotedPreviewedSharedAndDeleted() {
        val server = startServer("CommunityServer", tmp.newFolder("community"))
        val base = "http://127.0.0.1:${server.address.port}/"
        // Turns community configs on and points them at the local server.
        CommunitySettings.write(context, true, base)
        // A second client, with its own id, device model and folder, shares a config for the title
        // before launch, so the app's search finds one made on another device.
        CommunityConfigs(base, "other", CommunityConfig.Device(model = "Pixel"), "1", tmp.newFolder("other"))
            .share(CommunityConfigs.draft("4D5307E6", mapOf("GPU|async_shader_compilation" to "false")), "Smooth", "", CompatStatus.PLAYABLE)
        library("Halo 3/default.xex", xex())
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                openPage("Halo 3")
                tap("All settings")
                tap("Presets")
                tap("Search shared configs")
                await("Pixel · Another device")
                tap("Helped (0)")
                // The vote raises the count from 0 to 1.
                await("Helped (1)")
                tap("Preview")
                await("Apply Smooth?")
                // The preview dialog's Cancel, taken as the last match, closes the dialog without
                // applying anything.
                rule.onAllNodes(hasText("Cancel") and hasClickAction()).onLast().performClick()
                // Sharing needs settings of the game's own: a preset gives some.
                tap("Apply")
                tap("Share")
                // The first text field inside the share dialog receives the config's name.
                rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst().performTextInput("Mine")
                // The second "Share", which is the dialog's confirm button.
                tap("Share", 1)
                await("Your config was shared.")
                // The delete control is found by its content description, because it has no text.
                tap("Delete your config", described = true)
                await("Your config was deleted.")
            }
        } finally {
            server.stop(0)
        }
    }

    @Test fun theBundledPatchShowsAndABadAspectAddressIsToldAsSuch() {
        library("Halo 3/default.xex", xex())
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("Halo 3")
            tap("Content")
            // The title's bundled patch is listed on the Content tab without any setup in the
            // test.
            await("16:9 aspect ratio")
            tap("Manage patches")
            tap("Aspect ratio")
            // 0x1234 is typed as the address; the page answers that the patch was not added and
            // names that address.
            rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst().performTextInput("0x1234")
            tap("Create patch")
            await("Not added: 0x1234")
        }
    }

    @Test fun theContentPageListsAnInstalledTitleUpdateOnce() {
        // A title update of 4D5307E6 where the core keeps installed ones.
        val update = ByteBuffer.allocate(0x600).put("LIVE".toByteArray()).putInt(0x344, 0xB0000).putInt(0x360, 0x4D5307E6)
        // Because the absolute writes left the position at 4, it is set by hand before the name is
        // written.
        update.position(0x411)
        // "Update 2" in UTF-16BE takes 16 bytes from 0x411, well before the end at 0x600.
        update.put("Update 2".toByteArray(Charsets.UTF_16BE))
        // The file goes into the folder that ContentPaths gives for the title and for 0xB0000, the
        // same value written into the header.
        File(ContentPaths.contentDir("4D5307E6", 0xB0000).apply { mkdirs() }, "TU2").writeBytes(update.array())
        library("Halo 3/default.xex", xex())
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("Halo 3")
            tap("Content")
            tap("Manage content")
            tap("Installed")
            await("Update 2")
            // Exactly one row shows the update, and no button offers to install it again.
            rule.onAllNodes(hasText("Update 2")).assertCountEquals(1)
            rule.onAllNodes(hasText("Install again")).assertCountEquals(0)
        }
    }

    @Test fun compressingAndDeletingTheIsoLeavesTheZarInTheLibrary() {
        // 65,536 bytes cycling through 0 to 6, so the file is not all zeros.
        library("Halo 3.iso", ByteArray(64 * 1024) { (it % 7).toByte() })
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("Halo 3")
            tap("More", described = true)
            // "Compress to ZAR" sits under the menu described as "More"; when compression
            // finishes, the page offers to delete the ISO.
            tap("Compress to ZAR")
            await("Delete ISO")
            tap("Delete ISO")
            // The library's rescan drops the ISO, and the page leaves for the library.
            openPage("Halo 3")
            // After the rescan the game is listed again, now as the ZAR.
            await("ZAR")
        }
    }

    @Test fun aPlayedDiscsRunShowsOnItsPageWithItsEventsInWordsBesideAnInterruptedRun() {
        library("Halo 3.iso", disc())
        // An earlier run whose process left no exit record: the next launch ends it as interrupted.
        SessionRuns.init(context)
        // The earlier run is recorded under pid 1, not this process, so the loop below can pick
        // out the new run by Process.myPid(); it runs the title with the driver "Turnip".
        SessionRuns.store().run { running(begin("library", "content://halo", "0.5.0", pid = 1).runId, "4D5307E6", DriverIdentity("Turnip"), null, emptyList(), null) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openPage("Halo 3")
            tap("Play")
            lateinit var main: MainActivity
            // onActivity hands the activity out of the scenario, so its shadow can read the intent
            // it started.
            scenario.onActivity { main = it }
            // Play sends the launch intent in the background, so poll until an intent is queued.
            rule.waitUntil(10_000) { shadowOf(main).peekNextStartedActivity() != null }
            // Builds the host activity from that intent; setup takes it through creation up to the
            // resumed state.
            val game = Robolectric.buildActivity(EmulatorHostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val until = System.currentTimeMillis() + 20_000
            // The game runs until its run is recorded under the title the library read from the disc.
            while (SessionRuns.store().runs().none { it.titleId == "4D5307E6" && it.runningAt != null && it.pid == Process.myPid() && !it.state.final }) {
                check(System.currentTimeMillis() < until) { "no run of 4D5307E6" }
                // Each pass idles the main looper so that work the host posted can run, then
                // sleeps 20 ms; check fails the test once 20 seconds have passed.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // The host ends the game itself, so the run gets a proper end, unlike the crash in the
            // next test.
            game.leave()
            // Back from the game: the page reads its details again.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            // The second clickable "Performance" match.
            tap("Performance", 1)
            await("Left the game")
            tap("Runs")
            // The earlier run is listed as interrupted, with no frame numbers and with its
            // driver's name.
            await("Interrupted · No frame numbers for this run · Turnip")
        }
    }

    /**
     * This test's qualifiers replace the class's: a wide landscape screen. A game is launched and
     * its process then dies with a native crash; back in the library the app reports the crash,
     * and the run's report names the exit reason.
     */
    @Test @Config(qualifiers = "w1280dp-h800dp-land")
    fun aGameWhoseProcessCrashedHasItsAdviceWhenThePlayerIsBackInTheLibrary() {
        library("Halo 3.iso", disc())
        File(context.filesDir, "config").mkdirs()
        // A config for the title that names a Vulkan library path.
        File(context.filesDir, "config/4D5307E6.config.toml").writeText("[Vulkan]\nvulkan_lib_path = \"/drivers/turnip/libvulkan_freedreno.so\"\n")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openPage("Halo 3")
            // The number of runs before Play, so the loop can tell when this launch adds one.
            val earlier = SessionRuns.store().runs().size
            tap("Play")
            lateinit var main: MainActivity
            scenario.onActivity { main = it }
            rule.waitUntil(10_000) { shadowOf(main).peekNextStartedActivity() != null }
            val game = Robolectric.buildActivity(EmulatorHostActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            val until = System.currentTimeMillis() + 20_000
            // This launch's run (the newest) is recorded as running the title.
            while (SessionRuns.store().runs().let { it.size == earlier || it.first().titleId != "4D5307E6" }) {
                check(System.currentTimeMillis() < until) { "no run of 4D5307E6" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // The game's process dies: the host goes without its finish, and Android records a native crash with no words.
            game.pause().stop().destroy().get().session.stop()
            // The exit record carries this process's pid, the one the new run stored, so the app
            // can match the crash to that run.
            shadowOf(context.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setPid(Process.myPid()).setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                    .setDescription("").setTimestamp(System.currentTimeMillis()).build(),
            )
            // The player is back on the game page and goes back to the library, which reviews the crashed run once.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            await("Halo 3 crashed")
            // The notice is checked again after a second, so the test does not pass on a notice
            // that appears only briefly.
            Thread.sleep(1000)
            rule.onAllNodes(hasText("Halo 3 crashed")).onFirst().assertExists()
            // The run's report gives the exit's reason alone.
            openPage("Halo 3")
            tap("Performance", 1)
            // The share button is enabled only once the report is ready, so wait for that before
            // tapping.
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("Share run report") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            tap("Share run report")
            // The trailing newline in the match means nothing follows the reason on its line,
            // because the exit's description was empty.
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("exit: reason ${ApplicationExitInfo.REASON_CRASH_NATIVE}\n", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
