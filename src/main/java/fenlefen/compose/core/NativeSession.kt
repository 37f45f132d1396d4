/*
 * The JNI side of EmulatorSession. The core keeps its session behind a handle; it reports boot
 * progress and guest prompts back through the on* methods, which it calls by name.
 */
package fenlefen.compose.core

import android.content.Context
import android.view.Surface
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import fenlefen.compose.Emulator
import fenlefen.compose.core.EmulatorSession.BootProgress
import fenlefen.compose.core.EmulatorSession.BootStage
import fenlefen.compose.core.EmulatorSession.StorageResult

/**
 * Wraps one native session behind the handle opened at construction, and every command or query
 * passes that handle to an external function. The core pushes boot progress and guest prompts into
 * four state flows through the private on* callbacks. Each answer method clears its flow before
 * replying, so the UI stops showing a prompt once it is answered. prepareStorage polls the core
 * until storage is ready or refused.
 */
internal class NativeSession(context: Context) : EmulatorSession {
    /**
     * Opened once when the object is built and never reassigned, so every later native call in
     * this class uses the same handle.
     */
    private val handle: Long = nativeOpen(context)

    /**
     * Null until the first report, and set back to null by onBootProgress when the stage index is
     * outside BootStage.
     */
    private val boot = MutableStateFlow<BootProgress?>(null)
    /**
     * Each of these holds the pending guest request of its kind, or null when none is waiting;
     * only the callbacks below set them and only the answer methods clear them.
     */
    private val disc = MutableStateFlow<Emulator.DiscSwapRequest?>(null)
    private val messageBox = MutableStateFlow<Emulator.MessageBoxRequest?>(null)
    private val keyboard = MutableStateFlow<Emulator.KeyboardRequest?>(null)

    /**
     * Callers get read-only views and can observe but not write; writes go through the mutable
     * fields above.
     */
    override val bootProgress: StateFlow<BootProgress?> = boot
    override val discRequest: StateFlow<Emulator.DiscSwapRequest?> = disc
    override val messageBoxRequest: StateFlow<Emulator.MessageBoxRequest?> = messageBox
    override val keyboardRequest: StateFlow<Emulator.KeyboardRequest?> = keyboard

    /**
     * The list becomes an array because the external takes a Java String array; the Boolean comes
     * straight from the core.
     */
    override fun start(gameUri: String, args: List<String>): Boolean = nativeStart(handle, gameUri, args.toTypedArray())
    override fun cancelBoot() = nativeCancelBoot(handle)
    override fun stop() = nativeStop(handle)
    override fun activeTitleId(): String? = nativeTitleId(handle)
    override fun activeTitleName(): String? = nativeTitleName(handle)
    override fun attachSurface(surface: Surface, width: Int, height: Int) = nativeAttachSurface(handle, surface, width, height)
    override fun detachSurface() = nativeDetachSurface(handle)

    /**
     * Player, key and axis values are passed exactly as given, with no range checks on this side.
     */
    override fun sendKey(player: Int, gameKey: Int, pressed: Boolean) = nativeKey(handle, player, gameKey, pressed)
    override fun sendAxis(player: Int, axis: Int, value: Float) = nativeAxis(handle, player, axis, value)
    override fun sendGyro(x: Float, y: Float, z: Float) = nativeGyro(handle, x, y, z)
    override fun p1Holding(key: Int): Boolean = nativeP1Holding(handle, key)
    override fun setPaused(paused: Boolean) = nativeSetPaused(handle, paused)
    override fun isPaused(): Boolean = nativeIsPaused(handle)
    override fun rumbleState(): LongArray? = nativeRumble(handle)
    override fun setConfig(key: String, value: String) = nativeSetConfig(handle, key, value)

    override fun lastFrameTimeMs(): Double = nativeLastFrameTimeMs(handle)
    override fun averageFps(): Double = nativeAverageFps(handle)
    override fun hostPresentSubmissionCount(): Long = nativePresentCount(handle)

    /**
     * Reads a fixed layout, so an array with fewer than nine entries throws on indexing. Counters
     * come back as doubles and toLong truncates them; index 7 is a flag where any nonzero value
     * means active, e.g. 1.0 gives true.
     */
    override fun stats(): EmulatorSession.Stats {
        // The core fills a fixed array: fps, frame ms, presents, pipelines, pipeline ms, audio
        // blocks, audio concealed, ZeroFG active (0/1), ZeroFG fps.
        val s = nativeStats(handle)
        return EmulatorSession.Stats(
            fps = s[0], frameMs = s[1], presentCount = s[2].toLong(), pipelines = s[3].toLong(),
            pipelineMs = s[4].toLong(), audioBlocks = s[5].toLong(), audioConcealed = s[6].toLong(),
            zeroFgActive = s[7] != 0.0, zeroFgFps = s[8],
        )
    }

    /**
     * A null array from the core becomes an empty list, so callers never get null.
     */
    override fun moduleHashes(): List<String> = nativeModuleHashes(handle)?.toList().orEmpty()

    /**
     * Keys and values come interleaved, e.g. ["a","1","b","2"] gives {a=1, b=2}. A trailing key
     * with no value is dropped by the size filter, a repeated key keeps its last value, and a null
     * array gives null rather than an empty map.
     */
    override fun changedSettings(): Map<String, String>? =
        nativeChangedSettings(handle)?.toList()?.chunked(2)?.filter { it.size == 2 }?.associate { it[0] to it[1] }

    /**
     * The state calls return raw int codes, and XsavStatus.fromCode maps each one to a status.
     */
    override fun canSaveState(): XsavStatus = XsavStatus.fromCode(nativeCanSaveState(handle))
    override fun hasUndoState(): Boolean = nativeHasUndoState(handle)
    override fun saveState(path: String): XsavStatus = XsavStatus.fromCode(nativeSaveState(handle, path))
    override fun loadState(path: String): XsavStatus = XsavStatus.fromCode(nativeLoadState(handle, path))
    override fun undoRestore(): XsavStatus = XsavStatus.fromCode(nativeUndoRestore(handle))

    /**
     * Loops until the core answers something other than waiting. Each waiting answer calls
     * onWaiting and then sleeps 500 ms, so while the core keeps waiting this coroutine keeps
     * polling until it is cancelled, which delay honours.
     */
    override suspend fun prepareStorage(onWaiting: () -> Unit): StorageResult {
        while (true) {
            when (val code = nativePrepareStorage(handle)) {
                STORAGE_READY -> return StorageResult.Ready
                STORAGE_WAITING -> {
                    onWaiting()
                    delay(STORAGE_POLL_MS)
                }
                else -> {
                    // The message is read only after a code that is neither ready nor waiting; a
                    // null message becomes an empty string.
                    val message = nativeStorageMessage(handle).orEmpty()
                    // Any code other than busy or recovery, including negative or unknown ones, is
                    // reported as FAILED.
                    val reason = when (code) {
                        STORAGE_BUSY -> StorageResult.Unavailable.Reason.BUSY
                        STORAGE_RECOVERY -> StorageResult.Unavailable.Reason.RECOVERY
                        else -> StorageResult.Unavailable.Reason.FAILED
                    }
                    // The same message fills both text fields of Unavailable.
                    return StorageResult.Unavailable(reason, message, message)
                }
            }
        }
    }

    /**
     * The flow is cleared before the native call, so a new request that the core posts during that
     * call is not wiped out afterwards.
     */
    override fun chooseDisc(path: String) { disc.value = null; nativeChooseDisc(handle, path) }
    /**
     * Cancelling sends a null path through the same native call that choosing uses.
     */
    override fun cancelDisc() { disc.value = null; nativeChooseDisc(handle, null) }
    override fun answerMessageBox(index: Int) { messageBox.value = null; nativeAnswerMessageBox(handle, index) }
    override fun acceptKeyboard(text: String) { keyboard.value = null; nativeAnswerKeyboard(handle, text) }
    /**
     * As with the disc, a null text marks the cancel.
     */
    override fun cancelKeyboard() { keyboard.value = null; nativeAnswerKeyboard(handle, null) }

    // Called by the core.
    @Suppress("unused")
    private fun onBootProgress(stage: Int, seconds: Long, pipelines: Long) {
        // An unknown stage index gives null instead of throwing, which clears the shown progress;
        // e.g. stage 0 maps to the first BootStage entry.
        boot.value = BootStage.entries.getOrNull(stage)?.let { BootProgress(it, seconds, pipelines) }
    }

    /**
     * Called by name from native code, so renaming it or changing its parameter types breaks the
     * callback even though nothing in Kotlin calls it.
     */
    @Suppress("unused")
    private fun onDiscRequest(id: Long, labels: Array<String>?, paths: Array<String>?, number: Int, message: String?, isError: Boolean) {
        // Overwrites any unanswered disc request, so only the newest one is kept.
        disc.value = Emulator.DiscSwapRequest(id, labels, paths, number, message, isError)
    }

    @Suppress("unused")
    private fun onMessageBox(id: Long, title: String?, text: String?, buttons: Array<String>?) {
        messageBox.value = Emulator.MessageBoxRequest(id, title, text, buttons)
    }

    @Suppress("unused")
    private fun onKeyboard(id: Long, title: String?, description: String?, defaultText: String?, maxLength: Int) {
        // A newer keyboard request replaces a pending one, as with the other prompts.
        keyboard.value = Emulator.KeyboardRequest(id, title, description, defaultText, maxLength)
    }

    /**
     * Its result becomes handle, which every other external below takes as its first argument.
     */
    private external fun nativeOpen(context: Context): Long
    private external fun nativeStart(handle: Long, gameUri: String, args: Array<String>): Boolean
    private external fun nativeCancelBoot(handle: Long)
    private external fun nativeStop(handle: Long)
    private external fun nativeTitleId(handle: Long): String?
    private external fun nativeTitleName(handle: Long): String?
    private external fun nativeAttachSurface(handle: Long, surface: Surface, width: Int, height: Int)
    private external fun nativeDetachSurface(handle: Long)
    private external fun nativeKey(handle: Long, player: Int, key: Int, pressed: Boolean)
    private external fun nativeAxis(handle: Long, player: Int, axis: Int, value: Float)
    private external fun nativeGyro(handle: Long, x: Float, y: Float, z: Float)
    private external fun nativeP1Holding(handle: Long, key: Int): Boolean
    private external fun nativeSetPaused(handle: Long, paused: Boolean)
    private external fun nativeIsPaused(handle: Long): Boolean
    private external fun nativeRumble(handle: Long): LongArray?
    private external fun nativeSetConfig(handle: Long, key: String, value: String)
    private external fun nativeLastFrameTimeMs(handle: Long): Double
    private external fun nativeAverageFps(handle: Long): Double
    private external fun nativePresentCount(handle: Long): Long
    /**
     * Must give at least nine values for stats() to read.
     */
    private external fun nativeStats(handle: Long): DoubleArray
    private external fun nativeModuleHashes(handle: Long): Array<String>?
    private external fun nativeChangedSettings(handle: Long): Array<String>?
    private external fun nativeCanSaveState(handle: Long): Int
    private external fun nativeHasUndoState(handle: Long): Boolean
    private external fun nativeSaveState(handle: Long, path: String): Int
    private external fun nativeLoadState(handle: Long, path: String): Int
    private external fun nativeUndoRestore(handle: Long): Int
    /**
     * prepareStorage compares this result against the STORAGE_ codes below and treats any other
     * value as failed.
     */
    private external fun nativePrepareStorage(handle: Long): Int
    private external fun nativeStorageMessage(handle: Long): String?
    private external fun nativeChooseDisc(handle: Long, path: String?)
    private external fun nativeAnswerMessageBox(handle: Long, index: Int)
    private external fun nativeAnswerKeyboard(handle: Long, text: String?)

    private companion object {
        const val STORAGE_READY = 0
        const val STORAGE_WAITING = 1
        const val STORAGE_BUSY = 2
        const val STORAGE_RECOVERY = 3
        // How long prepareStorage sleeps between polls while the core reports waiting.
        const val STORAGE_POLL_MS = 500L
    }
}
