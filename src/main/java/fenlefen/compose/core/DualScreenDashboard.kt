/*
 * Mirrors a live telemetry snapshot onto a secondary presentation display. The outer class listens
 * for display changes on the main looper and, through reconcileDisplay, keeps at most one
 * Presentation on the first valid non-default presentation display that is not marked for game
 * output. update stores the latest snapshot and a rolling window of FPS samples, then hands them
 * to the private canvas view, which redraws a header, a KPI grid, an FPS line graph and an event
 * feed. close unregisters the listener and sets a flag that keeps every later reconcile
 * dismissing.
 */
package fenlefen.compose.core

import android.app.Activity
import android.app.Presentation
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.WindowManager
import java.util.Locale

/**
 * Shows live telemetry in a [Presentation] on a secondary display. The dashboard window is not
 * focusable, so it never becomes an input target.
 * @param activity Source of the [DisplayManager] and the context the [Presentation] is created in.
 */
class DualScreenDashboard(
    private val activity: Activity,
    initialEnabled: Boolean = false,
) : DisplayManager.DisplayListener, AutoCloseable {
    /** Immutable KPI payload shown on the dashboard. */
    data class DashboardSnapshot(
        val gameName: String = "FenleFen+",
        val titleId: String? = null,
        val driverLabel: String? = null,
        val fps: Double = 0.0,
        val frameMs: Double = 0.0,
        val playedSeconds: Long = 0L,
        val pipelinesCompiled: Long = 0L,
        val audioConcealed: Long = 0L,
        val batteryCelsius: Float = 0f,
        val controllerBatteryPercent: Int? = null,
        val recentEvents: List<String> = emptyList(),
    )

    /**
     * Every use goes through a safe call, so a null manager means no listener and never a
     * candidate display.
     */
    private val manager = activity.getSystemService(DisplayManager::class.java)
    private var enabled = initialEnabled
    /**
     * Display reserved for game output that candidateDisplay skips; null means nothing is
     * excluded.
     */
    private var occupiedDisplayId: Int? = null
    /**
     * presentation and canvasView are assigned together after a successful show and cleared
     * together, so canvasView is non-null only while a presentation is up.
     */
    private var presentation: Presentation? = null
    private var canvasView: DashboardCanvasView? = null
    /**
     * Kept even without a presentation so a newly created one starts from the last data.
     */
    private var latest = DashboardSnapshot()
    /**
     * Set only by close and never cleared.
     */
    private var closing = false
    /**
     * Rolling window of the last 60 positive FPS readings, oldest at index 0.
     */
    private val fpsHistory = FloatArray(60)
    // Number of valid samples at the start of fpsHistory.
    private var historyCount = 0

    init {
        // Display callbacks arrive on the main thread, where the presentation is created and
        // dismissed.
        manager?.registerDisplayListener(this, Handler(Looper.getMainLooper()))
        // Shows at once when constructed enabled instead of waiting for an update or a display
        // event.
        if (enabled) reconcileDisplay()
    }

    fun setEnabled(on: Boolean) {
        // A repeated call with the same value does not trigger a reconcile.
        if (enabled == on) return
        enabled = on
        reconcileDisplay()
    }

    /** Marks the display used for game output so the dashboard avoids it; passing null releases the exclusion. */
    fun setGameOutputDisplay(displayId: Int?) {
        // Same short-circuit as setEnabled, so an unchanged display id causes no work.
        if (occupiedDisplayId == displayId) return
        occupiedDisplayId = displayId
        reconcileDisplay()
    }

    /** Records a snapshot and its FPS sample and redraws; ignored while the dashboard is disabled. */
    fun update(snapshot: DashboardSnapshot) {
        if (!enabled) return
        latest = snapshot
        // Zero or negative FPS readings update the snapshot but are left out of the graph history.
        if (snapshot.fps > 0.0) {
            if (historyCount < fpsHistory.size) {
                fpsHistory[historyCount++] = snapshot.fps.toFloat()
            } else {
                // Once full, shift the buffer left instead of allocating a new array.
                System.arraycopy(fpsHistory, 1, fpsHistory, 0, fpsHistory.size - 1)
                // With 60 samples held, the shift drops the oldest, moves the rest down one slot
                // and the newest lands at index 59.
                fpsHistory[fpsHistory.size - 1] = snapshot.fps.toFloat()
            }
        }
        // Retries showing on each update while nothing is up, for example after a failed creation
        // or an outside dismissal.
        if (presentation == null) reconcileDisplay()
        // When no view exists the data stays in latest and fpsHistory for the next presentation.
        canvasView?.submit(latest, fpsHistory, historyCount)
    }

    /**
     * Takes the first match in the manager's order among presentation-category displays that are
     * valid, not the built-in display and not occupied.
     */
    private fun candidateDisplay(): Display? =
        manager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)?.firstOrNull { display ->
            display.isValid && display.displayId != Display.DEFAULT_DISPLAY &&
                display.displayId != occupiedDisplayId
        }

    /**
     * Keeps the current presentation if it already sits on a valid target, dismisses when
     * disabled, closing or without a target, and otherwise replaces it.
     */
    private fun reconcileDisplay() {
        if (closing || !enabled) {
            dismissCurrent()
            return
        }
        val target = candidateDisplay()
        val current = presentation
        if (target == null) {
            dismissCurrent()
            return
        }
        // Returning early stops onDisplayChanged for the same display from recreating the
        // presentation.
        if (current != null && current.display?.displayId == target.displayId && current.display?.isValid == true) {
            return
        }
        // The old presentation goes first so at most one exists at a time.
        dismissCurrent()
        // Any exception from building or showing the presentation is caught, and the failure path
        // leaves nothing recorded as shown.
        runCatching {
            val created = Presentation(activity, target)
            created.window?.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            )
            val canvas = DashboardCanvasView(created.context)
            // Seeded before show so the first frame already has current data.
            canvas.submit(latest, fpsHistory, historyCount)
            created.setContentView(canvas)
            // The identity check keeps a stale presentation's dismissal from clearing a newer one,
            // and a dismissal started by dismissCurrent finds the fields already cleared.
            created.setOnDismissListener {
                if (!closing && presentation === created) {
                    presentation = null
                    canvasView = null
                }
            }
            created.show()
            // Assigned only after show returns, so a failure leaves both fields null.
            presentation = created
            canvasView = canvas
        }.onFailure { dismissCurrent() }
    }

    /**
     * Fields are cleared before dismiss so the dismiss listener's identity check fails; errors
     * from dismiss are swallowed.
     */
    private fun dismissCurrent() {
        val old = presentation
        presentation = null
        canvasView = null
        runCatching { old?.dismiss() }
    }

    override fun onDisplayAdded(displayId: Int) = reconcileDisplay()
    override fun onDisplayRemoved(displayId: Int) {
        // Drops the presentation if its own display went away, then reconcile may move it to
        // another candidate.
        if (presentation?.display?.displayId == displayId) dismissCurrent()
        reconcileDisplay()
    }
    override fun onDisplayChanged(displayId: Int) = reconcileDisplay()

    override fun close() {
        // Set first so any reconcile during or after closing only dismisses.
        closing = true
        runCatching { manager?.unregisterDisplayListener(this) }
        dismissCurrent()
    }

    /**
     * Draws the whole panel directly on a canvas.
     * At most four recent events are shown.
     */
    private class DashboardCanvasView(context: Context) : View(context) {
        /**
         * Pixels per dp, multiplied into every size below.
         */
        private val dp = resources.displayMetrics.density
        private var snap = DashboardSnapshot()

        /**
         * A local copy, so later writes to the outer buffer do not change the drawing until the
         * next submit.
         */
        private val samples = FloatArray(60)
        private var sampleCount = 0
        private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Reused for every card so drawing allocates no rectangles.
        private val rect = RectF()

        private val path = Path()

        private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF141C18.toInt() }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.2f * dp
            color = 0x337CE39B
        }
        private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = 20f * dp
        }
        private val subPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF9AB0A4.toInt()
            typeface = Typeface.MONOSPACE
            textSize = 12f * dp
        }
        private val kpiValuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF8BE89E.toInt()
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            textSize = 22f * dp
        }
        private val kpiLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF8CA095.toInt()
            typeface = Typeface.SANS_SERIF
            textSize = 11.5f * dp
        }
        private val graphStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2.2f * dp
            color = 0xFF6BE38E.toInt()
        }
        private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFD4E2DA.toInt()
            typeface = Typeface.MONOSPACE
            textSize = 12f * dp
        }
        /**
         * Stores the snapshot, copies the first [count] samples of [history] (clamped to the
         * local buffer) and requests a redraw.
         * */
        fun submit(next: DashboardSnapshot, history: FloatArray, count: Int) {
            snap = next
            // A count above 60 is clamped to 60 and a negative count to 0, so arraycopy stays in
            // bounds.
            sampleCount = count.coerceIn(0, samples.size)
            System.arraycopy(history, 0, samples, 0, sampleCount)
            invalidate()
        }
        // The background gradient spans the current view size.
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // A zero-size layout keeps the previous shader.
            if (w <= 0 || h <= 0) return
            bgPaint.shader = LinearGradient(
                0f, 0f, w.toFloat(), h.toFloat(),
                0xFF0B110E.toInt(), 0xFF101B15.toInt(),
                Shader.TileMode.CLAMP,
            )
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val w = width.toFloat()
            val h = height.toFloat()
            // Nothing to draw before the view has a size.
            if (w <= 0f || h <= 0f) return
            canvas.drawRect(0f, 0f, w, h, bgPaint)
            val margin = 18f * dp
            val corner = 14f * dp
            // Header card with title and subtitle
            val titleHeight = 68f * dp
            rect.set(margin, margin, w - margin, margin + titleHeight)
            canvas.drawRoundRect(rect, corner, corner, cardPaint)
            canvas.drawRoundRect(rect, corner, corner, borderPaint)
            // The title is cut to 42 characters, like the driver label at 34 below.
            val gameDisplayName = snap.gameName.take(42)
            canvas.drawText(gameDisplayName, margin + 16f * dp, margin + 30f * dp, titlePaint)

            // Subtitle skips the parts that are missing
            val subText = listOfNotNull(
                snap.titleId,
                snap.driverLabel?.take(34),
                formatDuration(snap.playedSeconds),
            ).joinToString(" · ")
            canvas.drawText(subText, margin + 16f * dp, margin + 52f * dp, subPaint)

            // Three-column grid
            val gridTop = margin + titleHeight + 12f * dp
            val cardGap = 10f * dp
            // Width of each of the three columns after the gaps
            val colW = (w - margin * 2f - cardGap * 2f) / 3f
            val rowH = 66f * dp
            // Shown only when positive; zero or a negative value shows a dash.
            val gpuTemp = if (snap.batteryCelsius > 0f) {
                String.format(Locale.US, "%.1f C", snap.batteryCelsius)
            } else {
                "—"
            }
            val padBattery = snap.controllerBatteryPercent?.let { "$it%" } ?: "—"
            val metrics = listOf(
                "GUEST FPS" to String.format(Locale.US, "%.0f FPS", snap.fps),
                "FRAME TIME" to String.format(Locale.US, "%.1f ms", snap.frameMs),
                "AUDIO" to if (snap.audioConcealed == 0L) "Lock-Free OK" else "${snap.audioConcealed} xruns",
                "PIPELINES" to snap.pipelinesCompiled.toString(),
                "BATTERY TEMP" to gpuTemp,
                "PAD BATTERY" to padBattery,
            )
            // Two rows of three KPI cards.
            for (i in metrics.indices) {
                // Metric 4 lands at column 1, row 1, the middle card of the second row.
                val col = i % 3
                val row = i / 3
                val left = margin + col * (colW + cardGap)
                val top = gridTop + row * (rowH + cardGap)
                rect.set(left, top, left + colW, top + rowH)
                canvas.drawRoundRect(rect, 12f * dp, 12f * dp, cardPaint)
                canvas.drawText(metrics[i].first, left + 12f * dp, top + 22f * dp, kpiLabelPaint)
                canvas.drawText(metrics[i].second, left + 12f * dp, top + 49f * dp, kpiValuePaint)
            }
            // FPS graph area
            val graphTop = gridTop + rowH * 2f + cardGap * 2f
            // Example at density 2: h 1000, graphTop 300, margin 36 gives remaining 664 and a
            // graph height of 318.72; the floors of 120 and 108 px apply only on small views.
            val remaining = (h - graphTop - margin).coerceAtLeast(60f * dp)
            val graphHeight = (remaining * 0.48f).coerceAtLeast(54f * dp)
            rect.set(margin, graphTop, w - margin, graphTop + graphHeight)
            canvas.drawRoundRect(rect, corner, corner, cardPaint)
            canvas.drawText(
                "LIVE FPS HISTORY (60s)",
                margin + 14f * dp,
                graphTop + 20f * dp,
                kpiLabelPaint,
            )
            // A line needs at least two points.
            if (sampleCount >= 2) {
                path.reset()
                val gx0 = margin + 14f * dp
                val gx1 = w - margin - 14f * dp
                val gy0 = graphTop + 28f * dp
                val gy1 = graphTop + graphHeight - 10f * dp
                // The scale top is at least 60, so with a peak of 120, a 60 FPS sample plots
                // halfway up, while readings under 60 never reach the top.
                val maxFps = (samples.take(sampleCount).maxOrNull() ?: 60f).coerceAtLeast(60f)
                for (index in 0 until sampleCount) {
                    // Samples are spread evenly, the first at gx0 and the last at gx1; with 3
                    // samples the middle one sits at the halfway point.
                    val x = gx0 + (gx1 - gx0) * (index.toFloat() / (sampleCount - 1).coerceAtLeast(1))
                    // Clamped so no point leaves the graph's inner area.
                    val normalized = (samples[index] / maxFps).coerceIn(0f, 1f)
                    val y = gy1 - (gy1 - gy0) * normalized
                    if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                canvas.drawPath(path, graphStroke)
            }
            // The log panel receives all available residual height and text never crosses the inset.
            val eventTop = graphTop + graphHeight + cardGap
            val eventHeight = (h - eventTop - margin).coerceAtLeast(0f)
            // The feed is drawn only when at least 48 dp of height remain below the graph.
            if (eventHeight >= 48f * dp) {
                rect.set(margin, eventTop, w - margin, h - margin)
                canvas.drawRoundRect(rect, corner, corner, cardPaint)
                canvas.drawText(
                    "SESSION & ACHIEVEMENT FEED",
                    margin + 14f * dp,
                    eventTop + 20f * dp,
                    kpiLabelPaint,
                )
                var y = eventTop + 40f * dp
                // Up to four of the newest events, newest first.
                val visibleEvents = snap.recentEvents.takeLast(4).reversed()
                if (visibleEvents.isEmpty()) {
                    canvas.drawText(
                        "Dual-screen telemetry active",
                        margin + 14f * dp,
                        y,
                        eventPaint,
                    )
                } else {
                    for (event in visibleEvents) {
                        // Stops before a baseline would pass within 8 dp of the bottom inset.
                        if (y > h - margin - 8f * dp) break
                        // Each line is cut to 68 characters and lines step down by 18 dp.
                        canvas.drawText(event.take(68), margin + 14f * dp, y, eventPaint)
                        y += 18f * dp
                    }
                }
            }
        }

        /**
         * Negative input is clamped to zero; 3725 gives 1:02:05 and 125 gives 02:05.
         */
        private fun formatDuration(seconds: Long): String {
            val value = seconds.coerceAtLeast(0L)
            val h = value / 3600L
            val m = (value % 3600L) / 60L
            val s = value % 60L
            return if (h > 0) {
                String.format(Locale.US, "%d:%02d:%02d", h, m, s)
            } else {
                String.format(Locale.US, "%02d:%02d", m, s)
            }
        }
    }
}
