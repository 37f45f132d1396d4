/*
 * Each pass samples the activity's held inputs and settings once and acts on them through its
 * repeat helpers and panel methods. It then either sleeps 50 ms or suspends until woken. All state
 * lives on the activity, so the loop only reads it and steps it forward. Keyboard and save-panel
 * movement decode a hat index into x and y steps, while panel navigation and row adjustment share
 * one repeat helper.
 */
package fenlefen.compose

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// The repeating input-poll loop. It services the keyboard and save-state hat
// auto-repeat, panel navigation and row adjustment, ticks the phone controllers,
// drives rumble and watches the developer glitch chord. While any of these is
// active it polls every 50 ms, otherwise it waits for a wake-up on fastTickWake.
suspend fun CoroutineScope.runInputLoop(activity: EmulatorHostActivity) {
    while (isActive) {
        val clockMs = SystemClock.uptimeMillis()
        // Hat direction 4 is the centred position of the 3x3 direction grid.
        val kb = activity.keyboardRequestState.value != null &&
            activity.gridHatDirection != 4
        // Index d maps to dx = d % 3 - 1 and dy = d / 3 - 1; for example 5 gives dx 1 and dy 0, a
        // step right, while 1 gives dx 0 and dy -1.
        if (kb && activity.gridRepeat.press(activity.gridHatDirection, clockMs)) {
            activity.keyboardGrid.value = activity.keyboardGrid.value
                .move(activity.gridHatDirection % 3 - 1, activity.gridHatDirection / 3 - 1)
        }
        val savePanelDriven = activity.saveStatesOpen.value &&
            !activity.hasGuestPrompt() &&
            activity.saveStatesHatDirection != 4
        if (savePanelDriven &&
            activity.saveStatesGridRepeat.press(activity.saveStatesHatDirection, clockMs)
        ) {
            activity.stepSaveStatesDirection(
                activity.saveStatesHatDirection % 3 - 1,
                activity.saveStatesHatDirection / 3 - 1,
            )
        }
        // Prev wins when both prev and next are held.
        val navDirection = when {
            activity.panelNavPrev -> -1
            activity.panelNavNext -> 1
            else -> 0
        }
        if (navDirection != 0) {
            val activePanel = activity.panelNav()
            if (activePanel != null && activity.navRepeat.press(navDirection, clockMs)) {
                activity.movePanelSelection(activePanel, navDirection)
            }
        }
        val adjustDirection = when {
            activity.panelNavLeft -> -1
            activity.panelNavRight -> 1
            else -> 0
        }
        val adjusting = adjustDirection != 0 && activity.menuRowsActive()
        if (adjusting) {
            // Adjust keys are doubled to -2 and 2 so they stay distinct from the navigation keys
            // -1 and 1 in the shared navRepeat.
            if (activity.navRepeat.press(adjustDirection * 2, clockMs)) {
                activity.adjustSelectedRow(adjustDirection)
            }
        }
        val foreground = activity.foregroundState.value && !activity.menuState.value.open && !activity.session.isPaused()
        val phoneHost = activity.phoneControllers.host != null
        // Players whose slot starts with companion: are left out, so only the other controllers
        // enable gamepad rumble.
        val canGamepadRumble = activity.controllerSlots.players.any {
            it != null && !it.startsWith("companion:")
        }
        val rumbleWanted = activity.rumbleSettings.value.anyOn && canGamepadRumble
        // The rumble state is read for phone controllers even when gamepad rumble is off; the
        // gamepad only receives it when rumbleWanted holds.
        val rumble: LongArray? = if (foreground && (rumbleWanted || phoneHost)) {
            activity.session.rumbleState()
        } else {
            null
        }
        if (phoneHost) runCatching { activity.phoneControllers.tick(foreground, rumble) }
        val rumbleFrame = if (rumbleWanted) rumble else null
        if (rumbleFrame == null) activity.stopRumble() else runCatching { activity.driveRumble(rumbleFrame) }
        if (foreground && activity.menuState.value.developer && activity.glitchChord.poll(SystemClock.elapsedRealtime())) {
            activity.captureGlitchSnapshot()
        }
        // This must cover every condition above that needs repeated sampling, or that feature
        // stalls until something is sent on fastTickWake.
        val polledSomething = kb || savePanelDriven || navDirection != 0 || adjusting || phoneHost ||
            (foreground && rumbleWanted) || (foreground && activity.menuState.value.developer)
        if (!polledSomething) {
            activity.fastTickWake.receive()
        } else {
            delay(50)
        }
    }
}
