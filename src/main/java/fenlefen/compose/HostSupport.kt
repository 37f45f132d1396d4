/*
 * Small collaborators of the host activity: the per-title config reads it needs while a game
 * runs, the heartbeat's performance summary, an auto-repeat gate for held directions, which panel
 * owns the selection, the rumble switch and the phone-controller holder.
 */
package fenlefen.compose

import java.io.File
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import fenlefen.compose.companion.CompanionHost
import fenlefen.compose.core.XsavStatus
import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.savestate.SaveStateOpStatus
import fenlefen.compose.sessions.RunPerformance
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.FpsConfigSnapshot

/** Reads a title's effective config values: its own file first, then the global file. */
class InGameConfig(val store: ConfigStore) {
    private fun find(values: Map<String, String>, name: String): Map.Entry<String, String>? =
        values.entries.firstOrNull { it.key.substringAfter('|') == name }

    /** The "Section|name" key and value of [name]: the title's own, else the global one. */
    fun entry(title: String?, name: String): Map.Entry<String, String>? =
        title?.let { find(store.openGameConfig(it).values(), name) } ?: find(store.openGlobalConfig().values(), name)

    fun value(title: String?, name: String): String? = entry(title, name)?.value

    fun driverPath(title: String): String? = value(title, "vulkan_lib_path")?.takeIf { it.isNotBlank() }

    /** The title's own GPU options, key "Section|name" to value. */
    fun gpuLiveValues(title: String): Map<String, String>? =
        store.openGameConfig(title).values().filterKeys { it.substringBefore('|') in GPU_SECTIONS }

    fun fpsSnapshot(title: String): FpsConfigSnapshot = FpsConfigSnapshot(
        titleId = title,
        globalLimit = find(store.openGlobalConfig().values(), "framerate_limit")?.value?.toIntOrNull(),
        gameLimit = find(store.openGameConfig(title).values(), "framerate_limit")?.value?.toIntOrNull(),
    )

    fun guestRefreshCap(title: String): Boolean? = value(title, "guest_display_refresh_cap")?.toBooleanStrictOrNull()

    private companion object {
        val GPU_SECTIONS = setOf("GPU", "Vulkan", "Display")
    }
}

/** Reads the guest refresh cap of [title]; null when it is not set or the read fails. */
internal fun readGuestRefreshCap(activity: EmulatorHostActivity, title: String): Boolean? =
    runCatching { activity.inGameConfig.guestRefreshCap(title) }.getOrNull()

internal fun XsavStatus.toOpStatus(): SaveStateOpStatus = SaveStateOpStatus.fromCode(code)

/** Builds the run's performance summary from the stats tick, for the heartbeats. */
class RunPerformanceBuilder {
    private var seconds = 0L
    private val fps = HashMap<Int, Long>()
    private val frameTimes = LongArray(RunPerformance.FRAME_TIME_BOUNDS_MS.size + 1)
    private var cap: Boolean? = null
    private var firstFrame: Double? = null
    private val limits = LinkedHashSet<Int>()
    private var limitNow: Int? = null
    private val hz = LinkedHashSet<Int>()
    private var fgSeconds = 0L
    private var batteryC: Int? = null

    fun batteryStartC(c: Int?) { if (batteryC == null) batteryC = c }

    fun guestRefreshCap(on: Boolean) { cap = on }

    fun firstFrameSeconds(s: Double) { if (firstFrame == null) firstFrame = s }

    /** The FPS limit from now on; a limit is kept once a second of play ran under it. */
    fun fpsLimit(limit: Int) { limitNow = limit }

    /** Adds one second of play at [fpsNow] with a frame time of [frameMs], frame generation [fg] on or off, on a display at [displayHz]. */
    fun second(fpsNow: Double, frameMs: Double, fg: Boolean, displayHz: Int?) {
        seconds++
        limitNow?.let { limits += it }
        if (fg) fgSeconds++
        displayHz?.let { hz += it }
        fps.merge(fpsNow.toInt(), 1L, Long::plus)
        val bucket = RunPerformance.FRAME_TIME_BOUNDS_MS.indexOfFirst { frameMs <= it }
        frameTimes[if (bucket < 0) frameTimes.lastIndex else bucket]++
    }

    fun build(): RunPerformance = RunPerformance(
        sampledSeconds = seconds, fpsSeconds = fps.toMap(), frameTimeCounts = frameTimes.toList(),
        fpsLimits = limits.toList(), guestRefreshCap = cap, firstFrameSeconds = firstFrame,
        frameGenerationSeconds = fgSeconds, batteryStartC = batteryC, displayHz = hz.toList(),
    )
}

/**
 * Auto-repeat for a held direction: true on the first press, then after [delayMs] every
 * [intervalMs]. A press of another direction, or one after a gap longer than [idleMs] (the key
 * was let go), starts over.
 */
class RepeatGate(private val delayMs: Long = 350, private val intervalMs: Long = 90, private val idleMs: Long = 150) {
    private var direction = Int.MIN_VALUE
    private var nextMs = 0L
    private var lastMs = 0L

    fun press(direction: Int, nowMs: Long): Boolean {
        val fresh = direction != this.direction || nowMs - lastMs > idleMs
        lastMs = nowMs
        if (fresh) {
            this.direction = direction
            nextMs = nowMs + delayMs
            return true
        }
        if (nowMs < nextMs) return false
        nextMs = nowMs + intervalMs
        return true
    }
}

/** Which panel the prev/next keys move the selection of. */
enum class PanelNav { MENU, DISC, MESSAGE_BOX }

/** Whether any rumble is switched on in the control options. */
data class RumbleSettings(val anyOn: Boolean = true) {
    companion object {
        fun of(o: ControlOptions) = RumbleSettings(o.rumble != RumbleIntensity.OFF || o.padRumble.values.any { it != RumbleIntensity.OFF })
    }
}

/** The phone controllers of this session; [host] is null while they are off. */
class PhoneControllers {
    @Volatile var host: CompanionHost? = null

    /** The code and where phones join, while the host is on. */
    val joinAt = mutableStateOf<Pair<String, String>?>(null)

    /** Phones playing now. */
    val playing = mutableIntStateOf(0)

    fun tick(foreground: Boolean, rumble: LongArray?) {
        host?.tick(foreground, rumble)
    }
}

/** The folder glitch snapshots go to. */
internal fun glitchDir(activity: EmulatorHostActivity) = File(activity.filesDir, "glitch")
