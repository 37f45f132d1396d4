/*
 * Moves the game's rendering target between the phone's own SurfaceView and a SurfaceView hosted
 * in a Presentation on a secondary display, reporting each move as a localized status string.
 * cycle() chooses the next display, toDisplay() builds the Presentation, calls detach and
 * registers the shared callback on the new holder, and toPhone() reverses this by replaying
 * surfaceCreated and surfaceChanged on the primary holder by hand. Display events arrive on the
 * main looper and drop back to the phone when the active display goes away. Every path updates
 * presentation and output before dismissing anything, because a dismiss can call back into
 * toPhone().
 */
package fenlefen.compose.core

import android.app.Activity
import android.app.Presentation
import android.graphics.Color
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import fenlefen.compose.R

/**
 * Drives a game [SurfaceView] out to a secondary display (a Presentation-capable screen such
 * as a TV) and back to the phone. The core is never moved between surfaces: [detach] tears it
 * off the current surface and the [callback] attaches it to the new one.
 *
 * Implementation notes:
 *  - The external surface is wrapped in an [OverscanFrame] that letterboxes the game inside a
 *    user-adjustable, symmetric safe margin (live-settable via [setMargin]).
 *  - Window flags are added after setContentView.
 *  - On API 30+ the Presentation window prefers minimal post-processing.
 *  - Presentation-dismiss → fall back to phone must not re-enter (closing / identity check).
 */
class ExternalGameDisplay(
    private val activity: Activity,
    private val primary: SurfaceView,
    private val callback: SurfaceHolder.Callback,
    private val detach: () -> Unit,
    private val statusChanged: (String) -> Unit,
) : DisplayManager.DisplayListener, AutoCloseable {
    /**
     * Used both to list presentation displays and to deliver display add, change and remove
     * events.
     */
    private val manager = requireNotNull(activity.getSystemService(DisplayManager::class.java))
    private var presentation: Presentation? = null
    private var frame: OverscanFrame? = null
    /**
     * Remembered so a display opened later starts with the last margin set, even if setMargin was
     * called while on the phone.
     */
    private var marginPercent = 0f
    /**
     * Set only by close() and never cleared; the dismiss listener reads it to skip falling back
     * during shutdown.
     */
    private var closing = false
    // True from the moment the core is torn off its surface until it is attached to the new
    // one. Lets toPhone() run the detach+attach cycle even when output is still `primary`,
    // while staying a no-op in every state where nothing was actually detached.
    private var detached = false

    /**
     * Live-adjust the TV safe margin. Applies to the active external display by reflowing the
     * wrapping [OverscanFrame] in place, without touching the SurfaceHolder or the core.
     */
    fun setMargin(percent: Float) {
        marginPercent = percent
        // frame is null on the phone, so there the value is only stored for the next toDisplay.
        frame?.setPercent(percent)
    }

    /**
     * owns() compares holders by identity against this, so the callback can tell the live surface
     * from a retired one.
     */
    private var output: SurfaceView = primary

    /** The surface the game is currently driven on. */
    val outputSurfaceView: SurfaceView get() = output

    init {
        // A main-looper Handler makes the listener callbacks run on the main thread, the same
        // thread as the UI-driven calls that change this state.
        manager.registerDisplayListener(this, Handler(Looper.getMainLooper()))
    }

    /** The secondary [android.view.Display] we are currently presenting on, or null if on the phone. */
    val activeDisplay: Display? get() = presentation?.display

    /**
     * The [Window] the game is shown in: the Presentation window when presenting externally,
     * otherwise the phone's Activity window.
     */
    val outputWindow: Window
        get() = presentation?.window ?: activity.window

    /**
     * True when [holder] is the surface currently being driven (the primary surface in phone
     * mode, or the external [SurfaceView]'s surface while presenting on a TV).
     */
    fun owns(holder: SurfaceHolder): Boolean = holder === output.holder

    /** Connected secondary displays usable by this app (excludes the default/primary display). */
    fun choices(): List<Display> = manager
        .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
        .filter { it.isValid && it.displayId != Display.DEFAULT_DISPLAY }

    /** Single-button flow: phone → first display → … → phone. */
    fun cycle() {
        val displays = choices()
        if (displays.isEmpty()) {
            statusChanged(activity.getString(R.string.tv_none))
            return
        }
        // indexOfFirst yields -1 on the phone, so nextIndex is 0 and the first display is chosen;
        // with two displays and index 1 active, nextIndex 2 reaches the size and the phone is
        // chosen.
        val currentIndex = displays.indexOfFirst { d ->
            activeDisplay?.let { active -> d.displayId == active.displayId } == true
        }
        val nextIndex = currentIndex + 1
        if (nextIndex >= displays.size) toPhone() else toDisplay(displays[nextIndex])
    }

    private fun toDisplay(display: Display) {
        // Creating the Presentation can throw if the display can't be used.
        // Report it rather than crash.
        val newPresentation = try {
            // Built before detach() so a failing display leaves the current output running
            // untouched.
            Presentation(activity, display)
        } catch (e: RuntimeException) {
            statusChanged(activity.getString(R.string.tv_unavailable))
            return
        }
        val externalView = SurfaceView(newPresentation.context)
        // Wrap the emulator surface in the symmetric-overscan frame; the game letterboxes
        // inside it with black bars around.
        val overscan = OverscanFrame(newPresentation.context).apply {
            setBackgroundColor(Color.BLACK)
            addView(externalView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Applies the stored margin before the frame is shown.
            setPercent(marginPercent)
        }

        // ── Swap outputs ONLY after window creation succeeds (no teardown on failure).
        detach()      // tear down the OLD surface the core holds
        detached = true
        // The Presentation we are about to retire. Captured here and dismissed only after
        // output is re-pointed, so a re-entrant toPhone() in between finds a consistent state.
        val old = presentation
        presentation = null
        output = externalView
        newPresentation.setContentView(overscan)
        frame = overscan
        // FLAG_KEEP_SCREEN_ON | FLAG_NOT_FOCUSABLE, added after setContentView.
        newPresentation.window?.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        )
        // API 30+ only: ask the display for minimal post-processing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            newPresentation.window?.setPreferMinimalPostProcessing(true)
        }
        // The callback's surfaceCreated fires once this new surface exists after show(), and that
        // attaches the core to it.
        externalView.holder.addCallback(callback)
        presentation = newPresentation
        // presentation already points at the new one, so the old Presentation's dismiss listener
        // fails its identity check and does not call toPhone().
        old?.dismiss()
        // If the Presentation is dismissed, fall back rather than leaving the emulator
        // drawing into a dead surface. The closing flag and the presentation identity check
        // keep close() and a dismiss of an already-swapped presentation from re-entering
        // toPhone()/detach.
        newPresentation.setOnDismissListener { if (!closing && presentation === newPresentation) toPhone() }
        try {
            newPresentation.show()
            // Cleared only once show() succeeds; if it throws, detached stays true so toPhone()
            // gets past its guard and re-attaches the phone.
            detached = false
            // The status text receives the display's name and its refresh rate formatted as a
            // string.
            statusChanged(activity.getString(R.string.tv_on, display.name, display.refreshRate.toString()))
        } catch (e: WindowManager.InvalidDisplayException) {
            // The display went away between Presentation creation and show(). Onto the
            // phone — toPhone rebuilds on a valid surface and sets detached=false itself.
            toPhone()
        }
    }

    fun toPhone() {
        // Guard: only act if we actually diverged from the primary-surface + no-TV state.
        // `detached` keeps the cycle running when output is still primary mid-swap.
        if (output === primary && presentation == null && !detached) return
        detach()
        val old = presentation
        presentation = null
        output = primary
        frame = null
        // presentation is null before this dismiss, so the dismissed Presentation's listener sees
        // a mismatch and does not call back in.
        old?.dismiss()
        // Only re-attach if the primary surface is actually alive.
        if (primary.holder.surface.isValid) {
            callback.surfaceCreated(primary.holder)
            // Imitates the holder's own creation callbacks, passing RGBA_8888 and the view's
            // current size, so the core attaches the same way it would to a fresh surface.
            callback.surfaceChanged(primary.holder, PixelFormat.RGBA_8888, primary.width, primary.height)
        }
        detached = false
        statusChanged(activity.getString(R.string.tv_phone))
    }

    // While on the phone, report how many external displays are available.
    override fun onDisplayAdded(displayId: Int) {
        if (activeDisplay == null) {
            val count = choices().size
            // count is passed twice: once to pick the plural form and once as the format argument.
            statusChanged(activity.resources.getQuantityString(R.plurals.tv_available, count, count))
        }
    }

    // If the active display has gone invalid, treat it as an unplug and drop to the phone.
    override fun onDisplayChanged(displayId: Int) {
        // When no display is active, activeDisplay is null, so this returns for every event.
        if (activeDisplay?.displayId != displayId) return
        if (activeDisplay?.isValid == false) {
            toPhone()
        }
    }

    // The active display was unplugged: fall back to the phone.
    override fun onDisplayRemoved(displayId: Int) {
        // Events for displays other than the active one are ignored.
        if (activeDisplay?.displayId == displayId) toPhone()
    }

    override fun close() {
        // Set first so the dismiss below does not trigger the fallback, and therefore does not
        // call detach() or report a status.
        closing = true
        // Removes the listener registered in init, so no display events arrive after close.
        manager.unregisterDisplayListener(this)
        presentation?.dismiss()
        presentation = null
    }
}
