/*
 * Writes session logs under the app's files directory and checks SessionLogs. The export for
 * sharing must strip paths, network addresses, a mail address and account ids while keeping the
 * file name. The session list names sessions by file, and a session's start time comes from its id
 * rather than the file's date. A second test checks where ContentPaths puts a title's content of a
 * given type and which type numbers count as launchable.
 */
package fenlefen.compose.core

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreFilesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun sessionLogExportRedactsPathsAddressesAndXuids() {
        val dir = File(context.filesDir, "logs/sessions").apply { mkdirs() }
        File(dir, "s1.log").writeText(
            "opening /storage/emulated/0/Games/Halo 3/default.xex\n" +
                "peer 192.168.1.20 mac aa:bb:cc:dd:ee:ff mail me@example.com\n" +
                "signed in E000123456789ABC (0x0009000000ABCDEF)\n",
        )
        val text = SessionLogs.exportRedactedForSharing(context, "s1").readText()
        // Each sensitive piece must be absent, and the assertion message names the piece that
        // leaked.
        listOf("emulated/0/Games", "192.168.1.20", "aa:bb:cc", "me@example.com", "E000123456789ABC", "0009000000ABCDEF")
            .forEach { assertFalse(it, text.contains(it)) }
        // Replaced pieces leave the markers <ip> and <xuid>, and the file name default.xex
        // survives while its folders go.
        assertTrue(text, text.contains("default.xex") && text.contains("<ip>") && text.contains("<xuid>"))
        assertEquals(listOf("s1"), SessionLogs.sessions().map { it.id })
        // A session started when its id says, however late its log was last written.
        File(dir, "20261217-101500-42.log").writeText("boot\n")
        // The expected time is the id's date and time read in the default time zone, with the -42
        // suffix left out.
        val started = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).parse("20261217-101500")!!.time
        assertEquals(started, SessionLogs.sessions().single { it.id == "20261217-101500-42" }.startedAt)
    }

    @Test
    fun contentPathsAndLaunchableTypes() {
        val root = ContentPaths.contentRoot()
        // The lowercase title id comes out uppercase, and type 0xB0000 becomes eight hex digits
        // under a folder of sixteen zeros.
        assertEquals(File(root, "0000000000000000/4D5307E6/000B0000"), ContentPaths.contentDir("4d5307e6", 0xB0000))
        assertTrue(ContentPaths.isLaunchableGameType(0x7000))
        assertTrue(ContentPaths.isLaunchableGameType(0xD0000))
        // Type 2 and the 0xB0000 content type used above are not launchable, while 0x7000 and
        // 0xD0000 are.
        assertFalse(ContentPaths.isLaunchableGameType(2))
        assertFalse(ContentPaths.isLaunchableGameType(0xB0000))
    }
}
