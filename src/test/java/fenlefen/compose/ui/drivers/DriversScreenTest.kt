/*
 * Drives the driver management screen in MainActivity against a local HTTP server started by
 * ReleasesServer over a temporary folder. release writes one driver zip under drivers/turnip-25.1
 * with a library entry and a meta.json. openDrivers stores a game folder, launches the activity
 * and follows the library menu through settings to the driver screen. One test adds sources in the
 * editor, checks the refusals, sees the release listed and removes the source. The other downloads
 * the release, answers the probe activity with success, and checks the selected driver, the
 * next-launch note and the switch back to the system driver.
 */
package fenlefen.compose.ui.drivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.driver.DriverProbeActivity
import fenlefen.compose.driver.DriverRepository
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DriversScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val root = Files.createTempDirectory("releases").toFile()
    /**
     * Port 0 takes any free port, and source is built from the port actually bound.
     */
    private val server = ReleasesServer.start(root.toPath(), 0)
    private val source = "http://127.0.0.1:${server.address.port}/drivers/releases"

    /**
     * Stops the server after each test without delay.
     */
    @After fun stop() = server.stop(0)

    /** A driver release on the stand-in: a zip with an arm64 library and its name and version. */
    private fun release() {
        // The 128-byte array is written as the zip's library entry.
        val elf = ByteArray(128).also { byteArrayOf(0x7F, 'E'.code.toByte(), 'L'.code.toByte(), 'F'.code.toByte(), 2, 1).copyInto(it); it[16] = 3; it[18] = 183.toByte() }
        ZipOutputStream(File(File(root, "drivers/turnip-25.1").apply { mkdirs() }, "turnip.zip").outputStream()).use { z ->
            z.putNextEntry(ZipEntry("libvulkan_freedreno.so")); z.write(elf)
            // meta.json supplies the name and version that show as "Turnip 25.1" once the driver
            // is installed.
            z.putNextEntry(ZipEntry("meta.json")); z.write("""{"name":"Turnip","version":"25.1"}""".toByteArray())
        }
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * substring matching lets a wait find text that is part of a longer line.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openDrivers(): ActivityScenario<MainActivity> {
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(Files.createTempDirectory("games").toString()))).commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Library menu, Settings, its summary, then the driver card's manage button.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription(text(R.string.lib_more))).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(text(R.string.lib_more)).performClick()
        rule.onNodeWithText(text(R.string.lib_settings)).performClick()
        waitFor(text(R.string.xd_set_summary))
        rule.onNodeWithText(text(R.string.xd_set_summary)).performClick()
        waitFor(text(R.string.xd_drv_manage))
        rule.onNodeWithText(text(R.string.xd_drv_manage)).performScrollTo().performClick()
        waitFor(text(R.string.xd_drv_title))
        return scenario
    }

    @Test fun aSourceIsAddedCheckedListedAndRemoved() {
        release()
        openDrivers().use {
            rule.onNodeWithText(text(R.string.drv_sources_edit)).performScrollTo().performClick()
            waitFor(text(R.string.drv_sources_note))
            val add = text(R.string.drv_source_add)
            // Three inputs in order: an ftp URL refused as invalid, the server URL accepted, then
            // the same URL refused as a duplicate. A null refusal means no message is awaited.
            for ((input, refusal) in listOf("ftp://127.0.0.1/x" to R.string.drv_source_invalid, source to null, source to R.string.drv_source_duplicate)) {
                // performTextReplacement replaces the whole field each time rather than appending.
                rule.onNode(hasSetTextAction()).performTextReplacement(input)
                rule.onNodeWithText(add).performClick()
                if (refusal != null) waitFor(text(refusal))
            }
            rule.onNodeWithText(text(R.string.xd_done)).performClick()
            // The stand-in's release is offered, from the source just added.
            waitFor("turnip-25.1")
            rule.onNodeWithText(text(R.string.drv_sources_edit)).performScrollTo().performClick()
            // Index 0 takes the first remove button; only one source was added.
            rule.onAllNodesWithContentDescription(text(R.string.common_remove))[0].performClick()
            rule.onNodeWithText(text(R.string.xd_done)).performClick()
            // The removal must reach the sources DriverRepository stores, not only the screen.
            rule.waitUntil(10_000) { DriverRepository.sources(context).isEmpty() }
            waitFor(text(R.string.drv_sources_none))
        }
    }

    @Test fun aDownloadedDriverGoesByItsPackageName() {
        release()
        // The source is stored before launch, so the screen lists the release without going
        // through the editor.
        DriverRepository.setSources(context, listOf(source))
        openDrivers().use { scenario ->
            waitFor("turnip-25.1")
            rule.onNodeWithText(text(R.string.drv_download_install)).performClick()
            // The probe passes: the driver is selected.
            rule.waitUntil(10_000) { scenario.withActivity { shadowOf(this).peekNextStartedActivityForResult() != null } }
            scenario.onActivity { activity ->
                val probe = shadowOf(activity).nextStartedActivityForResult
                // Replies RESULT_OK with EXTRA_PROBE_OK set to true, to the intent just taken.
                shadowOf(activity).receiveResult(probe.intent, Activity.RESULT_OK, Intent().putExtra(DriverProbeActivity.EXTRA_PROBE_OK, true))
            }
            waitFor("Turnip 25.1")
            // No session ran since: the note says when the choice applies, not "The last session ran ."
            waitFor(text(R.string.xd_drv_next_launch))
            rule.onNodeWithText(text(R.string.xd_drv_use_system)).performClick()
            waitFor(text(R.string.xd_drv_back_to, "Turnip 25.1"))
        }
    }
}

/**
 * Runs block on the activity through onActivity, which returns after the block has run on the main
 * thread, so result is set by the time it is returned. The cast is unchecked because T may itself
 * be nullable.
 */
private fun <A : Activity, T> ActivityScenario<A>.withActivity(block: A.() -> T): T {
    var result: T? = null
    onActivity { result = it.block() }
    @Suppress("UNCHECKED_CAST") return result as T
}
