package fenlefen.compose

import android.content.Intent
import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.view.InputDevice
import android.view.MotionEvent
import android.view.ViewGroup
import fenlefen.compose.companion.CompanionPadLink
import fenlefen.compose.companion.TcpConn
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.gamepad.ControlId
import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.ui.controls.plugInPad
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.util.ReflectionHelpers
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /** As [await], with the main clock running too, so the host's input loop ticks. */
    private fun awaitTicking(what: String, done: () -> Boolean) = await(what) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        done()
    }

    /** Plays [name] as the library's Play does, and waits for the first frame. */
    private fun play(name: String): Pair<File, EmulatorHostActivity> {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        SessionRuns.init(context)
        val game = File(context.cacheDir, "$name.iso").apply { writeBytes(ByteArray(2048)) }
        val intent = Intent(ACTION_LAUNCH_GAME).setClass(context, EmulatorHostActivity::class.java)
            .putExtra(EXTRA_GAME_URI, Uri.fromFile(game).toString()).putExtra(EXTRA_GAME_NAME, name)
        val activity = Robolectric.buildActivity(EmulatorHostActivity::class.java, intent).setup().get()
        await("the first frame") { activity.bootStatus.value == null && activity.session.hostPresentSubmissionCount() > 0 }
        return game to activity
    }

    @Test
    fun theTouchPadPressesItsButtonsInGame() {
        val (_, activity) = play("Touch Game")
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val a = activity.gamepad.controlsFor(GamepadConfigDto(), landscape = false).first { it.id == ControlId.A }
        fun touch(action: Int) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, a.xFraction * view.width, a.yFraction * view.height, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        touch(MotionEvent.ACTION_DOWN)
        assertTrue(activity.session.p1Holding(0))
        touch(MotionEvent.ACTION_UP)
        assertFalse(activity.session.p1Holding(0))
        activity.leave()
    }

    @Test
    fun aPadsAnalogTriggerPressesItsKeyAndThePadRumblesWhenTheGameAsks() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The pad's motor is stood for by the phone's vibrator, which records what it plays.
        val motor = context.getSystemService(Vibrator::class.java).also { shadowOf(it).setHasVibrator(true) }
        val pad = plugInPad(9).also { ReflectionHelpers.setField(it, "mVibrator", motor) }
        val (game, activity) = play("Pad Game")
        val t = SystemClock.uptimeMillis()
        val pull = MotionEvent.PointerProperties().apply { id = 0 }
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f) }
        val event = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, arrayOf(pull), arrayOf(coords), 0, 0, 1f, 1f, 9, 0, InputDevice.SOURCE_JOYSTICK, 0)
        Shadow.extract<ShadowInputEvent>(event).setDevice(pad)
        activity.dispatchGenericMotionEvent(event)
        assertTrue(activity.session.p1Holding(14))
        File(game.path + ".guest").writeText("rumble 0|0|40000\n")
        awaitTicking("the pad's rumble") { shadowOf(motor).isVibrating }
        activity.leave()
    }

    @Test
    fun aPhoneJoinsWithTheCodePlaysAsPlayerTwoGetsItsRumbleAndLeaves() = runBlocking {
        val (game, activity) = play("Phone Game")
        val keys = CopyOnWriteArrayList<String>()
        val core = activity.session
        ReflectionHelpers.setField(activity, "session", object : EmulatorSession by core {
            override fun sendKey(player: Int, gameKey: Int, pressed: Boolean) {
                keys += "$player:$gameKey:$pressed"
                core.sendKey(player, gameKey, pressed)
            }
        })
        activity.performMenuAction(InGameAction.PHONE_CONTROLLERS)
        awaitTicking("the host") { activity.phoneControllers.joinAt.value != null }
        val (code, at) = activity.phoneControllers.joinAt.value!!
        val port = Regex(":(\\d+)").find(at)!!.groupValues[1]
        val rumble = CopyOnWriteArrayList<Pair<Int, Int>>()
        fun phone(code: String) = CompanionPadLink(CoroutineScope(kotlinx.coroutines.Dispatchers.IO), { l, r -> rumble += l to r }).apply {
            connect("127.0.0.1:$port", code, "Phone") { TcpConn.connect((it as CompanionPadLink.Target.Tcp).host, it.port) }
        }
        val wrong = phone(if (code == "000000") "111111" else "000000")
        assertEquals(2, (withTimeout(5000) { wrong.state.first { it is CompanionPadLink.State.Idle } } as CompanionPadLink.State.Idle).why?.code)
        val player2 = phone(code)
        assertEquals(CompanionPadLink.State.Playing(1, null), withTimeout(5000) { player2.state.first { it is CompanionPadLink.State.Playing } })
        player2.key(3, true, -1)
        awaitTicking("the phone's key") { "1:3:true" in keys }
        File(game.path + ".guest").writeText("rumble 1|1000|2000\n")
        awaitTicking("the phone's rumble") { 1000 to 2000 in rumble }
        player2.leave()
        awaitTicking("the phone leaving") { "1:3:false" in keys && activity.controllerSlots.players[1] == null }
        activity.leave()
    }
}
