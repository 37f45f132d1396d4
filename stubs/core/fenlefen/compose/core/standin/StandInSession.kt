/*
 * STAND-IN for a session of the native emulator core (no .so, no GPU on this machine). It runs no
 * game. start() walks through the boot stages in about three seconds, takes the title id
 * (8 hex digits, never 00000000) and the name from the game's file, then "presents" 60 frames a
 * second: it draws a test pattern on the attached Surface and counts each frame, which fills the
 * stats the HUD and the boot guard read; a game file it can't read fails the start. Save states
 * are small files with the header below.
 * The guest's prompts come from the game's input file and their answers are logged.
 *
 * Input file: "<game file>.guest" beside a game given by path, a plain text file that stands for
 * what the game asks while it runs. From the first frame on, the stand-in reads it four times a
 * second and acts on each new line once, in order; a line that raises a prompt waits until no
 * prompt is up. Blank lines and lines starting with # are skipped. One line a request:
 *   disc N                                 asks for disc N of the discs given at start
 *                                          (--disc_path= / --disc_label= arguments, else the game)
 *   message TITLE|TEXT|BUTTON|BUTTON...    a message box
 *   keyboard TITLE|DESCRIPTION|DEFAULT|MAX a text entry
 *   rumble PLAYER|LOW|HIGH                 sets player 0..3's motors (0..65535; 0|0 stops them)
 * A new kind is one more branch of guestInput().
 *
 * Save-state file: "XSAVSTUB" (8 bytes), format version (int, 1), title id (8 ASCII hex digits),
 * saved time (long, unix seconds), frames the game had run (long); big-endian.
 */
package fenlefen.compose.core.standin

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.Surface
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.CRC32
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import fenlefen.compose.Emulator
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.core.EmulatorSession.BootProgress
import fenlefen.compose.core.EmulatorSession.BootStage
import fenlefen.compose.core.EmulatorSession.StorageResult
import fenlefen.compose.core.GameMetadataSource
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.core.XsavStatus
import fenlefen.compose.data.GameFormat
import fenlefen.compose.data.GameHeaders

class StandInSession(
    @Suppress("unused") private val context: Context,
    @Suppress("unused") private val emulator: StandInEmulator,
) : EmulatorSession {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var run: Job? = null

    private val boot = MutableStateFlow<BootProgress?>(null)
    private val disc = MutableStateFlow<Emulator.DiscSwapRequest?>(null)
    private val messageBox = MutableStateFlow<Emulator.MessageBoxRequest?>(null)
    private val keyboard = MutableStateFlow<Emulator.KeyboardRequest?>(null)
    override val bootProgress: StateFlow<BootProgress?> = boot
    override val discRequest: StateFlow<Emulator.DiscSwapRequest?> = disc
    override val messageBoxRequest: StateFlow<Emulator.MessageBoxRequest?> = messageBox
    override val keyboardRequest: StateFlow<Emulator.KeyboardRequest?> = keyboard

    @Volatile private var titleId: String? = null
    @Volatile private var titleName: String? = null
    @Volatile private var booted = false
    @Volatile private var paused = false
    @Volatile private var surface: Surface? = null
    @Volatile private var surfaceSize = 0 to 0
    @Volatile private var pipelines = 0L
    @Volatile private var frameMs = 0.0
    @Volatile private var fps = 0.0
    private val presents = AtomicLong()
    /** The "game state" a save state holds: frames run, set back by a load. */
    private val guestFrames = AtomicLong()
    private val held = HashSet<Int>()
    /** Motor levels set by the input file, low and high for each of four players. */
    private val motors = LongArray(8)
    private val config = LinkedHashMap<String, String>()
    private var undoFrames: Long? = null
    private var nextPromptId = 1L
    @Volatile private var inputFile: File? = null
    private var inputLines = 0
    private var discPaths = emptyArray<String>()
    private var discLabels = emptyArray<String>()

    /** Set to make prepareStorage fail with this reason. */
    @Volatile var failStorageWith: StorageResult.Unavailable.Reason? = null

    override fun start(gameUri: String, args: List<String>): Boolean {
        // A game file it can't read fails the start with a line in its log, as a core's would.
        if (run != null) return false
        pathOf(gameUri)?.let(::File)?.takeIf { !it.canRead() }?.let {
            StandInLog.line(if (it.exists()) "start: cannot read $it" else "start: no such file $it")
            return false
        }
        args.forEach { arg ->
            arg.removePrefix("--").split('=', limit = 2).takeIf { it.size == 2 }?.let { (k, v) -> synchronized(config) { config[k] = v } }
        }
        val (id, name) = identify(gameUri)
        inputFile = pathOf(gameUri)?.let { File("$it$INPUT_SUFFIX") }
        fun values(key: String) = args.filter { it.startsWith("--$key=") }.map { it.substringAfter('=') }
        discPaths = values("disc_path").ifEmpty { listOf(gameUri) }.toTypedArray()
        discLabels = values("disc_label").ifEmpty { listOf(name) }.toTypedArray()
        StandInLog.line("start $gameUri (${args.size} args)")
        run = scope.launch {
            val t0 = System.currentTimeMillis()
            fun seconds() = (System.currentTimeMillis() - t0) / 1000
            boot.value = BootProgress(BootStage.EMULATOR, 0, 0)
            delay(1000)
            titleId = id
            titleName = name
            boot.value = BootProgress(BootStage.GAME, seconds(), 0)
            delay(1000)
            repeat(PIPELINES.toInt()) {
                pipelines = it + 1L
                boot.value = BootProgress(BootStage.GRAPHICS, seconds(), pipelines)
                delay(1000 / PIPELINES)
            }
            boot.value = BootProgress(BootStage.FIRST_FRAME, seconds(), pipelines)
            presentLoop(firstFrame = true)
        }
        return true
    }

    private suspend fun CoroutineScope.presentLoop(firstFrame: Boolean) {
        var first = firstFrame
        var last = System.nanoTime()
        while (isActive) {
            delay(FRAME_MS)
            if (paused) { last = System.nanoTime(); continue }
            val now = System.nanoTime()
            frameMs = (now - last) / 1_000_000.0
            last = now
            fps = if (fps == 0.0) 1000.0 / frameMs else fps * 0.9 + (1000.0 / frameMs) * 0.1
            val frame = presents.incrementAndGet()
            guestFrames.incrementAndGet()
            draw(frame)
            if (frame % 15 == 0L) readInput()
            // FIRST_FRAME stays up for half a second, so the loading screen shows it.
            if (first && frame >= FIRST_FRAME_HOLD) {
                first = false
                booted = true
                boot.value = null
                StandInLog.line("first frame of $titleId")
            }
        }
    }

    private val paint = Paint().apply { textSize = 36f; color = Color.WHITE; isAntiAlias = true }

    private fun draw(frame: Long) {
        val target = surface ?: return
        val (w, h) = surfaceSize
        if (w <= 0 || h <= 0) return
        runCatching {
            val canvas = target.lockCanvas(null)
            try {
                val bars = intArrayOf(Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE)
                val barW = w / bars.size.toFloat()
                canvas.drawColor(Color.BLACK)
                bars.forEachIndexed { i, c -> paint.color = c; canvas.drawRect(i * barW, 0f, (i + 1) * barW, h * 0.7f, paint) }
                paint.color = Color.DKGRAY
                val x = (frame * 8 % w).toFloat()
                canvas.drawRect(x, h * 0.7f, x + 24f, h.toFloat(), paint)
                paint.color = Color.WHITE
                canvas.drawText("Stand-in core · ${titleName.orEmpty()} [${titleId.orEmpty()}] · frame $frame", 24f, h - 24f, paint)
            } finally {
                target.unlockCanvasAndPost(canvas)
            }
        }
    }

    override fun cancelBoot() {
        if (!booted) stop()
    }

    override fun stop() {
        run?.cancel()
        run = null
        boot.value = null
        booted = false
        StandInLog.line("stop")
    }

    override fun activeTitleId(): String? = titleId
    override fun activeTitleName(): String? = titleName

    override fun attachSurface(surface: Surface, width: Int, height: Int) {
        this.surface = surface
        surfaceSize = width to height
    }

    override fun detachSurface() {
        surface = null
    }

    override fun sendKey(player: Int, gameKey: Int, pressed: Boolean) {
        if (player != 0) return
        synchronized(held) { if (pressed) held += gameKey else held -= gameKey }
    }

    override fun sendAxis(player: Int, axis: Int, value: Float) = Unit
    override fun sendGyro(x: Float, y: Float, z: Float) = Unit
    override fun p1Holding(key: Int): Boolean = synchronized(held) { key in held }

    override fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    override fun isPaused(): Boolean = paused
    override fun rumbleState(): LongArray? = synchronized(motors) { motors.copyOf().takeIf { m -> m.any { it > 0 } } }

    override fun setConfig(key: String, value: String) {
        synchronized(config) { config[key] = value }
        StandInLog.line("config $key=$value")
    }

    override fun lastFrameTimeMs(): Double = frameMs
    override fun averageFps(): Double = fps
    override fun hostPresentSubmissionCount(): Long = presents.get()

    override fun stats(): EmulatorSession.Stats = EmulatorSession.Stats(
        fps = fps, frameMs = frameMs, presentCount = presents.get(), pipelines = pipelines,
        pipelineMs = pipelines * 2, audioBlocks = presents.get() / 2, audioConcealed = 0,
        zeroFgActive = false, zeroFgFps = 0.0,
    )

    override fun moduleHashes(): List<String> = listOf("standin:0")
    override fun changedSettings(): Map<String, String>? = synchronized(config) { config.toMap() }

    override fun canSaveState(): XsavStatus = if (booted) XsavStatus.OK else XsavStatus.NOT_READY
    override fun hasUndoState(): Boolean = undoFrames != null

    override fun saveState(path: String): XsavStatus {
        if (!booted) return XsavStatus.NOT_READY
        if (path.isBlank()) return XsavStatus.INVALID_PATH
        return runCatching {
            DataOutputStream(File(path).outputStream().buffered()).use { out ->
                out.write(MAGIC)
                out.writeInt(FORMAT_VERSION)
                out.write(titleId.orEmpty().padEnd(8, '0').take(8).toByteArray(Charsets.US_ASCII))
                out.writeLong(System.currentTimeMillis() / 1000)
                out.writeLong(guestFrames.get())
            }
            StandInLog.line("saved state $path")
            XsavStatus.OK
        }.getOrDefault(XsavStatus.IO_OR_INTERNAL_ERROR)
    }

    override fun loadState(path: String): XsavStatus {
        if (!booted) return XsavStatus.NOT_READY
        val file = File(path)
        if (!file.isFile) return XsavStatus.INVALID_PATH
        return runCatching {
            DataInputStream(file.inputStream().buffered()).use { input ->
                val magic = ByteArray(MAGIC.size).also { input.readFully(it) }
                if (!magic.contentEquals(MAGIC) || input.readInt() != FORMAT_VERSION) return XsavStatus.CORRUPT_OR_TRUNCATED
                val tid = ByteArray(8).also { input.readFully(it) }.toString(Charsets.US_ASCII)
                if (!tid.equals(titleId, ignoreCase = true)) return XsavStatus.TITLE_MISMATCH
                input.readLong()
                val frames = input.readLong()
                undoFrames = guestFrames.getAndSet(frames)
            }
            StandInLog.line("loaded state $path")
            XsavStatus.OK
        }.getOrDefault(XsavStatus.CORRUPT_OR_TRUNCATED)
    }

    override fun undoRestore(): XsavStatus {
        val frames = undoFrames ?: return XsavStatus.NOT_READY
        guestFrames.set(frames)
        undoFrames = null
        StandInLog.line("undid the last load")
        return XsavStatus.OK
    }

    override suspend fun prepareStorage(onWaiting: () -> Unit): StorageResult {
        failStorageWith?.let { reason ->
            val message = "Stand-in storage set to fail: $reason"
            return StorageResult.Unavailable(reason, message, message)
        }
        if (StorageAccess.isBusy) onWaiting()
        StorageAccess.acquire().close()
        return StorageResult.Ready
    }

    override fun chooseDisc(path: String) = answered(disc, "disc chosen: $path")
    override fun cancelDisc() = answered(disc, "disc swap cancelled")
    override fun answerMessageBox(index: Int) = answered(messageBox, "message box answered: button $index")
    override fun acceptKeyboard(text: String) = answered(keyboard, "keyboard answered: ${text.length} characters")
    override fun cancelKeyboard() = answered(keyboard, "keyboard cancelled")

    private fun <T> answered(flow: MutableStateFlow<T?>, what: String) {
        flow.value = null
        StandInLog.line(what)
    }

    /** Acts on the lines added to the input file since the last read. */
    private fun readInput() {
        val lines = inputFile?.takeIf { it.isFile }?.let { runCatching { it.readLines() }.getOrNull() } ?: return
        while (inputLines < lines.size && disc.value == null && messageBox.value == null && keyboard.value == null) {
            guestInput(lines[inputLines++].trim())
        }
    }

    private fun guestInput(line: String) {
        if (line.isEmpty() || line.startsWith("#")) return
        val kind = line.substringBefore(' ')
        val parts = line.substringAfter(' ', "").split('|')
        val id = nextPromptId++
        when (kind) {
            "disc" -> parts[0].trim().toIntOrNull()?.let { n ->
                disc.value = Emulator.DiscSwapRequest(id, discLabels, discPaths, n, "Please insert disc $n.", false)
            }
            "message" -> messageBox.value = Emulator.MessageBoxRequest(id, parts[0], parts.getOrNull(1), parts.drop(2).toTypedArray())
            "keyboard" -> keyboard.value = Emulator.KeyboardRequest(
                id, parts[0], parts.getOrNull(1), parts.getOrNull(2), parts.getOrNull(3)?.trim()?.toIntOrNull() ?: 15,
            )
            "rumble" -> {
                val (p, low, high) = parts.mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 3 && it[0] in 0..3 }
                    ?: return StandInLog.line("input line not understood: $line")
                synchronized(motors) { motors[p * 2] = low.coerceIn(0, 65535).toLong(); motors[p * 2 + 1] = high.coerceIn(0, 65535).toLong() }
                return StandInLog.line("rumble for player $p: $low, $high")
            }
            else -> return StandInLog.line("input line not understood: $line")
        }
        StandInLog.line("raised $kind prompt")
    }

    companion object {
        private val MAGIC = "XSAVSTUB".toByteArray(Charsets.US_ASCII)
        private const val FORMAT_VERSION = 1
        private const val FRAME_MS = 16L
        private const val PIPELINES = 20L
        private const val FIRST_FRAME_HOLD = 30L
        const val INPUT_SUFFIX = ".guest"

        private fun pathOf(gameUri: String): String? =
            Uri.parse(gameUri).let { if (it.scheme == null || it.scheme == "file") it.path ?: gameUri else null }

        /**
         * Title id and name of the game at [gameUri]: from a package header, else the title id from
         * the executable header as the library reads it (disc image, game folder), else from its
         * file name.
         */
        fun identify(gameUri: String): Pair<String, String> {
            val uri = Uri.parse(gameUri)
            val path = pathOf(gameUri)
            val fileName = (path?.let { File(it).name } ?: uri.lastPathSegment?.substringAfterLast('/') ?: gameUri)
            val name = fileName.substringBeforeLast('.').ifBlank { fileName }
            val header = path?.let { GameMetadataSource().readContentHeader(it) }
            val executable = path?.let(::File)?.let { f -> GameFormat.of(f)?.let { GameHeaders.read(f, it) } }
            val id = header?.titleId ?: executable?.titleId ?: CRC32().run {
                update(fileName.lowercase(Locale.ROOT).toByteArray())
                String.format(Locale.ROOT, "%08X", value)
            }
            val titleId = id.takeIf { it != "00000000" } ?: "0000000F"
            return titleId to (header?.displayName?.takeIf { it.isNotBlank() } ?: name)
        }
    }
}
