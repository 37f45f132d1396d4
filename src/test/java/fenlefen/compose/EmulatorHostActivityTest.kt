/*
 * Tests the emulator host activity under Robolectric: each test launches it with the library's
 * Play intent, waits for the first frame, then steers it through menu actions, Compose touch
 * input, pad and phone input and lines written to the game's ".guest" file. Checks go to the
 * session, the run store, the config files and what the screen shows. `start` records every host
 * in `started` so `@After` can make each one leave. Because the running game keeps Compose busy,
 * tests turn off the main clock's auto-advance and step frames and the main looper by hand.
 * `SyncFolderProvider` serves a cache folder as a document tree for the save-sync test.
 */
package fenlefen.compose

import android.content.Intent
import android.content.Context
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.os.SystemClock
import android.os.Vibrator
import android.app.Presentation
import android.view.Display
import android.view.InputDevice
import android.view.MotionEvent
import fenlefen.compose.companion.CompanionPadLink
import fenlefen.compose.companion.TcpConn
import fenlefen.compose.core.DualScreenDashboard
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.gamepad.GamepadEmitter
import fenlefen.compose.gamepad.OnScreenControl
import fenlefen.compose.ui.controls.plugInPad
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.shadow.api.Shadow
import org.robolectric.android.internal.DisplayConfig
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowDisplayManager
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
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.runtime.snapshots.Snapshot
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.saves.SaveBackups
import fenlefen.compose.settings.ProfileBootGuard
import fenlefen.compose.ui.ingame.LaunchFailure
import fenlefen.compose.ui.library.EXTRA_DISC_LABELS
import fenlefen.compose.ui.library.EXTRA_DISC_PATHS
import fenlefen.compose.ui.library.EXTRA_GAME_ART
import fenlefen.compose.ui.library.EXTRA_LAUNCH_ARGS
import fenlefen.compose.savestate.SaveStateOpStatus
import fenlefen.compose.sessions.RunState
import fenlefen.compose.ui.ingame.InGameAction
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.ui.library.ACTION_LAUNCH_GAME
import fenlefen.compose.ui.library.EXTRA_GAME_NAME
import fenlefen.compose.ui.library.EXTRA_GAME_URI
import fenlefen.compose.settings.ConfigStore

@RunWith(RobolectricTestRunner::class)
class EmulatorHostActivityTest {
    /**
     * The empty rule attaches to whatever activity the test builds itself; it supplies the
     * semantics queries and the `mainClock` that tests step by hand.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The intent the library's Play sends for [game]. */
    private fun playIntent(game: File): Intent = Intent(ACTION_LAUNCH_GAME).setClass(context, EmulatorHostActivity::class.java)
        .putExtra(EXTRA_GAME_URI, game.path).putExtra(EXTRA_GAME_NAME, game.nameWithoutExtension)

    private val started = mutableListOf<EmulatorHostActivity>()

    /** One game runs at a time: each test's host leaves at its end. */
    @After
    fun leaveTheGames() = started.forEach { it.leave() }

    /**
     * `setup()` runs the activity through create, start and resume before it is handed back and
     * recorded.
     */
    private fun start(intent: Intent): EmulatorHostActivity =
        Robolectric.buildActivity(EmulatorHostActivity::class.java, intent).setup().get().also { started += it }

    /** Taps the node showing [text] once it shows, then runs the frames by hand: the running game never lets Compose idle. */
    private fun tap(text: String) {
        // Each round flushes pending snapshot changes and advances 16 ms of frame time, so the
        // node can show up without Compose ever idling.
        await(text) { Snapshot.sendApplyNotifications(); rule.mainClock.advanceTimeBy(16); rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text).performClick()
        // From here on the clock stays manual for the rest of the test; later steps advance it
        // explicitly.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(500)
    }

    /** Starts the host with [intent] and waits for the game's first frame. */
    private fun play(intent: Intent): EmulatorHostActivity {
        // The run store is initialised before the host starts, so `SessionRuns.store()` is ready
        // for the host and for the test's assertions.
        SessionRuns.init(context)
        val activity = start(intent)
        // Booted means no boot status is left and the session has presented at least one frame.
        await("the first frame") { activity.bootStatus.value == null && activity.session.hostPresentSubmissionCount() > 0 }
        return activity
    }

    /** Runs the main looper, letting real time pass for the stand-in core, until [done]. */
    private fun await(what: String, done: () -> Boolean) {
        // The 20 s deadline is wall-clock time, because the core runs on its own threads in real
        // time, not on Robolectric's clock.
        val until = System.currentTimeMillis() + 20_000
        // `done` is checked before each wait, so a condition that already holds returns at once; a
        // timeout fails the test with an IllegalStateException naming `what`.
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping 20 ms between idles gives the core's threads real time to post their next
            // results to the main looper.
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
        val activity = start(intent)

        // Boots on the stand-in core to the first frame, and the run is recorded as running the title.
        await("the first frame") { activity.bootStatus.value == null && activity.session.hostPresentSubmissionCount() > 0 }
        val title = activity.activeTitleState.value
        assertNotNull(title)
        // The record is written off the main thread, so this waits for a run of this title that
        // has a running time.
        await("the running record") { SessionRuns.store().runs().any { it.titleId == title && it.runningAt != null } }

        // While the game runs, the boot guard's file sits in filesDir.
        assertTrue(File(context.filesDir, ProfileBootGuard.FILE_NAME).isFile)

        // Save to the quick slot, then load it back.
        activity.openSaveStates()
        // Six slots are expected, and the list must stop being busy before a save may start.
        await("the slots") { activity.saveStatesState.value.slots.size == 6 && !activity.saveStatesState.value.isBusy }
        activity.saveToSelectedSlot()
        await("the save") { !activity.saveStatesState.value.isBusy && activity.saveStatesState.value.banner != null }
        assertTrue(activity.saveStatesState.value.slots[0].loadable)
        activity.loadSelectedSlot()
        // A load counts as done only once the banner carries the loaded message, not just any
        // banner.
        await("the load") { !activity.saveStatesState.value.isBusy && activity.saveStatesState.value.banner?.messageRes == R.string.savestate_ok_loaded }
        assertTrue(activity.saveStatesState.value.hasUndo)
        assertEquals(SaveStateOpStatus.OK, activity.saveStatesState.value.canSaveStatus)

        // A guest message box, raised by the game's input, takes the panel keys; the selection stays on its two buttons.
        activity.closeSaveStates(resume = true)
        // Writing a line to the game's path plus ".guest" is how these tests make the game ask for
        // something; the `await` that follows waits for the host to react.
        File(game.path + ".guest").writeText("message Demo|Continue?|Yes|No\n")
        await("the message box") { activity.panelNav() == PanelNav.MESSAGE_BOX }
        // Moving five steps from the first of the box's two buttons must end on index 1: the
        // selection never leaves those two buttons.
        activity.movePanelSelection(PanelNav.MESSAGE_BOX, 5)
        assertEquals(1, activity.panelSelectedState.intValue)
        activity.answerMessageBox(activity.panelSelectedState.intValue)
        await("the answer") { !activity.hasGuestPrompt() }

        // A live change from the menu is counted, and quitting with "keep" writes it to the game's file.
        activity.adjustMenuAction(InGameAction.FPS, 1)
        assertEquals(1, activity.sessionChanges.intValue)
        // `true` chooses to keep the change, so leaving writes it to the game's own config.
        activity.chooseMenuQuit(true)
        await("leaving") { activity.isFinishing }
        val own = activity.inGameConfig.store.openGameConfig(title!!).values()
        // Config keys end in "|framerate_limit"; `single` also checks that exactly one such key
        // was written.
        assertEquals("5", own.entries.single { it.key.endsWith("|framerate_limit") }.value)

        // Leaving ends the run.
        val run = SessionRuns.store().runs().first { it.titleId == title }
        assertEquals(RunState.ENDED, run.state)

        // A short session left from the menu is no failed boot: the next launch keeps the game's own setting.
        val short = play(intent).apply { performMenuAction(InGameAction.EXIT_GAME) }
        await("the boot record cleared") { !short.profileBootGuard.isPendingFor(title) }
        // A third launch must still read "5"; a boot wrongly taken as failed could have dropped
        // the game's own setting.
        assertEquals("5", play(intent).inGameConfig.store.openGameConfig(title).values().entries.single { it.key.endsWith("|framerate_limit") }.value)
    }

    /** As [await], with the main clock running too, so the host's input loop ticks. */
    private fun awaitTicking(what: String, done: () -> Boolean) = await(what) {
        // `idleFor` advances the looper's clock by 20 ms on each round, so delayed tasks such as
        // the input loop's ticks run as well.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        done()
    }

    /** A game file in the cache, as the library lists it. */
    /** Plays [name] and opens the side drawer with a swipe from the left edge. */
    private fun playWithDrawerOpen(name: String): EmulatorHostActivity {
        // After the first frame, the clock goes manual and 500 ms of frames run before the swipe.
        val activity = play(playIntent(gameFile(name)))
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(500)
        // The swipe starts at the left edge, 30% down the screen, and ends 80% of the way across
        // within 300 ms.
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { swipe(percentOffset(0f, 0.3f), percentOffset(0.8f, 0.3f), 300) }
        settleDrawer()
        return activity
    }

    /** The drawer settles in coroutines on the main looper: run it and the frames by hand. */
    private fun settleDrawer() = repeat(60) { shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeBy(16) }

    /**
     * Each call writes 2048 zero bytes to "<name>.iso" in the cache, replacing any file of that
     * name.
     */
    private fun gameFile(name: String) = File(context.cacheDir, "$name.iso").apply { writeBytes(ByteArray(2048)) }

    /** Natively drawn, so that the Menu button above the pad is as wide as its word. */
    @Test @Config(qualifiers = "w640dp-h360dp-land-xhdpi") @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onTheSmallestPhoneInLandscapeTheTouchPadPressesEachButtonAtItsCentreAndTheSticksTakeTheirRings() {
        val activity = play(playIntent(gameFile("Touch Game")))
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(500)
        val screen = rule.onAllNodes(isRoot()).onFirst()
        // Each button of the default landscape layout is pressed at its fraction of the screen:
        // `xFraction` 0.5 falls at mid-width.
        for (b in activity.gamepad.controlsFor(GamepadConfigDto(), landscape = true).filterIsInstance<OnScreenControl.Button>()) {
            // Every on-screen button must map to a game key; `!!` fails the test for one that does
            // not.
            val key = GamepadEmitter.keyOf(b.id)!!
            screen.performTouchInput { down(percentOffset(b.xFraction, b.yFraction)) }
            // The button's id names the failure, and the key must be held while the finger is down
            // and released after `up()`.
            assertTrue(b.id.name, activity.session.p1Holding(key))
            screen.performTouchInput { up() }
            assertFalse(activity.session.p1Holding(key))
        }
        touchEachStickAllRoundItsRing(activity, landscape = true)
    }

    @Test
    fun aSwipeFromTheLeftEdgeOpensTheSideDrawerWhoseFpsLimitReachesTheCore() {
        val activity = playWithDrawerOpen("Drawer Game")
        // The FPS slider is the only node with progress-range semantics; a tap at its centre sets
        // a value that must reach the core as "framerate_limit".
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertIsDisplayed().performTouchInput { click(center) }
        rule.mainClock.advanceTimeBy(500)
        assertEquals(activity.menuFps().toString(), activity.session.changedSettings()!!["framerate_limit"])
    }

    @Test @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun editControlsInTheSideDrawerOpensTheLayoutEditor() {
        val activity = playWithDrawerOpen("Edit Game")
        // The editor opens only once the drawer has settled, hence `settleDrawer` before the
        // check.
        rule.onNodeWithText("Edit controls").assertIsDisplayed().performTouchInput { click(center) }
        settleDrawer()
        assertTrue(activity.editorOpen.value)
        rule.onNodeWithText("Save and close").assertIsDisplayed()
    }

    @Test @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun exitInTheSideDrawerWithAChangeClosesTheDrawerAndTheAnswerLeaves() {
        val activity = playWithDrawerOpen("Exit Game")
        // The tap on the slider makes a change, so exiting asks first; answering Save must then
        // close the host.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).performTouchInput { click(center) }
        rule.onNodeWithText("Exit emulation").performClick()
        // The dialog's state is sent on by hand: after some earlier tests of this class, Compose's own notice of the
        // change never comes under Robolectric.
        await("the exit question") {
            Snapshot.sendApplyNotifications()
            rule.mainClock.advanceTimeBy(16)
            rule.onAllNodesWithText("Exit").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Exit").performClick()
        settleDrawer()
        rule.onNodeWithText(context.getString(R.string.common_save)).performClick()
        // Leaving is checked through `isFinishing`, which turns true once the host has called
        // finish.
        await("leaving") { activity.isFinishing }
    }

    @Test @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    fun onTheSmallestPhoneBothSticksTakeTouchesAllRoundTheirRingsAndNoButtonLiesOnThem() {
        val activity = play(playIntent(gameFile("Stick Game")))
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(500)
        touchEachStickAllRoundItsRing(activity, landscape = false)
    }

    /** Sixteen directions, at three distances out to each stick's ring's edge: the stick takes each touch, and no button. */
    private fun touchEachStickAllRoundItsRing(activity: EmulatorHostActivity, landscape: Boolean) {
        val core = activity.session
        val axes = CopyOnWriteArrayList<Int>()
        // The private `session` field is swapped for a delegate that records every axis sent with
        // a non-zero value and passes each call on to the real session.
        ReflectionHelpers.setField(activity, "session", object : EmulatorSession by core {
            override fun sendAxis(player: Int, axis: Int, value: Float) {
                if (value != 0f) axes += axis
                core.sendAxis(player, axis, value)
            }
        })
        val screen = rule.onAllNodes(isRoot()).onFirst()
        // Only analog sticks are touched; each `stick` still carries the fractions and base size
        // used below.
        for (stick in activity.gamepad.controlsFor(GamepadConfigDto(), landscape).filter { it is OnScreenControl.AnalogStick }) {
            // Sixteen angles, `i * π / 8`, are 22.5° apart; the distances are 30%, 65% and just
            // under 100% of the ring's radius.
            for (i in 0 until 16) for (f in listOf(0.3f, 0.65f, 0.999f)) {
                val a = i * Math.PI / 8
                axes.clear()
                screen.performTouchInput {
                    // The radius is half the base size in dp times `f`: a 100 dp base at 0.65 puts
                    // the touch 32.5 dp from the centre, converted to pixels.
                    val r = (f * stick.baseSizeDp / 2).dp.toPx()
                    down(androidx.compose.ui.geometry.Offset(stick.xFraction * width + r * Math.cos(a).toFloat(), stick.yFraction * height + r * Math.sin(a).toFloat()))
                }
                // No game key 0 to 15 may be held, and at least one axis must have moved; the
                // message names the stick, direction and distance.
                assertTrue("${stick.id} $i $f", (0..15).none { activity.session.p1Holding(it) } && axes.isNotEmpty())
                screen.performTouchInput { up() }
            }
        }
    }

    @Test
    fun aPadsAnalogTriggerPressesItsKeyAndThePadRumblesWhenTheGameAsks() {
        // The pad's motor is stood for by the phone's vibrator, which records what it plays.
        val motor = context.getSystemService(Vibrator::class.java).also { shadowOf(it).setHasVibrator(true) }
        // The pad's private vibrator field is pointed at the app's shadowed vibrator; the pad's
        // device id 9 matches the event below.
        val pad = plugInPad(9).also { ReflectionHelpers.setField(it, "mVibrator", motor) }
        val game = gameFile("Pad Game")
        val activity = play(playIntent(game))
        val t = SystemClock.uptimeMillis()
        val pull = MotionEvent.PointerProperties().apply { id = 0 }
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f) }
        // One pointer with its left trigger fully pulled, from device 9 as a joystick source; the
        // other arguments are zero or 1.
        val event = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, arrayOf(pull), arrayOf(coords), 0, 0, 1f, 1f, 9, 0, InputDevice.SOURCE_JOYSTICK, 0)
        // Robolectric's shadow binds the event to the pad, so the host sees which device sent it.
        Shadow.extract<ShadowInputEvent>(event).setDevice(pad)
        activity.dispatchGenericMotionEvent(event)
        assertTrue(activity.session.p1Holding(14))
        File(game.path + ".guest").writeText("rumble 0|0|40000\n")
        // `awaitTicking` is needed here, since the rumble reaches the motor only on the host's
        // ticking loop.
        awaitTicking("the pad's rumble") { shadowOf(motor).isVibrating }
    }

    @Test
    fun aPhoneJoinsWithTheCodePlaysAsPlayerTwoGetsItsRumbleAndLeaves() = runBlocking {
        val game = gameFile("Phone Game")
        val activity = play(playIntent(game))
        val keys = CopyOnWriteArrayList<String>()
        val core = activity.session
        // A delegate records each key the host forwards as "player:key:pressed" before passing it
        // on.
        ReflectionHelpers.setField(activity, "session", object : EmulatorSession by core {
            override fun sendKey(player: Int, gameKey: Int, pressed: Boolean) {
                keys += "$player:$gameKey:$pressed"
                core.sendKey(player, gameKey, pressed)
            }
        })
        activity.performMenuAction(InGameAction.PHONE_CONTROLLERS)
        // Opening phone controllers starts a host; its join code and address appear in `joinAt`
        // once it is listening.
        awaitTicking("the host") { activity.phoneControllers.joinAt.value != null }
        val (code, at) = activity.phoneControllers.joinAt.value!!
        // The port is the first run of digits after a colon in the advertised address.
        val port = Regex(":(\\d+)").find(at)!!.groupValues[1]
        val rumble = CopyOnWriteArrayList<Pair<Int, Int>>()
        // Each phone is a real `CompanionPadLink` over TCP to localhost on the IO dispatcher, and
        // every rumble it receives is recorded as a pair.
        fun phone(code: String) = CompanionPadLink(CoroutineScope(kotlinx.coroutines.Dispatchers.IO), { l, r -> rumble += l to r }).apply {
            connect("127.0.0.1:$port", code, "Phone") { TcpConn.connect((it as CompanionPadLink.Target.Tcp).host, it.port) }
        }
        // The wrong code is chosen so that it can never equal the real one; the refusal must end
        // Idle with reason code 2.
        val wrong = phone(if (code == "000000") "111111" else "000000")
        assertEquals(2, (withTimeout(5000) { wrong.state.first { it is CompanionPadLink.State.Idle } } as CompanionPadLink.State.Idle).why?.code)
        val player2 = phone(code)
        // The right code joins as slot 1, the second player, so its keys reach the core as player
        // 1.
        assertEquals(CompanionPadLink.State.Playing(1, null), withTimeout(5000) { player2.state.first { it is CompanionPadLink.State.Playing } })
        player2.key(3, true, -1)
        awaitTicking("the phone's key") { "1:3:true" in keys }
        File(game.path + ".guest").writeText("rumble 1|1000|2000\n")
        // A rumble for player 1 in the guest file must reach the phone as the pair 1000 to 2000.
        awaitTicking("the phone's rumble") { 1000 to 2000 in rumble }
        player2.leave()
        // Leaving must release the held key and free slot 1 of the controller slots.
        awaitTicking("the phone leaving") { "1:3:false" in keys && activity.controllerSlots.players[1] == null }
    }

    @Test
    fun launchOptionsArtAndDiscsReachTheCore() {
        val disc1 = File(context.cacheDir, "Two Discs (Disc 1).iso").apply { writeBytes(ByteArray(2048)) }
        val disc2 = File(context.cacheDir, "Two Discs (Disc 2).iso").apply { writeBytes(ByteArray(2048)) }
        val art = File(context.cacheDir, "art.png").apply { writeBytes(ByteArray(16)) }
        val activity = play(
            playIntent(disc1).putExtra(EXTRA_LAUNCH_ARGS, arrayOf("--apply_patches=false", "--cl=-fast"))
                .putExtra(EXTRA_GAME_ART, art.path).putExtra(EXTRA_DISC_PATHS, arrayOf(disc1.path, disc2.path))
                .putExtra(EXTRA_DISC_LABELS, arrayOf("Disc 1 of 2", "Disc 2 of 2")),
        )
        // Each launch argument becomes a changed setting: "--cl=-fast" gives key "cl" and value
        // "-fast", since only the part before the first "=" is the key.
        assertEquals("false", activity.session.changedSettings()!!["apply_patches"])
        assertEquals("-fast", activity.session.changedSettings()!!["cl"])
        assertEquals(art, activity.loadingArt.value)

        // The game asks for disc 2: the swap offers the game's own discs, with disc 2 selected.
        File(disc1.path + ".guest").writeText("disc 2\n")
        await("the disc swap") { activity.panelNav() == PanelNav.DISC }
        // The swap list is the launch's disc paths, in order, and index 1 is selected: the second
        // disc.
        assertEquals(listOf(disc1.path, disc2.path), activity.session.discRequest.value!!.discPaths!!.toList())
        assertEquals(1, activity.panelSelectedState.intValue)
    }

    @Test @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun aMissingGameWithACustomDriverFailsAsADriverFailureWithEveryButtonReachable() {
        SessionRuns.init(context)
        val game = File(context.cacheDir, "Gone.iso")
        // Played before, so its title is known before the launch; it has a custom driver. Then the file went away.
        val run = SessionRuns.store().begin("library", game.path, "0.5.0", 1)
        SessionRuns.store().running(run.runId, "4D5307E6", DriverIdentity("system", ""), null, emptyList(), null)
        val config = ConfigStore(context.filesDir).openGameConfig("4D5307E6")
        // The game's own config names a Vulkan library outside the system one, and the file is
        // never written, so the launch must fail.
        config.setString("GPU", "vulkan_lib_path", "/data/drivers/custom/libvulkan.so")
        config.close()

        val activity = start(playIntent(game))
        await("the failure screen") { activity.launchFailureState.value != null }
        assertEquals(LaunchFailure.Kind.DRIVER, activity.launchFailureState.value!!.kind)
        // Each action is scrolled into view and must be displayed, so a tall screen keeps every
        // button reachable.
        listOf("Retry", "Try again with a fresh start", "Browse", "Share diagnostics").forEach {
            rule.mainClock.autoAdvance = false
            rule.onNodeWithText(it).performScrollTo().assertIsDisplayed()
        }
        // With no session logs, Share says so over the failure screen (the host's own toast lies under it).
        File(context.filesDir, "logs").deleteRecursively()
        tap("Share diagnostics")
        // Two nodes carry the message: the dialog over the failure screen and the host's own toast
        // under it.
        assertEquals(2, rule.onAllNodes(hasText("There are no diagnostics to share yet.")).fetchSemanticsNodes().size)
    }

    @Test @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun aGameWhoseFileIsGoneFailsSayingSoWithTheCoreLogLine() {
        SessionRuns.init(context)
        val game = File(context.cacheDir, "Vanished.iso")
        val activity = start(playIntent(game))
        await("the failure screen") { activity.launchFailureState.value != null }
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("The file is gone from its folder").performScrollTo().assertIsDisplayed()
        // The core's log line is matched as a substring, so the screen may show more text around
        // it.
        rule.onNodeWithText("[stand-in] start: no such file", substring = true).performScrollTo().assertIsDisplayed()
    }

    @Test
    fun pauseFromTheMenuIsSeenByTheMenuSoASecondTapResumes() {
        val activity = play(playIntent(File(context.cacheDir, "Pause Game.iso").apply { writeBytes(ByteArray(2048)) }))
        // The row draws menuValueOn; Compose redraws it only for snapshot state it reads.
        val reads = mutableListOf<Any>()
        // The read observer records each snapshot object `menuValueOn` reads; none would mean the
        // menu row never redraws when pause changes.
        Snapshot.observe(readObserver = { reads += it }) { activity.menuValueOn(InGameAction.PAUSE) }
        assertTrue(reads.isNotEmpty())
        // A tap on the row chooses the value it does not show: on, then off again.
        activity.chooseMenuOption(InGameAction.PAUSE, if (activity.menuValueOn(InGameAction.PAUSE)) 0 else 1)
        assertTrue(activity.session.isPaused())
        activity.chooseMenuOption(InGameAction.PAUSE, if (activity.menuValueOn(InGameAction.PAUSE)) 0 else 1)
        assertTrue(!activity.session.isPaused())
    }

    @Test
    fun useForAllGamesWritesTheGlobalValueAndLeavesNothingPending() {
        val activity = play(playIntent(File(context.cacheDir, "Global Game.iso").apply { writeBytes(ByteArray(2048)) }))
        val title = activity.activeTitleState.value!!
        activity.adjustMenuAction(InGameAction.FPS, 1)
        activity.performMenuAction(InGameAction.GLOBAL)
        // Making the change global leaves no pending changes for this game.
        await("the global value") { activity.sessionChanges.intValue == 0 }
        assertEquals("5", activity.inGameConfig.store.openGlobalConfig().values().entries.single { it.key.endsWith("|framerate_limit") }.value)
        // Leaving no longer asks, and the game's own file stays without the value.
        activity.performMenuAction(InGameAction.EXIT_GAME)
        // With nothing pending, the exit asks no question, so the host finishes at once.
        assertTrue(activity.isFinishing)
        assertTrue(activity.inGameConfig.store.openGameConfig(title).values().keys.none { it.endsWith("|framerate_limit") })
    }

    @Test
    fun withAutomaticSyncOnLeavingTheGamePublishesItsSavesToTheSyncFolder() {
        val folder = File(context.cacheDir, "sync").apply { mkdirs() }
        // The provider is registered under the authority "sync.folder"; its document id "sync"
        // resolves to `cacheDir/sync`.
        Robolectric.setupContentProvider(SyncFolderProvider::class.java, "sync.folder")
        BackupSync.setFolder(context, DocumentsContract.buildTreeDocumentUri("sync.folder", folder.name))
        val activity = play(playIntent(gameFile("Synced Game")))
        // The switch and a save of the title the host runs, then the player exits.
        val title = activity.activeTitleState.value!!
        BackupSync.setAutomatic(context, title, true)
        // The saves folder is made if missing before one slot file is written to it.
        File(SaveBackups.savesDir("E000000000000A1C", title).apply { mkdirs() }, "slot1").writeText("progress")
        activity.performMenuAction(InGameAction.EXIT_GAME)
        await("the backup") { BackupSync.lastPublished(context, title) != null }
        // The folder holds exactly one archive after publishing, and some entry of it ends in
        // "/slot1".
        java.util.zip.ZipFile(folder.listFiles()!!.single()).use { backup -> assertTrue(backup.entries().toList().any { it.name.endsWith("/slot1") }) }
    }

    /** Shows the HUD from the menu and runs its first frames by hand. */
    private fun showHud(activity: EmulatorHostActivity) {
        activity.performMenuAction(InGameAction.HUD)
        rule.mainClock.autoAdvance = false
        // 600 ms of frames let the HUD appear before it is measured.
        rule.mainClock.advanceTimeBy(600)
    }

    @Test
    fun theHudStandsWhereItsPlacementSaysInItsLayout() {
        // The HUD placement is stored at the centre, with the compact layout; `commit` writes it
        // before the host reads it.
        context.getSharedPreferences("fps_overlay", 0).edit().putFloat("hud_x", 0.5f).putFloat("hud_y", 0.5f).putString("layout", "compact").commit()
        val activity = play(playIntent(File(context.cacheDir, "Hud Game.iso").apply { writeBytes(ByteArray(2048)) }))
        showHud(activity)
        val root = rule.onRoot().getUnclippedBoundsInRoot()
        val fps = rule.onNodeWithText("FPS").getUnclippedBoundsInRoot()
        // The FPS label's top-left corner must lie past the centre on both axes.
        assertTrue(fps.left > root.right / 2 && fps.top > root.bottom / 2)
        // The compact layout shows no frame-time figure, so no "ms" text appears.
        rule.onAllNodesWithText("ms").assertCountEquals(0)
    }

    @Test
    fun theHudShowsTheGpuLoad() {
        val activity = play(playIntent(File(context.cacheDir, "Gpu Game.iso").apply { writeBytes(ByteArray(2048)) }))
        // The counter file holds 300 and 1000; 300 over 1000 gives the "30 %" the HUD must show.
        activity.gpuSource = GpuSource(counterFile = File(context.cacheDir, "gpubusy").apply { writeText("  300  1000\n") })
        showHud(activity)
        rule.onNodeWithText("GPU").assertIsDisplayed()
        rule.onNodeWithText("30 %").assertIsDisplayed()
    }

    @Test
    fun aHalfOpenedFoldPutsTheGameAboveItAndRecordsTheSplit() {
        val activity = play(playIntent(File(context.cacheDir, "Fold Game.iso").apply { writeBytes(ByteArray(2048)) }))
        val title = activity.activeTitleState.value
        // The fold's pair is 200 and 220, and the game surface must take the first value as its
        // height.
        activity.windowFold.value = 200 to 220
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(500)
        shadowOf(Looper.getMainLooper()).idle()
        fun surface(v: android.view.View): android.view.View? =
            v as? android.view.SurfaceView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { surface(g.getChildAt(it)) } }
        assertEquals(200, surface(activity.window.decorView)!!.height)
        activity.leave()
        val run = SessionRuns.store().runs().first { it.titleId == title }
        // Leaving writes the run's events, and among them must be a split whose detail starts with
        // "game ".
        assertTrue(SessionRuns.store().events(run.runId)!!.events.any { it.kind == "split" && it.detail.startsWith("game ") })
    }

    @Test
    fun aSessionShorterThanAHeartbeatKeepsItsPerformance() {
        val activity = play(playIntent(gameFile("Short Game")))
        // Two sampled seconds are enough for the exit to keep them in the run record.
        awaitTicking("two seconds of play") { activity.runPerformance.build().sampledSeconds >= 2 }
        activity.performMenuAction(InGameAction.EXIT_GAME)
        val run = SessionRuns.store().runs().first { it.titleId == activity.activeTitleState.value }
        assertTrue(run.performance!!.sampledSeconds >= 2)
    }

    @Test
    fun aRunKeepsTheFpsLimitsItsSecondsRanUnder() {
        val activity = play(playIntent(gameFile("Limit Game")))
        // Three steps raise the limit to 15; the 5 and 10 in between are passed within the same
        // instant.
        repeat(3) { activity.adjustMenuAction(InGameAction.FPS, 1) }
        awaitTicking("a second at the limit") { 15 in activity.runPerformance.build().fpsLimits }
        activity.leave()
        val limits = SessionRuns.store().runs().first { it.titleId == activity.activeTitleState.value }.performance!!.fpsLimits
        // Only limits that held for a sampled second are kept, so neither 5 nor 10 may appear.
        assertTrue(limits.toString(), 5 !in limits && 10 !in limits)
    }

    /** A warm battery, 45.2 °C. */
    private fun warm() = context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 452))

    /** A warm battery and an installed driver, Turnip 25.1, that the games boot with; its library's path. */
    private fun warmWithTurnip(): String {
        warm()
        // An 8-byte library file in its own folder under filesDir/drivers, with `meta.json` beside
        // it giving the name and version.
        val lib = File(context.filesDir, "drivers/1797480334606-c3e1b891/libvulkan_freedreno.so").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }.path
        File(File(lib).parentFile, "meta.json").writeText("""{"name": "Turnip", "version": "25.1"}""")
        // The global config points `vulkan_lib_path` at that library, so the games boot with it.
        File(context.filesDir, "config.toml").writeText("[Vulkan]\nvulkan_lib_path = \"$lib\"\n")
        return lib
    }

    @Test
    fun theRunRecordsTheStartTemperatureDisplayRateAndDriverAsTheHudNamesIt() {
        val lib = warmWithTurnip()
        val activity = play(playIntent(gameFile("Hot Game")))
        awaitTicking("a second of play") { activity.runPerformance.build().sampledSeconds >= 1 }
        activity.openMenu(true)
        tap("HUD")
        // The HUD page names the driver by the name and version from `meta.json`.
        awaitTicking("the HUD page's driver") { Snapshot.sendApplyNotifications(); rule.mainClock.advanceTimeBy(16); rule.onAllNodesWithText("Driver: Turnip 25.1").fetchSemanticsNodes().isNotEmpty() }
        activity.leave()
        val run = SessionRuns.store().runs().first { it.titleId == activity.activeTitleState.value }
        // The run keeps whole degrees: 45.2 °C is stored as 45.
        assertEquals(45, run.performance!!.batteryStartC)
        // A single refresh rate is recorded: the host display's rate, truncated to an integer.
        assertEquals(listOf(activity.window.decorView.display.refreshRate.toInt()), run.performance!!.displayHz)
        // Named as the driver picker names the package.
        assertEquals(listOf(lib, "Turnip 25.1", "Turnip 25.1"), run.driver!!.let { listOf(it.library, it.driverName, it.label) })
    }

    @Test
    fun theSecondScreenDashboardShowsTheDriverTemperatureAndTheRunsEventsInWordsOnTheDisplayBesideTheGame() {
        warm()
        // The phone has been on for two days.
        ShadowSystemClock.advanceBy(java.time.Duration.ofDays(2))
        // Two TVs plugged in, as Android lists presentation displays.
        val tvs = listOf("w1280dp-h720dp", "w800dp-h480dp").map { q ->
            ShadowDisplayManager.addDisplay(q).also { id ->
                ReflectionHelpers.callStaticMethod<Unit>(
                    ShadowDisplayManager::class.java, "changeDisplay", ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, id),
                    ReflectionHelpers.ClassParameter.from(Consumer::class.java, Consumer<DisplayConfig> { it.type = Display.TYPE_EXTERNAL; it.flags = Display.FLAG_PRESENTATION }),
                )
            }
        }
        // The flow runs from the menu to System, where the game moves to the next display and the
        // dashboard is turned on.
        val activity = play(playIntent(gameFile("Board Game")))
        activity.openMenu(true)
        tap("System")
        tap("Play on the next display")
        tap("Second-screen dashboard")
        // At once on the TV the game leaves free, and on the other one when the game moves there.
        val board = ReflectionHelpers.getField<DualScreenDashboard>(activity, "dashboard")
        fun boardDisplay() = ReflectionHelpers.getField<Presentation>(board, "presentation").display.displayId
        // With the game on the first TV, the board takes the other one; after the next move it
        // swaps to the first.
        assertEquals(tvs[1], boardDisplay())
        tap("Play on the next display")
        assertEquals(tvs[0], boardDisplay())
        // `latest` has a title only once a snapshot has been built from the run.
        awaitTicking("a snapshot") { ReflectionHelpers.getField<DualScreenDashboard.DashboardSnapshot>(board, "latest").titleId != null }
        val snapshot = ReflectionHelpers.getField<DualScreenDashboard.DashboardSnapshot>(board, "latest")
        // The driver reads "System driver" here, and the temperature is 45.2 as the broadcast gave
        // it.
        assertEquals(listOf("System driver", 45.2f), listOf(snapshot.driverLabel, snapshot.batteryCelsius))
        // Oldest first, in the runs sheet's words, timed from the run's start.
        assertEquals("0:00 Started: Board Game.iso", snapshot.recentEvents[0])
        // The second event must be the first frame, at some time under ten seconds into the run.
        assertTrue(snapshot.recentEvents[1], snapshot.recentEvents[1].matches(Regex("0:0\\d First frame")))
    }
}

/**
 * A document tree over the app's cache folder, standing for the folder a user picks for save sync (a cloud app's,
 * say): what DocumentFile asks of it, as Robolectric's content resolver hands it over.
 */
class SyncFolderProvider : ContentProvider() {
    /**
     * A document id is a path relative to the cache folder, so "sync/x.zip" resolves to
     * `cacheDir/sync/x.zip`.
     */
    private fun file(uri: Uri) = File(context!!.cacheDir, DocumentsContract.getDocumentId(uri))
    override fun onCreate() = true
    /**
     * The only value set is the MIME type: folders report the directory type and every other file
     * reports zip, and any other projected column stays empty.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        MatrixCursor(projection).apply { newRow().add(Document.COLUMN_MIME_TYPE, if (file(uri).isDirectory) Document.MIME_TYPE_DIR else "application/zip") }
    /** DocumentsContract.createDocument. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Every call is handled as a document creation: the parent's URI comes from the "uri"
        // extra, and the new id is the parent's id, a slash and the display name.
        val parent = extras!!.getParcelable("uri", Uri::class.java)!!
        val id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME)
        // An empty file is created under the cache, and its tree-based document URI goes back in
        // the result's "uri".
        File(context!!.cacheDir, id).createNewFile()
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id)) }
    }
    /**
     * `parseMode` turns the "r", "w" or "rw" string into the flags that `open` takes.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * The remaining members report null or zero changes; the tests rely only on query, call and
     * openFile.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
