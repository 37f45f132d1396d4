/*
 * Checks four rules of the core package. StorageAccess lets one holder in at a time while a second
 * waits. LaunchOptions turns into core command-line arguments. Gamertag accepts some names and
 * refuses others. PerformancePanel rounds frame times up to fixed bounds and keeps the recent
 * window apart from the whole run.
 */
package fenlefen.compose.core

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {

    @Test
    fun storageLeaseIsHeldAndReleasedInTurn() = runBlocking {
        val first = StorageAccess.acquire()
        // The second acquire runs on the same runBlocking thread, so five yields give it every
        // chance to finish if it could.
        val second = async { StorageAccess.acquire() }
        repeat(5) { yield() }
        assertFalse("a second holder must wait", second.isCompleted)
        first.close()
        // The repeated close must not release the lease that the waiting acquire is about to get.
        first.close() // closing twice releases once
        val lease = second.await()
        // After the first lease closes, the waiting acquire gets a held lease and storage reads as
        // busy.
        assertTrue(lease.isHeld && StorageAccess.isBusy)
        lease.close()
        assertFalse(StorageAccess.isBusy)
    }

    @Test
    fun launchOptionsBecomeCoreArguments() {
        val options = LaunchOptions(
            profileXuid = "e000aaaa00000001", driver = "/d/libvulkan.so", module = " alt.xex ",
            noPatches = true, ignoreGameSettings = true, commandLine = " -demo ",
            overrides = mapOf("vsync" to "false"),
        )
        // The chosen profile becomes P1 and leaves the slot it held; the others keep theirs.
        val args = options.toArgs(listOf("E000BBBB00000002", null, "E000AAAA00000001", "E000CCCC00000003"))
        assertEquals(
            listOf(
                "--vsync=false", "--profile_slot_0=E000AAAA00000001", "--profile_slot_3=E000CCCC00000003",
                "--vulkan_lib_path=/d/libvulkan.so", "--launch_module=alt.xex", "--apply_patches=false",
                "--ignore_game_config=true", "--cl=-demo",
            ),
            args,
        )
        // Default options with no profiles produce no arguments at all.
        assertEquals(emptyList<String>(), LaunchOptions().toArgs(emptyList()))
    }

    @Test
    fun gamertagRules() {
        // Accepted names run from one letter to fifteen characters, with single inner spaces and
        // digits after the first letter.
        listOf("A", "Player1", "Big Boss 2", "ABCDEFGHIJKLMNO").forEach { assertTrue(it, Gamertag.isValid(it)) }
        // Refused: empty, a leading digit, leading, trailing or double spaces, sixteen characters,
        // a dash, and non-ASCII letters.
        listOf("", "1Player", " Lead", "Trail ", "Two  Spaces", "ABCDEFGHIJKLMNOP", "Dash-Tag", "Ünï").forEach {
            assertFalse(it, Gamertag.isValid(it))
        }
    }

    @Test
    fun performancePanelBoundsRoundUpToTheNextStep() {
        // 16.7 and 17.0 fall under 17, 17.1 rounds up to the next bound of 23, and 900 lies past
        // the last bound, giving OVER.
        assertEquals(17, PerformancePanel.underMs(16.7))
        assertEquals(17, PerformancePanel.underMs(17.0))
        assertEquals(23, PerformancePanel.underMs(17.1))
        assertEquals(PerformancePanel.OVER, PerformancePanel.underMs(900.0))
        assertEquals("< 17 ms", PerformancePanel.bound(17))
        assertEquals("> 500 ms", PerformancePanel.bound(PerformancePanel.OVER))

        // The frame recorded at time 0 is 20 seconds before the rest, outside the 10-second recent
        // window.
        val panel = PerformancePanel(recentWindowMs = 10_000)
        // An old slow frame leaves the recent window but stays in the run's p99.
        panel.record(0, 60.0, 16.0)
        (1..99).forEach { panel.record(20_000L + it * 16, 16.6, 60.0) }
        val snap = panel.snapshot(null, null, null, null, ThermalWatch.Level.OK, null, emptyList(), emptyList())
        // The 99 recent frames of 16.6 ms all sit under 17, so nothing counts as a stutter.
        assertEquals(PerformancePanel.Recent(17, 17, false), snap.recent)
        // With 100 frames in the run, the single 60 ms frame is the top 1%, and the p99 still
        // reads 17.
        assertEquals(17, snap.run?.p99UnderMs)
        // A 40 ms frame at 21 700, inside the window, is enough to mark the recent frames as
        // stuttering.
        panel.record(21_700, 40.0, 25.0)
        assertTrue(panel.snapshot(null, null, null, null, ThermalWatch.Level.OK, null, emptyList(), emptyList()).recent!!.stutters)
    }
}
