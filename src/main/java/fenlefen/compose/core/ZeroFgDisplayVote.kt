/*
 * Requests the display's fastest refresh rate while a surface is active, and withdraws that
 * request otherwise. update votes twice: once through the window's preferred display mode id and
 * once through a frame rate on the view's surface. release puts back the saved mode id and sends a
 * zero surface vote. The voted view, window and generation are kept so that repeating update with
 * the same three values does nothing, and any change releases the old vote first.
 */
package fenlefen.compose.core

import android.os.Build
import android.view.Surface
import android.view.SurfaceView
import android.view.Window

class ZeroFgDisplayVote {
    private var votedView: SurfaceView? = null
    private var votedWindow: Window? = null
    private var votedGeneration = -1
    private var previousMode = 0

    fun update(active: Boolean, view: SurfaceView?, window: Window?, generation: Int) {
        // An inactive state, a missing view or window, or a surface that is not yet valid all drop
        // any existing vote.
        if (!active || view == null || window == null || !view.holder.surface.isValid) {
            release()
            return
        }
        // A new generation with the same view and window still re-votes, so callers can force a
        // refresh.
        if (view === votedView && window === votedWindow && generation == votedGeneration) return
        release()

        val currentDisplay = view.display ?: return
        val actualCurrentMode = currentDisplay.mode
        val ordinaryModes = currentDisplay.supportedModes.filter {
            it.refreshRate.isFinite() && it.refreshRate > 0f
        }
        val sameSizeModes = ordinaryModes.filter {
            it.physicalWidth == actualCurrentMode.physicalWidth &&
                it.physicalHeight == actualCurrentMode.physicalHeight
        }
        // Modes at the current physical size come first, so only the refresh rate changes. For
        // example, on a 1920x1080 panel with 60 and 120 Hz at that size and 144 Hz only at
        // 3840x2160, 120 is chosen.
        val selectedMode = (sameSizeModes.ifEmpty { ordinaryModes }).maxByOrNull { it.refreshRate } ?: return

        votedView = view
        votedWindow = window
        votedGeneration = generation
        // Saved before it is overwritten so release can restore it.
        previousMode = window.attributes.preferredDisplayModeId
        runCatching {
            val attributes = window.attributes
            attributes.preferredDisplayModeId = selectedMode.modeId
            window.attributes = attributes
        }
        voteSurface(view, selectedMode.refreshRate)
    }

    fun release() {
        val retainedView = votedView
        val retainedWindow = votedWindow
        // A rate of 0 withdraws the surface's frame-rate request.
        if (retainedView != null) voteSurface(retainedView, 0f)
        if (retainedWindow != null) {
            runCatching {
                val attributes = retainedWindow.attributes
                attributes.preferredDisplayModeId = previousMode
                retainedWindow.attributes = attributes
            }
        }
        votedView = null
        votedWindow = null
        votedGeneration = -1
    }

    private fun voteSurface(view: SurfaceView, framesPerSecond: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && view.holder.surface.isValid) {
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    view.holder.surface.setFrameRate(
                        framesPerSecond,
                        Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                        Surface.CHANGE_FRAME_RATE_ALWAYS
                    )
                } else {
                    view.holder.surface.setFrameRate(
                        framesPerSecond,
                        Surface.FRAME_RATE_COMPATIBILITY_DEFAULT
                    )
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // -4 requests the high frame-rate category; NaN clears the request.
            runCatching { view.setRequestedFrameRate(if (framesPerSecond > 0f) -4f else Float.NaN) }
        }
    }
}
