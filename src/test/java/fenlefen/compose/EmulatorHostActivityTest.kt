package fenlefen.compose

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import fenlefen.compose.savestate.SaveStateOpStatus
import fenlefen.compose.sessions.RunState
import fenlefen.compose.ui.ingame.InGameAction
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.ui.library.ACTION_LAUNCH_GAME
import fenlefen.compose.ui.library.EXTRA_GAME_NAME
import fenlefen.compose.ui.library.EXTRA_GAME_URI

@RunWith(RobolectricTestRunner::class)
class EmulatorHostActivityTest {

    /** Runs the main looper, letting real time pass for the stand-in core, until [done]. */
    private fun await(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun bootsRecordsTheRunSavesLoadsKeepsChangesAndEndsTheRunOnLeave() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        SessionRuns.init(context)
        val game = File(context.cacheDir, "Demo Game.iso").apply { writeBytes(ByteArray(2048)) }
        val intent = Intent(ACTION_LAUNCH_GAME).setClass(context, EmulatorHostActivity::class.java)
            .putExtra(EXTRA_GAME_URI, Uri.fromFile(game).toString()).putExtra(EXTRA_GAME_NAME, "Demo Game")
        val activity = Robolectric.buildActivity(EmulatorHostActivity::class.java, intent).setup().get()

        // Boots on the stand-in core to the first frame, and the run is recorded as running the title.
        await("the first frame") { activity.bootStatus.value == null && activity.session.hostPresentSubmissionCount() > 0 }
        val title = activity.activeTitleState.value
        assertNotNull(title)
        await("the running record") { SessionRuns.store().runs().any { it.titleId == title && it.runningAt != null } }

        // Save to the quick slot, then load it back.
        activity.openSaveStates()
        await("the slots") { activity.saveStatesState.value.slots.size == 6 && !activity.saveStatesState.value.isBusy }
        activity.saveToSelectedSlot()
        await("the save") { !activity.saveStatesState.value.isBusy && activity.saveStatesState.value.banner != null }
        assertTrue(activity.saveStatesState.value.slots[0].loadable)
        activity.loadSelectedSlot()
        await("the load") { !activity.saveStatesState.value.isBusy && activity.saveStatesState.value.banner?.messageRes == R.string.savestate_ok_loaded }
        assertTrue(activity.saveStatesState.value.hasUndo)
        assertEquals(SaveStateOpStatus.OK, activity.saveStatesState.value.canSaveStatus)

        // A guest message box, raised by the game's input, takes the panel keys; the selection stays on its two buttons.
        activity.closeSaveStates(resume = true)
        File(game.path + ".guest").writeText("message Demo|Continue?|Yes|No\n")
        await("the message box") { activity.panelNav() == PanelNav.MESSAGE_BOX }
        activity.movePanelSelection(PanelNav.MESSAGE_BOX, 5)
        assertEquals(1, activity.panelSelectedState.intValue)
        activity.answerMessageBox(activity.panelSelectedState.intValue)
        await("the answer") { !activity.hasGuestPrompt() }

        // A live change from the menu is counted, and quitting with "keep" writes it to the game's file.
        activity.adjustMenuAction(InGameAction.FPS, 1)
        assertEquals(1, activity.sessionChanges.intValue)
        activity.chooseMenuQuit(true)
        await("leaving") { activity.isFinishing }
        val own = activity.inGameConfig.store.openGameConfig(title!!).values()
        assertEquals("5", own.entries.single { it.key.endsWith("|framerate_limit") }.value)

        // Leaving ends the run.
        val run = SessionRuns.store().runs().first { it.titleId == title }
        assertEquals(RunState.ENDED, run.state)
    }
}
