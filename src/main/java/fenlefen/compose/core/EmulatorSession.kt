/*
 * One game run in the emulator core: boot, the output surface, input, the stats the HUD and the
 * boot guard read, save states, storage preparation and the guest's prompts with their answers.
 * The host activity owns one; EmulatorRuntime.openSession makes it.
 */
package fenlefen.compose.core

import android.view.Surface
import kotlinx.coroutines.flow.StateFlow
import fenlefen.compose.Emulator

interface EmulatorSession {

    // ── Boot

    /** Boot progress while the game starts; null before start and once the first frame is shown. */
    val bootProgress: StateFlow<BootProgress?>

    /** Starts the game at [gameUri] with the core [args]; false when the core refuses to start. */
    fun start(gameUri: String, args: List<String>): Boolean

    /** Stops a boot in progress. */
    fun cancelBoot()

    /** Stops the game and frees the core's session. */
    fun stop()

    /** The running title's id (8 hex digits), null until the game is known. */
    fun activeTitleId(): String?

    /** The running title's name, null until the game is known. */
    fun activeTitleName(): String?

    fun attachSurface(surface: Surface, width: Int, height: Int)

    fun detachSurface()

    // ── Input

    fun sendKey(player: Int, gameKey: Int, pressed: Boolean)

    fun sendAxis(player: Int, axis: Int, value: Float)

    fun sendGyro(x: Float, y: Float, z: Float)

    /** Whether player 1 holds [key] (a game key) right now. */
    fun p1Holding(key: Int): Boolean

    fun setPaused(paused: Boolean)

    fun isPaused(): Boolean

    /** Motor levels, two per player (low, high, 0..65535); null when no motor runs. */
    fun rumbleState(): LongArray?

    /** Changes one config value while the game runs. */
    fun setConfig(key: String, value: String)

    // ── Stats

    fun lastFrameTimeMs(): Double

    fun averageFps(): Double

    /** Frames handed to the display since start; rises by one per presented frame. */
    fun hostPresentSubmissionCount(): Long

    fun stats(): Stats

    /** Loaded guest modules as "name:hash". */
    fun moduleHashes(): List<String>

    /** The config values that differ from the defaults for this run, key to value. */
    fun changedSettings(): Map<String, String>?

    // ── Save states

    fun canSaveState(): XsavStatus

    fun hasUndoState(): Boolean

    fun saveState(path: String): XsavStatus

    fun loadState(path: String): XsavStatus

    /** Goes back to the state before the last load. */
    fun undoRestore(): XsavStatus

    // ── Storage

    /** Readies the game's storage; calls [onWaiting] each time it has to wait for it. */
    suspend fun prepareStorage(onWaiting: () -> Unit): StorageResult

    // ── Guest prompts

    val discRequest: StateFlow<Emulator.DiscSwapRequest?>

    val messageBoxRequest: StateFlow<Emulator.MessageBoxRequest?>

    val keyboardRequest: StateFlow<Emulator.KeyboardRequest?>

    fun chooseDisc(path: String)

    fun cancelDisc()

    fun answerMessageBox(index: Int)

    fun acceptKeyboard(text: String)

    fun cancelKeyboard()

    /** Boot stages in the order they happen. */
    enum class BootStage { EMULATOR, GAME, GRAPHICS, FIRST_FRAME }

    /** The stage reached, the seconds since start and the graphics pipelines built so far. */
    data class BootProgress(val stage: BootStage, val seconds: Long, val pipelines: Long)

    data class Stats(
        val fps: Double,
        val frameMs: Double,
        val presentCount: Long,
        val pipelines: Long,
        val pipelineMs: Long,
        val audioBlocks: Long,
        val audioConcealed: Long,
        val zeroFgActive: Boolean,
        val zeroFgFps: Double,
    )

    sealed class StorageResult {
        data object Ready : StorageResult()

        data class Unavailable(
            val reason: Reason,
            val message: String,
            val rendered: String,
        ) : StorageResult() {
            enum class Reason { BUSY, RECOVERY, FAILED }
        }
    }
}
