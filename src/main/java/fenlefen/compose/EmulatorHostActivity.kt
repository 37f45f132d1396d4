/*
 * Turns a stream of raw contrast readings into an animated State in 0..1. Each reading is clamped
 * and rounded to the nearest eighth, so 0.7 becomes (0.2 / 0.4) * 8 = 4, which gives 0.5. A new
 * 400 ms animation starts only when that step changes.
 */
package fenlefen.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import fenlefen.compose.gamepad.SplitLayout
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.material3.Text
import android.content.res.Configuration
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking
import fenlefen.compose.ui.settings.driverName
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.core.EmulatorSession
import fenlefen.compose.core.EmulatorSession.StorageResult
import fenlefen.compose.core.GameMetadataSource
import fenlefen.compose.core.DualScreenDashboard
import fenlefen.compose.core.ExternalGameDisplay
import fenlefen.compose.core.GlitchRecorder
import fenlefen.compose.core.HudPlacements
import fenlefen.compose.core.TvMargin
import fenlefen.compose.core.ZeroFgDisplayVote
import fenlefen.compose.core.GyroCalibration
import fenlefen.compose.core.SystemLink
import fenlefen.compose.core.PerformancePanel
import fenlefen.compose.core.ThermalWatch
import fenlefen.compose.data.KeymapStore
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.companion.CompanionBluetooth
import fenlefen.compose.companion.CompanionHost
import fenlefen.compose.companion.TcpServer
import fenlefen.compose.gamepad.AnalogTriggers
import fenlefen.compose.gamepad.ControlStyle
import fenlefen.compose.gamepad.ControlOptionsStore
import fenlefen.compose.gamepad.ControllerSlots
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadEmitter
import fenlefen.compose.gamepad.GamepadOverlay
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.saves.SaveBackups
import fenlefen.compose.savestate.SaveStateBanner
import fenlefen.compose.savestate.SaveStateBusyKind
import fenlefen.compose.savestate.SaveStateBusyOp
import fenlefen.compose.savestate.SaveStateOpKind
import fenlefen.compose.savestate.SaveStateOpStatus
import fenlefen.compose.savestate.SaveStateRepository
import fenlefen.compose.savestate.SaveStateSlot
import fenlefen.compose.savestate.SaveStateStatusMapper
import fenlefen.compose.savestate.SaveStatesUiState
import fenlefen.compose.savestate.SurfaceThumbnailCapturer
import fenlefen.compose.savestate.XsavHeaderReader
import fenlefen.compose.sessions.RunEvent
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.sessions.describeEvent
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.InGameChanges
import fenlefen.compose.settings.ProfileBootGuard
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.UiMode
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdToastHost
import fenlefen.compose.ui.disc.requestedDiscIndex
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.design.Gamepads
import fenlefen.compose.ui.controls.wifiAddress
import fenlefen.compose.ui.ingame.BootStatus
import fenlefen.compose.ui.ingame.InGameAction
import fenlefen.compose.ui.ingame.InGameMenu
import fenlefen.compose.ui.ingame.InGamePage
import fenlefen.compose.ui.ingame.performancePanelSections
import fenlefen.compose.ui.ingame.LaunchFailure
import fenlefen.compose.ui.ingame.LoadingDetails
import fenlefen.compose.ui.ingame.MenuState
import fenlefen.compose.ui.ingame.RowKind
import fenlefen.compose.ui.panel.GuestSidePanel
import fenlefen.compose.ui.keyboard.KeyboardGrid
import fenlefen.compose.ui.library.ACTION_LAUNCH_GAME
import fenlefen.compose.ui.library.EXTRA_DISC_LABELS
import fenlefen.compose.ui.library.EXTRA_DISC_PATHS
import fenlefen.compose.ui.library.EXTRA_GAME_ART
import fenlefen.compose.ui.library.EXTRA_LAUNCH_ARGS
import fenlefen.compose.ui.library.EXTRA_GAME_NAME
import fenlefen.compose.ui.library.EXTRA_GAME_URI
import fenlefen.compose.ui.theme.fenlefenTheme

/**
 * Runs one game: reads the launch intent, records the run, boots the game on the core with the
 * loading screen up, hosts its output surface, forwards input, ticks the stats and shows the
 * in-game menu, the guest's prompts and the save states over it. Back asks once, then leaves.
 */
class EmulatorHostActivity : ComponentActivity() {

    // ── Compose state
    val activeTitleState: MutableState<String?> = mutableStateOf(null)
    private val bootStatusState = mutableStateOf<BootStatus?>(null)
    val bootStatus: State<BootStatus?> get() = bootStatusState
    val loadingDetails: MutableState<LoadingDetails?> = mutableStateOf(null)
    private val loadingArtState = mutableStateOf<File?>(null)
    val loadingArt: State<File?> get() = loadingArtState
    var loadingName: String = ""
    val driverAtBoot: MutableState<String?> = mutableStateOf(null)
    val gpuLive: MutableState<Map<String, String>> = mutableStateOf(emptyMap())
    private val menuStateMutable = mutableStateOf(MenuState())
    val menuState: State<MenuState> get() = menuStateMutable
    val panelSelectedState: MutableIntState = mutableIntStateOf(0)
    val keyboardGrid: MutableState<KeyboardGrid> = mutableStateOf(KeyboardGrid())
    private val keyboardRequestMutable = mutableStateOf<Emulator.KeyboardRequest?>(null)
    val keyboardRequestState: State<Emulator.KeyboardRequest?> get() = keyboardRequestMutable
    private val discRequestState = mutableStateOf<Emulator.DiscSwapRequest?>(null)
    private val messageBoxRequestState = mutableStateOf<Emulator.MessageBoxRequest?>(null)
    private val saveStatesOpenMutable = mutableStateOf(false)
    val saveStatesOpen: State<Boolean> get() = saveStatesOpenMutable
    val saveStatesState: MutableState<SaveStatesUiState> = mutableStateOf(SaveStatesUiState())
    private val foregroundMutable = mutableStateOf(false)
    val foregroundState: State<Boolean> get() = foregroundMutable
    private val rumbleSettingsMutable = mutableStateOf(RumbleSettings())
    val rumbleSettings: State<RumbleSettings> get() = rumbleSettingsMutable
    val launchFailureState: MutableState<LaunchFailure?> = mutableStateOf(null)
    val editorOpen: MutableState<Boolean> = mutableStateOf(false)
    val gameOwnKeys: MutableState<Set<String>> = mutableStateOf(emptySet())
    val windowFold: MutableState<Pair<Int, Int>?> = mutableStateOf(null)
    private val stretchState = mutableStateOf(false)
    val fullscreenStretchEnabled: State<Boolean> get() = stretchState
    private val showHud = mutableStateOf(false)
    private val touchOverlayOn = mutableStateOf(false)
    private val padOnP1 = mutableStateOf(false)
    val sessionChanges: MutableIntState = mutableIntStateOf(0)
    private val fpsLimit = mutableIntStateOf(0)
    private val paused = mutableStateOf(false)
    private val perfSnapshot = mutableStateOf<PerformancePanel.Snapshot?>(null)

    // ── Plain state
    var keyMap: Map<Int, Int> = emptyMap()
    var failureView: ComposeView? = null
    var bootChangedSettings: Map<String, String>? = null
    var saveStatesColumns: Int = 3
    var splitRecorded: String? = null
    var gridHatDirection: Int = 4
    var saveStatesHatDirection: Int = 4
    var panelNavPrev = false
    var panelNavNext = false
    var panelNavLeft = false
    var panelNavRight = false
    var swapConfirm: Boolean = false
    var discInDrive: String? = null
    var launchedGame: String? = null
    var origin: String = "library"
    val liveBefore: MutableMap<Setting, String> = LinkedHashMap()

    // ── Collaborators
    lateinit var session: EmulatorSession
        private set
    lateinit var inGameConfig: InGameConfig
        private set
    val runPerformance = RunPerformanceBuilder()
    lateinit var profileBootGuard: ProfileBootGuard
        private set
    lateinit var saveStateRepository: SaveStateRepository
        private set
    lateinit var gamepad: GamepadController
        private set
    internal val controllerSlots = ControllerSlots()
    val phoneControllers = PhoneControllers()
    private val triggersSent = AnalogTriggers.Sent()
    val gridRepeat = RepeatGate()
    val saveStatesGridRepeat = RepeatGate()
    val navRepeat = RepeatGate()
    val glitchChord = GlitchRecorder.ChordDetector()
    private val glitchRecorder = GlitchRecorder()
    private val performancePanel = PerformancePanel()
    private val gyroCalibration = GyroCalibration()
    private var externalDisplay: ExternalGameDisplay? = null
    private val zeroFgVote = ZeroFgDisplayVote()
    private var surfaceGeneration = 0
    private var dashboard: DualScreenDashboard? = null
    private val dashboardOn = mutableStateOf(false)
    private val tvMargin = mutableStateOf(0f)
    private val hudPlacements by lazy { HudPlacements(HudPreferences.of(this)) }
    private val hudSize = mutableStateOf(1f)
    private val hudOpacity = mutableStateOf(0.85f)
    /** Where the HUD reads the GPU load: the Adreno driver's busy percentage, else its busy/total counters. */
    internal var gpuSource = GpuSource(File("/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage"), File("/sys/class/kgsl/kgsl-3d0/gpubusy"))
    private var multicastLock: android.net.wifi.WifiManager.MulticastLock? = null

    /** Feeds the phone's gyro, less its resting bias, to the core while the game runs. */
    private val gyroListener = object : android.hardware.SensorEventListener {
        override fun onSensorChanged(event: android.hardware.SensorEvent) {
            if (!::session.isInitialized || bootStatus.value != null) return
            if (!gyroCalibration.observe(event.values)) return
            session.sendGyro(
                gyroCalibration.corrected(event.values[0], 0),
                gyroCalibration.corrected(event.values[1], 1),
                gyroCalibration.corrected(event.values[2], 2),
            )
        }

        override fun onAccuracyChanged(sensor: android.hardware.Sensor?, accuracy: Int) = Unit
    }
    private val fastTick = Channel<Unit>(Channel.CONFLATED)
    val fastTickWake: ReceiveChannel<Unit> get() = fastTick
    internal val toast = XdToastState()
    private lateinit var exitGuard: ExitGuard
    private lateinit var thermal: ThermalWatch
    private val overlayContrast = MutableStateFlow(0.7f)
    private var eventLog = RunEventLog()
    private var runStartMs = elapsedRealtimeClock()
    private var runId: String? = null
    private var gameUri: String = ""
    private var surfaceView: SurfaceView? = null
    private var surfaceAvailable = false
    private var runJobs = mutableListOf<Job>()
    private var bootJob: Job? = null
    private var left = false

    /** The title's values of the settings changed live in this session, for keep/global/undo. */
    internal val liveNow = LinkedHashMap<Setting, String>()

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = Unit

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            surfaceAvailable = true
            surfaceGeneration++
            if (::session.isInitialized) session.attachSurface(holder.surface, width, height)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceAvailable = false
            if (::session.isInitialized) session.detachSurface()
        }
    }

    // ── Start-up

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitGuard = ExitGuard(toast, { getString(R.string.xd_exit_again, it) }, leaveAction())
        onBackPressedDispatcher.addCallback(this, exitGuard)
        val uri = intent?.takeIf { it.action == ACTION_LAUNCH_GAME || it.action == null }?.getStringExtra(EXTRA_GAME_URI)
        if (uri.isNullOrBlank()) {
            Toast.makeText(this, getString(R.string.host_no_game), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (live?.let { !it.isFinishing } == true) {
            Toast.makeText(this, getString(R.string.host_already_running), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        live = this
        gameUri = uri
        launchedGame = uri
        discInDrive = intent.getStringArrayExtra(EXTRA_DISC_PATHS)?.firstOrNull()
        loadingName = intent.getStringExtra(EXTRA_GAME_NAME) ?: uri.substringAfterLast('/').substringBeforeLast('.')
        origin = intent.getStringExtra(EXTRA_ORIGIN) ?: "library"
        val storageRoot = getExternalFilesDir(null) ?: filesDir
        inGameConfig = InGameConfig(ConfigStore(filesDir))
        profileBootGuard = ProfileBootGuard(File(filesDir, ProfileBootGuard.FILE_NAME))
        saveStateRepository = SaveStateRepository(storageRoot, XsavHeaderReader)
        gamepad = GamepadController(this)
        thermal = ThermalWatch(this)
        session = EmulatorRuntime.openSession(this)
        bootStatusState.value = BootStatus(BootStatus.Stage.EMULATOR, 0)
        // The interface mode the settings' first-run assistant stores (settings.UiModeStore).
        val developer = getSharedPreferences("settings_ui", MODE_PRIVATE).getString("ui_mode", null) == UiMode.DEVELOPER.name
        menuStateMutable.value = MenuState(developer = developer)
        setContent { HostContent() }
        bootJob = lifecycleScope.launch { boot() }
    }

    private suspend fun boot() {
        captureSessionLogs()
        runId = withContext(Dispatchers.IO) { beginSessionRun(this@EmulatorHostActivity, gameUri) }
        val keymapStore = KeymapStore(this)
        keyMap = loadKeyMap(keymapStore)
        runJobs += lifecycleScope.launch { collectKeyMap(keymapStore) }
        runJobs += lifecycleScope.launch { ControlOptionsStore(applicationContext).options.collect { rumbleSettingsMutable.value = RumbleSettings.of(it) } }
        stretchState.value = loadFullscreenStretch()
        hudSize.value = hudPlacements.size
        hudOpacity.value = hudPlacements.opacity
        showHud.value = loadShowDebugOverlay()
        val guardTitle = evaluateGameBootGuard(gameUri)
        loadingArtState.value = intent.getStringExtra(EXTRA_GAME_ART)?.let(::File)?.takeIf { it.isFile }
            ?: withContext(Dispatchers.IO) { loadLaunchArt(this@EmulatorHostActivity, guardTitle.ifEmpty { null }) }
        when (val storage = prepareGameStorage(this)) {
            is StorageResult.Unavailable -> {
                val kind = when (storage.reason) {
                    StorageResult.Unavailable.Reason.BUSY -> LaunchFailure.Kind.BUSY
                    StorageResult.Unavailable.Reason.RECOVERY -> LaunchFailure.Kind.RECOVERY
                    StorageResult.Unavailable.Reason.FAILED -> LaunchFailure.Kind.OTHER
                }
                bootStatusState.value = null
                loadLaunchFailure(false, kind, storage.rendered)
                return
            }
            StorageResult.Ready -> Unit
        }
        val systemLink = withContext(Dispatchers.IO) { inGameConfig.value(null, SystemLink.ENABLED)?.toBooleanStrictOrNull() == true }
        val args = intent.getStringArrayExtra(EXTRA_LAUNCH_ARGS).orEmpty().toList() +
            intent.getStringArrayExtra(EXTRA_DISC_PATHS).orEmpty().map { "--disc_path=$it" } +
            intent.getStringArrayExtra(EXTRA_DISC_LABELS).orEmpty().map { "--disc_label=$it" } +
            listOfNotNull(cachedAssetsPath(this)?.let { "--lsfg_assets=$it" }) +
            (if (systemLink) SystemLink.launchArgs(this, overVpn = false) else emptyList())
        if (systemLink) multicastLock = SystemLink.multicastLock(this)?.apply { setReferenceCounted(false); acquire() }
        val started = runCatching { session.start(gameUri, args) }.getOrDefault(false)
        if (!started) {
            bootStatusState.value = null
            // The message says why: the game's file is gone or can't be read; another failure keeps the general words.
            val file = android.net.Uri.parse(gameUri).let { if (it.scheme == null || it.scheme == "file") it.path else null }?.let(::File)
            val reason = when {
                file?.exists() == false -> R.string.missing_file_gone
                file?.canRead() == false -> R.string.pt_cannot_read
                else -> R.string.host_launch_failed
            }
            loadLaunchFailure(true, LaunchFailure.Kind.CORE, getString(reason), guardTitle.ifEmpty { null })
            return
        }
        runStartMs = elapsedRealtimeClock()
        recordEvent("launch", gameUri.substringAfterLast('/'))
        runJobs += lifecycleScope.launch { watchPrompts() }
        session.bootProgress.collect { progress ->
            if (progress != null) {
                bootStatusState.value = BootStatus(BootStatus.Stage.valueOf(progress.stage.name), progress.seconds, progress.pipelines)
                val title = session.activeTitleId()
                if (title != null && activeTitleState.value == null) titleKnown(title, guardTitle)
            } else if (bootStatusState.value != null && session.hostPresentSubmissionCount() > 0) {
                bootStatusState.value?.let { runPerformance.firstFrameSeconds(it.seconds.toDouble()) }
                bootStatusState.value = null
                running()
            }
        }
    }

    /** The game is known: read its settings for the session and record the run as running. */
    private suspend fun titleKnown(title: String, guardTitle: String) {
        activeTitleState.value = title
        session.activeTitleName()?.takeIf { loadingName.isBlank() }?.let { loadingName = it }
        if (guardTitle != title) withContext(Dispatchers.IO) { markBootPending(title) }
        if (loadingArtState.value == null) loadingArtState.value = withContext(Dispatchers.IO) { loadLaunchArt(this@EmulatorHostActivity, title) }
        loadBootState(this, title)
        touchOverlayOn.value = withContext(Dispatchers.IO) { inGameConfig.value(title, "show_touch_overlay") } != "false"
        withContext(Dispatchers.IO) { recordSessionStart(this@EmulatorHostActivity, runId, title, driverIdentity()) }
        refreshGameOwnKeys()
        refreshFpsConfig()
    }

    /** The first frame is up: start the input loop, the fold watch and the stats tick. */
    private fun running() {
        recordEvent("first_frame", activeTitleState.value.orEmpty())
        runPerformance.batteryStartC(batteryTenths()?.div(10))
        exitGuard.arm(if (swapConfirm) "A" else "B")
        runJobs += lifecycleScope.launch { runInputLoop(this@EmulatorHostActivity) }
        runJobs += lifecycleScope.launch { watchFoldState() }
        runJobs += lifecycleScope.launch { statsTick() }
    }

    /** The battery's temperature in tenths of a degree, from the sticky battery broadcast, if it tells one. */
    private fun batteryTenths(): Int? = registerReceiver(null, android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.takeIf { it.hasExtra(android.os.BatteryManager.EXTRA_TEMPERATURE) }?.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0)

    private suspend fun statsTick() {
        var seconds = 0
        while (true) {
            kotlinx.coroutines.delay(1000)
            val fg = foregroundState.value && !session.isPaused()
            sampleProfileBootGuard(this, fg)
            val stats = session.stats()
            glitchRecorder.record(
                GlitchRecorder.Sample(
                    SystemClock.elapsedRealtime(), stats.fps, stats.frameMs, stats.presentCount,
                    stats.audioConcealed, stats.pipelines, thermal.status(), stats.zeroFgActive,
                ),
            )
            if (fg) {
                runPerformance.second(stats.fps, stats.frameMs, stats.zeroFgActive, window.decorView.display?.refreshRate?.roundToInt())
                performancePanel.record(SystemClock.elapsedRealtime(), stats.frameMs, stats.fps)
            }
            if (menuState.value.open && menuState.value.page == InGamePage.HUD) {
                perfSnapshot.value = performancePanel.snapshot(
                    stats.pipelines, stats.pipelineMs, stats.audioConcealed, stats.audioBlocks, thermal.level(), thermal.headroom(),
                    listOf(
                        PerformancePanel.Setting.DRIVER to driverLabel(),
                        PerformancePanel.Setting.FPS_LIMIT to (fpsLimit.intValue.takeIf { it > 0 }?.toString() ?: getString(R.string.menu_unlimited)),
                    ),
                    liveNow.keys.map { it.name },
                )
            }
            thermal.rose()?.let { level ->
                when (level) {
                    ThermalWatch.Level.NEAR_LIMIT -> toast.show(getString(R.string.host_thermal_near))
                    ThermalWatch.Level.THROTTLING -> toast.show(getString(R.string.host_thermal_throttling))
                    ThermalWatch.Level.OK -> Unit
                }
            }
            // While ZeroFG output runs, the window asks for the display's fastest mode.
            val output = externalDisplay?.outputSurfaceView ?: surfaceView
            // On an external display the presentation owns the window, so there is no vote there.
            val outputWindow = if (externalDisplay?.activeDisplay == null) window else null
            zeroFgVote.update(stats.zeroFgActive, output, outputWindow, surfaceGeneration)
            dashboard?.takeIf { dashboardOn.value }?.let { board ->
                board.setGameOutputDisplay(externalDisplay?.activeDisplay?.displayId)
                board.update(
                    DualScreenDashboard.DashboardSnapshot(
                        gameName = loadingName, titleId = activeTitleState.value, driverLabel = driverLabel(),
                        fps = stats.fps, frameMs = stats.frameMs, playedSeconds = runPerformance.build().sampledSeconds,
                        pipelinesCompiled = stats.pipelines, audioConcealed = stats.audioConcealed,
                        batteryCelsius = batteryTenths()?.div(10f) ?: 0f,
                        // The board takes its events oldest first.
                        recentEvents = eventLog.events.take(4).asReversed().map(::describeEvent),
                    ),
                )
            }
            if (++seconds % HEARTBEAT_SECONDS == 0) heartbeat()
        }
    }

    private suspend fun heartbeat() {
        val id = runId ?: return
        withContext(Dispatchers.IO) { recordHeartbeat(this@EmulatorHostActivity, id, runPerformance.build(), driverIdentity()) }
    }

    /** The boot driver as the HUD's Driver line names it. */
    private fun driverLabel() = driverAtBoot.value?.let { driverName(this, it) } ?: getString(R.string.menu_driver_unknown)

    /** The driver the session booted with: its library ("" for the system driver), named as the driver picker names it. */
    private fun driverIdentity() = driverAtBoot.value.orEmpty().let { lib ->
        val name = driverName(this, lib)
        DriverIdentity(label = name, gpu = EmulatorRuntime.gpuDeviceName.orEmpty(), driverName = name, library = lib)
    }

    private suspend fun watchPrompts() {
        lifecycleScope.launch {
            session.discRequest.collect {
                discRequestState.value = it
                if (it != null) panelSelectedState.intValue = requestedDiscIndex(it)
                fastTick.trySend(Unit)
            }
        }
        lifecycleScope.launch {
            session.messageBoxRequest.collect {
                messageBoxRequestState.value = it
                if (it != null) panelSelectedState.intValue = 0
                fastTick.trySend(Unit)
            }
        }
        session.keyboardRequest.collect {
            keyboardRequestMutable.value = it
            if (it != null) keyboardGrid.value = KeyboardGrid(text = it.defaultText.orEmpty())
            fastTick.trySend(Unit)
        }
    }

    // ── Boot guard

    private fun gameOverrides(title: String): Map<String, String> = inGameConfig.store.openGameConfig(title).values()

    private fun markBootPending(title: String) {
        runCatching { profileBootGuard.markBootPending(title, gameOverrides(title), pid = Process.myPid()) }
    }

    /**
     * Checks the title about to launch against its last pending boot, rolling its overrides back to
     * the last good ones when that boot failed, and marks this boot pending. Returns the title id
     * checked, empty when it is not known before the core starts.
     */
    suspend fun evaluateProfileBootGuardBeforeLaunch(gameUri: String): String = withContext(Dispatchers.IO) {
        val title = titleOfLaunch(gameUri) ?: return@withContext ""
        runCatching {
            val decision = profileBootGuard.evaluateBeforeLaunch(title, gameOverrides(title))
            if (decision is ProfileBootGuard.RollbackDecision.RollbackTo) {
                val h = inGameConfig.store.openGameConfig(title)
                h.values().keys.forEach { h.remove(it.substringBefore('|'), it.substringAfter('|')) }
                decision.targetOverrides.forEach { (k, v) -> h.setString(k.substringBefore('|'), k.substringAfter('|'), v) }
                h.close()
                recordEvent("rollback", decision.reason)
            }
        }.onFailure { android.util.Log.w("EmuHost", "Boot guard check failed", it) }
        markBootPending(title)
        title
    }

    /** The launch's title id: from the package header, else from the last run of the same file. */
    private fun titleOfLaunch(gameUri: String): String? {
        val path = android.net.Uri.parse(gameUri).let { if (it.scheme == null || it.scheme == "file") it.path else null }
        val header = path?.let { runCatching { GameMetadataSource().readContentHeader(it)?.titleId }.getOrNull() }
        val last = runCatching { SessionRuns.store().runs().lastOrNull { it.gameUri == gameUri && it.titleId != null }?.titleId }.getOrNull()
        return ProfileBootGuard.normalizeTitleId(header ?: last)
    }

    suspend fun loadingDetailsOf(title: String): LoadingDetails? {
        val own = gameOverrides(title)
        return LoadingDetails(
            profile = firstPlayerXuid(),
            titleId = title,
            ownSettings = own.size,
            withOptions = driverAtBoot.value != null,
        )
    }

    /** The profile playing as P1: the first profile slot of the config. */
    fun firstPlayerXuid(): String? = inGameConfig.value(activeTitleState.value, "profile_slot_0")?.takeIf { it.isNotBlank() }

    // ── Settings

    suspend fun readFullscreenStretch(): Boolean = withContext(Dispatchers.IO) {
        inGameConfig.value(activeTitleState.value, "present_letterbox")?.toBooleanStrictOrNull() == false
    }

    suspend fun readShowDebugOverlay(): Boolean = withContext(Dispatchers.IO) {
        inGameConfig.value(activeTitleState.value, "show_debug_overlay")?.toBooleanStrictOrNull() == true
    }

    fun persistFullscreenStretchConfig(enabled: Boolean): Boolean = runCatching {
        val key = inGameConfig.entry(null, "present_letterbox")?.key ?: "Display|present_letterbox"
        val g = inGameConfig.store.openGlobalConfig()
        g.setString(key.substringBefore('|'), key.substringAfter('|'), (!enabled).toString())
        g.close()
    }.isSuccess

    fun refreshGameOwnKeys() {
        val title = activeTitleState.value ?: return
        lifecycleScope.launch {
            val own = withContext(Dispatchers.IO) { runCatching { gameOverrides(title).keys }.getOrDefault(emptySet()) }
            refreshGameOwnKeysIfCurrent(title, own)
        }
    }

    fun refreshFpsConfig() {
        val title = activeTitleState.value ?: return
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { refreshFpsConfigResult(title) }
            result.onSuccess { snap ->
                val limit = snap.gameLimit ?: snap.globalLimit ?: 0
                fpsLimit.intValue = limit
                runPerformance.fpsLimit(limit)
            }.onFailure { toast.show(getString(R.string.host_config_not_refreshed)) }
        }
    }

    /** Puts [setting]'s live value back to [value] in the running core. */
    fun restoreLive(setting: Setting, value: String) {
        session.setConfig(setting.name, value)
        if (setting.name == "framerate_limit") fpsLimit.intValue = (value.toIntOrNull() ?: 0).also(runPerformance::fpsLimit)
        liveNow.remove(setting)
    }

    private fun setLive(setting: Setting, value: String) {
        val title = activeTitleState.value ?: return
        if (setting !in liveBefore) {
            liveBefore[setting] = inGameConfig.value(title, setting.name) ?: ""
            sessionChanges.intValue += 1
        }
        liveNow[setting] = value
        session.setConfig(setting.name, value)
        if (setting.name == "framerate_limit") runPerformance.fpsLimit(value.toIntOrNull() ?: 0)
    }

    private fun pendingChanges(): InGameChanges? {
        val title = activeTitleState.value ?: return null
        if (liveNow.isEmpty()) return null
        val own = gameOverrides(title)
        val before = liveBefore.keys.associateWith { own["${it.section}|${it.name}"] }
        return InGameChanges(inGameConfig.store, title, before, liveNow.toMap())
    }

    // ── Menu

    private fun updateMenu(change: (MenuState) -> MenuState) {
        menuStateMutable.value = change(menuStateMutable.value)
        fastTick.trySend(Unit)
    }

    fun openMenu(open: Boolean) {
        updateMenu { it.copy(open = open, askQuit = false, pickLogSession = false) }
        if (open) exitGuard.disarm() else if (!hasGuestPrompt() && !saveStatesOpen.value) exitGuard.arm(if (swapConfirm) "A" else "B")
    }

    fun performMenuAction(action: InGameAction) {
        when (action) {
            InGameAction.FPS -> adjustMenuAction(action, 1)
            InGameAction.STRETCH -> {
                stretchState.value = !stretchState.value
                if (!persistStretchConfig(this, stretchState.value)) toast.show(getString(R.string.host_config_not_saved))
            }
            InGameAction.CLEAR_LSFG -> lifecycleScope.launch {
                val cleared = withContext(Dispatchers.IO) { clearLsfgAssets(this@EmulatorHostActivity) }
                if (cleared.isFailure) toast.show(getString(R.string.host_cache_not_removed))
            }
            InGameAction.PAUSE -> pause(!paused.value)
            InGameAction.EXTERNAL_DISPLAY -> {
                externalDisplay?.cycle()
                dashboard?.setGameOutputDisplay(externalDisplay?.activeDisplay?.displayId)
            }
            InGameAction.TV_MARGIN -> {
                tvMargin.value = TvMargin.next(tvMargin.value)
                externalDisplay?.setMargin(tvMargin.value)
            }
            InGameAction.SECONDARY_DASHBOARD -> {
                dashboardOn.value = !dashboardOn.value
                (dashboard ?: DualScreenDashboard(this).also { dashboard = it }).run {
                    setGameOutputDisplay(externalDisplay?.activeDisplay?.displayId)
                    setEnabled(dashboardOn.value)
                }
            }
            InGameAction.HUD -> showHud.value = !showHud.value
            InGameAction.HUD_SIZE -> {
                hudPlacements.size = HUD_SIZES.firstOrNull { it > hudSize.value + 0.01f } ?: HUD_SIZES.first()
                hudSize.value = hudPlacements.size
            }
            InGameAction.HUD_OPACITY -> {
                hudPlacements.opacity = HUD_OPACITIES.firstOrNull { it > hudOpacity.value + 0.01f } ?: HUD_OPACITIES.first()
                hudOpacity.value = hudPlacements.opacity
            }
            InGameAction.GYRO_CALIBRATE -> gyroCalibration.reset()
            InGameAction.EDIT_LAYOUT -> { openMenu(false); editorOpen.value = true }
            InGameAction.PHONE_CONTROLLERS -> togglePhoneControllers()
            InGameAction.SAVE_STATES -> openSaveStates()
            InGameAction.SCREENSHOT -> takeScreenshot()
            InGameAction.MARK -> {
                recordEvent("mark", activeTitleState.value.orEmpty())
                toast.show(getString(R.string.host_scene_marked))
            }
            InGameAction.SHARE_LOGS -> updateMenu { it.copy(pickLogSession = true) }
            InGameAction.UNDO -> pendingChanges()?.let { changes -> lifecycleScope.launch(Dispatchers.IO) { undoSessionChanges(changes) } }
            InGameAction.GLOBAL -> pendingChanges()?.let { changes -> lifecycleScope.launch(Dispatchers.IO) { makeChangesGlobal(changes) } }
            InGameAction.EXIT_GAME -> if (liveNow.isEmpty()) leave() else updateMenu { it.copy(askQuit = true) }
        }
        fastTick.trySend(Unit)
    }

    fun chooseMenuOption(action: InGameAction, option: Int) {
        if (action.kind == RowKind.TOGGLE && (option == 1) != menuValueOn(action)) performMenuAction(action)
    }

    fun adjustMenuAction(action: InGameAction, step: Int) {
        when (action.kind) {
            RowKind.SLIDER -> if (action == InGameAction.FPS) {
                val next = (fpsLimit.intValue + step * 5).coerceIn(0, 120)
                fpsLimit.intValue = next
                setLive(FRAMERATE_LIMIT, next.toString())
            }
            RowKind.TOGGLE -> performMenuAction(action)
            else -> Unit
        }
    }

    fun setMenuValue(action: InGameAction, fraction: Float) {
        if (action == InGameAction.FPS) fpsLimit.intValue = (fraction.coerceIn(0f, 1f) * 120).toInt()
    }

    fun finishMenuValue(action: InGameAction) {
        if (action == InGameAction.FPS) setLive(FRAMERATE_LIMIT, fpsLimit.intValue.toString())
    }

    /** Quit from the menu with changes pending: [keep] them as the game's, or undo them. */
    fun chooseMenuQuit(keep: Boolean) {
        val changes = pendingChanges()
        lifecycleScope.launch {
            if (changes != null) {
                toast.show(getString(R.string.host_wait_config_save))
                withContext(Dispatchers.IO) { if (keep) keepSessionChanges(changes, this@EmulatorHostActivity) else undoSessionChanges(changes) }
                liveNow.clear()
            }
            leave()
        }
    }

    fun chooseLogSession(index: Int) {
        updateMenu { it.copy(pickLogSession = false) }
        shareSessionLogs(sessionsOrEmpty().getOrNull(index)?.id)
    }

    fun menuValueOn(action: InGameAction): Boolean = when (action) {
        InGameAction.STRETCH -> stretchState.value
        InGameAction.PAUSE -> paused.value
        InGameAction.HUD -> showHud.value
        InGameAction.SECONDARY_DASHBOARD -> dashboardOn.value
        else -> false
    }

    fun menuFps(): Int = fpsLimit.intValue

    fun menuRowsActive(): Boolean = menuState.value.open && !menuState.value.askQuit && !menuState.value.pickLogSession

    fun adjustSelectedRow(dir: Int) {
        menuState.value.selectedAction?.let { adjustMenuAction(it, dir) }
    }

    fun panelNav(): PanelNav? = when {
        discRequestState.value != null -> PanelNav.DISC
        messageBoxRequestState.value != null -> PanelNav.MESSAGE_BOX
        menuRowsActive() -> PanelNav.MENU
        else -> null
    }

    fun movePanelSelection(panel: PanelNav, dir: Int) {
        when (panel) {
            PanelNav.MENU -> updateMenu { it.copy(selected = (it.selected + dir).coerceIn(0, (it.rows.size - 1).coerceAtLeast(0))) }
            PanelNav.DISC -> {
                val count = (discRequestState.value?.discPaths?.size ?: 0) + 1
                panelSelectedState.intValue = (panelSelectedState.intValue + dir).coerceIn(0, count - 1)
            }
            PanelNav.MESSAGE_BOX -> {
                val count = messageBoxRequestState.value?.buttons?.size?.coerceAtLeast(1) ?: 1
                panelSelectedState.intValue = (panelSelectedState.intValue + dir).coerceIn(0, count - 1)
            }
        }
    }

    // ── Save states

    fun openSaveStates() {
        openMenu(false)
        exitGuard.disarm()
        saveStatesOpenMutable.value = true
        saveStatesState.value = saveStatesState.value.copy(gameName = loadingName, busy = SaveStateBusyOp(SaveStateBusyKind.REFRESHING))
        lifecycleScope.launch {
            val snap = withContext(Dispatchers.IO) { saveStatesSnapshot() }
            saveStatesState.value = saveStatesState.value.copy(
                titleId = snap.tid, canSaveStatus = snap.status, hasUndo = snap.undoAvailable, slots = snap.slots, busy = null,
            )
        }
    }

    private fun saveStateOp(kind: SaveStateBusyKind, opKind: SaveStateOpKind?, op: suspend (tid: String, slot: SaveStateSlot?) -> SaveStateOpRefreshResult) {
        val state = saveStatesState.value
        val tid = state.titleId ?: return
        if (state.isBusy) return
        val slot = state.currentSlot
        saveStatesState.value = state.copy(busy = SaveStateBusyOp(kind, slot?.index), banner = null)
        lifecycleScope.launch {
            val result = op(tid, slot)
            val res = if (opKind != null) SaveStateStatusMapper.messageRes(result.status, opKind)
            else if (result.status.isOk) R.string.savestate_deleted else SaveStateStatusMapper.errorMessageRes(result.status)
            saveStatesState.value = saveStatesState.value.copy(
                busy = null, canSaveStatus = result.canSave, hasUndo = result.hasUndo, slots = result.slots,
                confirmDeleteSlot = null, banner = SaveStateBanner(res, null, !result.status.isOk),
            )
        }
    }

    fun saveToSelectedSlot() = saveStateOp(SaveStateBusyKind.SAVING, SaveStateOpKind.SAVE) { tid, slot ->
        val webp = SurfaceThumbnailCapturer.captureWebp(surfaceView, surfaceAvailable, 320, 180)
        withContext(Dispatchers.IO) { saveToSelectedSlotResult(tid, slot?.index ?: 0, webp) }
    }

    fun loadSelectedSlot() = saveStateOp(SaveStateBusyKind.LOADING, SaveStateOpKind.LOAD) { tid, slot ->
        withContext(Dispatchers.IO) {
            val status = slot?.let { session.loadState(it.xsavFile.absolutePath).toOpStatus() } ?: SaveStateOpStatus.INVALID_PATH
            if (status.isOk) recordEvent("state_loaded", "slot ${slot?.index}")
            SaveStateOpRefreshResult(status, session.canSaveState().toOpStatus(), session.hasUndoState(), saveStateRepository.listSlots(tid))
        }
    }

    fun undoLastSaveStateLoad() = saveStateOp(SaveStateBusyKind.UNDOING, SaveStateOpKind.UNDO) { tid, _ ->
        withContext(Dispatchers.IO) { undoSaveStateResult(tid) }
    }

    fun confirmDeleteSaveState() {
        val state = saveStatesState.value
        val index = state.confirmDeleteSlot ?: return
        if (state.confirmDeleteButton != 0) {
            saveStatesState.value = state.cancelDelete()
            return
        }
        saveStatesState.value = state.selectSlot(state.slots.indexOfFirst { it.index == index }.coerceAtLeast(0))
        saveStateOp(SaveStateBusyKind.DELETING, null) { tid, _ -> withContext(Dispatchers.IO) { deleteSaveStateResult(tid, index) } }
    }

    fun closeSaveStates(resume: Boolean) {
        if (saveStatesState.value.isBusy) return
        saveStatesOpenMutable.value = false
        saveStatesState.value = saveStatesState.value.copy(confirmDeleteSlot = null, banner = null)
        if (resume) pause(false)
        if (!hasGuestPrompt()) exitGuard.arm(if (swapConfirm) "A" else "B")
        fastTick.trySend(Unit)
    }

    private fun pause(on: Boolean) {
        paused.value = on
        session.setPaused(on)
    }

    fun stepSaveStatesDirection(dx: Int, dy: Int) {
        val state = saveStatesState.value
        saveStatesState.value = if (state.isConfirmingDelete) state.moveConfirm(dx) else state.moveGrid(dx, dy, saveStatesColumns)
    }

    fun hasGuestPrompt(): Boolean =
        discRequestState.value != null || messageBoxRequestState.value != null || keyboardRequestState.value != null

    // ── Guest prompts

    fun chooseDisc(path: String) {
        session.chooseDisc(path)
        discInDrive = path
        recordEvent("disc", path.substringAfterLast('/'))
    }

    fun cancelDisc() = session.cancelDisc()

    fun answerMessageBox(index: Int) = session.answerMessageBox(index)

    fun acceptKeyboard(text: String) = session.acceptKeyboard(text)

    fun cancelKeyboard() = session.cancelKeyboard()

    // ── Boot control

    fun cancelBoot() {
        session.cancelBoot()
        leave()
    }

    /** Starts the launch over, in a fresh activity; [createNewContext] also drops this process's core state. */
    fun tryAgain(createNewContext: Boolean = false) {
        session.stop()
        startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finishSession()
        if (createNewContext) Process.killProcess(Process.myPid())
    }

    /** Leaves for the library, to pick another game. */
    fun browseGames() {
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        finishSession()
    }

    fun shareSessionLogs(sessionId: String?) {
        lifecycleScope.launch {
            val id = sessionId ?: sessionsOrEmpty().firstOrNull()?.id
            if (id == null) {
                toast.show(getString(R.string.host_no_diagnostics))
                return@launch
            }
            val file = withContext(Dispatchers.IO) { exportSessionLogs(this@EmulatorHostActivity, id) }
            if (file == null) {
                toast.show(getString(R.string.host_share_failed))
                return@launch
            }
            runCatching {
                val uri = FileProvider.getUriForFile(this@EmulatorHostActivity, "$packageName.fileprovider", file)
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(send, getString(R.string.host_share_diagnostics)))
            }.onFailure { toast.show(getString(R.string.host_share_failed)) }
        }
    }

    // ── Other

    private fun takeScreenshot() {
        val view = surfaceView ?: return
        if (!surfaceAvailable || view.width <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(view, bitmap, { result -> lifecycleScope.launch { notifyScreenshotResult(result, bitmap) } }, Handler(Looper.getMainLooper()))
    }

    /** Saves [bitmap] as a PNG in the app's pictures folder. */
    fun saveScreenshot(bitmap: Bitmap): Boolean {
        val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir, "screenshots").apply { mkdirs() }
        val name = "${activeTitleState.value ?: "game"}_${System.currentTimeMillis()}.png"
        return File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Synchronized
    fun recordEvent(kind: String, detail: String) {
        eventLog += RunEvent(elapsedRealtimeClock() - runStartMs, kind, detail)
    }

    fun captureGlitchSnapshot() {
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                GlitchRecorder.writeSnapshot(
                    glitchDir(this@EmulatorHostActivity), activeTitleState.value, loadingName,
                    EmulatorRuntime.gpuDeviceName, System.currentTimeMillis(), glitchRecorder.snapshot(),
                )
            }.onSuccess { withContext(Dispatchers.Main) { toast.show(getString(R.string.host_glitch_saved)) } }
        }
    }

    fun stopRumble() {
        if (rumbling) {
            rumbling = false
            padVibrators().forEach { it.cancel() }
        }
    }

    private var rumbling = false

    fun driveRumble(levels: LongArray) {
        val strongest = levels.maxOrNull() ?: 0L
        if (strongest <= 0L) return stopRumble()
        val amplitude = (strongest * 255 / 65535).toInt().coerceIn(1, 255)
        padVibrators().forEach { it.vibrate(android.os.VibrationEffect.createOneShot(60, amplitude)) }
        rumbling = true
    }

    /** The motors of the connected game controllers. */
    @Suppress("DEPRECATION")
    private fun padVibrators(): List<android.os.Vibrator> = android.view.InputDevice.getDeviceIds().toList()
        .mapNotNull { android.view.InputDevice.getDevice(it) }
        .filter { it.sources and android.view.InputDevice.SOURCE_GAMEPAD == android.view.InputDevice.SOURCE_GAMEPAD }
        .map { it.vibrator }.filter { it.hasVibrator() }

    /** Ends the game: records the end of the run, stops the core and closes the activity. */
    fun leave() {
        if (left) return
        exitGuard.disarm()
        activeTitleState.value?.let { tid -> lifecycleScope.launch(Dispatchers.IO) { clearPendingBootGuard(tid) } }
        recordEvent("exit", "user")
        finishSession()
    }

    private fun finishSession() {
        if (left) return
        left = true
        runJobs.forEach { it.cancel() }
        bootJob?.cancel()
        stopRumble()
        phoneControllers.host?.let { phoneControllers.host = null; it.close() }
        runId?.let { id -> if (activeTitleState.value != null) runBlocking { recordHeartbeat(this@EmulatorHostActivity, id, runPerformance.build(), driverIdentity()) }; flushRunEvents(id, eventLog) }
        runCatching { session.stop() }
        activeTitleState.value?.takeIf { BackupSync.isAutomatic(this, it) }?.let(::publishSaves)
        zeroFgVote.release()
        runCatching { externalDisplay?.close() }
        runCatching { dashboard?.close() }
        multicastLock?.release()
        multicastLock = null
        finish()
    }

    /** Automatic save sync: every profile's saves of [tid] go to the sync folder, as the save manager publishes them. */
    private fun publishSaves(tid: String) {
        val context = applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { StorageAccess.acquire().use { BackupSync.publish(context, tid) { out -> SaveBackups.export(tid, SaveBackups.profilesWithSaves(tid).map { it.xuid }, false, out) } } }
                .onFailure { android.util.Log.w("EmuHost", "Publishing the saves failed", it) }
        }
    }

    // ── Lifecycle

    override fun onResume() {
        super.onResume()
        foregroundMutable.value = true
        fastTick.trySend(Unit)
        getSystemService(android.hardware.SensorManager::class.java)?.let { sensors ->
            sensors.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE)?.let {
                sensors.registerListener(gyroListener, it, android.hardware.SensorManager.SENSOR_DELAY_GAME)
            }
        }
    }

    override fun onPause() {
        foregroundMutable.value = false
        getSystemService(android.hardware.SensorManager::class.java)?.unregisterListener(gyroListener)
        stopRumble()
        if (::session.isInitialized && bootStatus.value == null && !isFinishing) runCatching { heartbeatNow() }
        super.onPause()
    }

    private fun heartbeatNow() {
        lifecycleScope.launch { heartbeat() }
    }

    override fun onDestroy() {
        if (live === this) live = null
        if (isFinishing && ::session.isInitialized && !left) {
            runId?.let { flushRunEvents(it, eventLog) }
            runCatching { session.stop() }
        }
        multicastLock?.release()
        multicastLock = null
        super.onDestroy()
    }

    // ── Input

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!::session.isInitialized) return super.dispatchKeyEvent(event)
        val down = event.action == KeyEvent.ACTION_DOWN
        if (event.action != KeyEvent.ACTION_DOWN && event.action != KeyEvent.ACTION_UP) return super.dispatchKeyEvent(event)
        if (event.keyCode == KeyEvent.KEYCODE_BUTTON_MODE || event.keyCode == KeyEvent.KEYCODE_MENU) {
            if (down && event.repeatCount == 0 && bootStatus.value == null) openMenu(!menuState.value.open)
            return true
        }
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (down && event.repeatCount == 0 && confirmKey(event.keyCode)) {
            fastTick.trySend(Unit)
            return true
        }
        if (panelKey(event.keyCode, down)) {
            fastTick.trySend(Unit)
            return true
        }
        val gameKey = keyMap[event.keyCode] ?: return super.dispatchKeyEvent(event)
        if (event.repeatCount > 0) return true
        if (!menuState.value.open && !saveStatesOpen.value && !hasGuestPrompt()) {
            session.sendKey(playerOf(event), gameKey, down)
            if (glitchChord.onGuestKey(gameKey, down, SystemClock.elapsedRealtime()) && menuState.value.developer) captureGlitchSnapshot()
        }
        fastTick.trySend(Unit)
        return true
    }

    override fun dispatchGenericMotionEvent(event: android.view.MotionEvent): Boolean {
        if (!::session.isInitialized || event.source and android.view.InputDevice.SOURCE_JOYSTICK != android.view.InputDevice.SOURCE_JOYSTICK) {
            return super.dispatchGenericMotionEvent(event)
        }
        val hx = event.getAxisValue(android.view.MotionEvent.AXIS_HAT_X).let { if (it > 0.5f) 1 else if (it < -0.5f) -1 else 0 }
        val hy = event.getAxisValue(android.view.MotionEvent.AXIS_HAT_Y).let { if (it > 0.5f) 1 else if (it < -0.5f) -1 else 0 }
        val hat = (hy + 1) * 3 + (hx + 1)
        when {
            keyboardRequestState.value != null -> gridHatDirection = hat
            saveStatesOpen.value && !hasGuestPrompt() -> saveStatesHatDirection = hat
            panelNav() != null -> {
                panelNavPrev = hy < 0; panelNavNext = hy > 0; panelNavLeft = hx < 0; panelNavRight = hx > 0
            }
            !menuState.value.open -> {
                val player = playerOf(event)
                STICK_AXES.forEachIndexed { i, axis -> session.sendAxis(player, i, event.getAxisValue(axis)) }
                val axes = AnalogTriggers.readPadAxes(event)
                triggersSent.changes(AnalogTriggers.outputs(axes.lt, axes.rt, keyMap[KeyEvent.KEYCODE_BUTTON_L2], keyMap[KeyEvent.KEYCODE_BUTTON_R2]))
                    .forEach { session.sendKey(player, it.key, it.pressed) }
            }
        }
        fastTick.trySend(Unit)
        return true
    }

    /** The player of [event]'s device: a game controller takes a slot when first seen; anything else plays as P1. */
    private fun playerOf(event: android.view.InputEvent): Int {
        val pad = event.device?.takeIf { Gamepads.isController(it) } ?: return 0
        return controllerSlots.connect(pad.descriptor)?.also { if (it == 0) padOnP1.value = true } ?: 0
    }

    /** One input of the touch pad or a phone for [player]: a game key, or a stick axis as GamepadEmitter sends it. */
    fun padInput(player: Int, key: Int, down: Boolean, value: Int) {
        if (key < GamepadEmitter.AXIS_BASE) session.sendKey(player, key, down)
        else session.sendAxis(player, key - GamepadEmitter.AXIS_BASE, value / GamepadEmitter.AXIS_MAX.toFloat())
    }

    /** Turns the phone-controller host on, listening on the network and Bluetooth as far as it can, or off. */
    private fun togglePhoneControllers() {
        phoneControllers.host?.let { host ->
            phoneControllers.host = null
            phoneControllers.joinAt.value = null
            return host.close()
        }
        lifecycleScope.launch {
            val (tcp, bluetooth) = withContext(Dispatchers.IO) {
                runCatching { TcpServer() }.recoverCatching { TcpServer(0) }.getOrNull() to
                    runCatching { CompanionBluetooth.openServer(this@EmulatorHostActivity) }.getOrNull()
            }
            val servers = listOfNotNull(tcp, bluetooth)
            if (servers.isEmpty()) return@launch toast.show(getString(R.string.phone_ctl_cannot_listen))
            val code = "%06d".format(java.security.SecureRandom().nextInt(1_000_000))
            val at = listOfNotNull(tcp?.let { t -> wifiAddress()?.let { "$it:${t.port}" } ?: t.endpointLabel }, bluetooth?.endpointLabel)
            var joined = 0
            phoneControllers.host = CompanionHost(
                code, servers,
                join = { name -> controllerSlots.connectRemote("companion:${++joined}:$name")?.also { phoneControllers.playing.intValue++ } },
                input = ::padInput,
                leave = { slot -> controllerSlots.players[slot]?.let(controllerSlots::disconnect); phoneControllers.playing.intValue-- },
            )
            phoneControllers.joinAt.value = code to at.joinToString(" · ")
            fastTick.trySend(Unit)
        }
    }

    /** A (B with swapped confirm) picks the selected row of the menu or a guest panel, B backs out; true when one took the key. */
    private fun confirmKey(keyCode: Int): Boolean {
        val panel = panelNav() ?: return false
        val confirm = if (swapConfirm) KeyEvent.KEYCODE_BUTTON_B else KeyEvent.KEYCODE_BUTTON_A
        val back = if (swapConfirm) KeyEvent.KEYCODE_BUTTON_A else KeyEvent.KEYCODE_BUTTON_B
        val picked = keyCode == confirm || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        if (!picked && keyCode != back) return false
        val selected = panelSelectedState.intValue
        when (panel) {
            PanelNav.MENU -> if (picked) menuState.value.selectedAction?.let(::performMenuAction) else openMenu(false)
            PanelNav.DISC -> discRequestState.value?.let { request ->
                val path = request.discPaths?.getOrNull(selected)?.takeIf { selected < (request.discLabels?.size ?: 0) }
                if (picked && path != null) chooseDisc(path) else cancelDisc()
            }
            PanelNav.MESSAGE_BOX -> if (picked) answerMessageBox(selected) else return false
        }
        return true
    }

    /** D-pad keys drive the open panel; true when one took the key. */
    private fun panelKey(keyCode: Int, down: Boolean): Boolean {
        val keyboard = keyboardRequestState.value != null
        val saves = saveStatesOpen.value && !hasGuestPrompt()
        val nav = panelNav() != null
        if (!keyboard && !saves && !nav) return false
        val hat = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> 1
            KeyEvent.KEYCODE_DPAD_DOWN -> 7
            KeyEvent.KEYCODE_DPAD_LEFT -> 3
            KeyEvent.KEYCODE_DPAD_RIGHT -> 5
            else -> return false
        }
        val dir = if (down) hat else 4
        when {
            keyboard -> gridHatDirection = dir
            saves -> saveStatesHatDirection = dir
            else -> when (hat) {
                1 -> panelNavPrev = down
                7 -> panelNavNext = down
                3 -> panelNavLeft = down
                5 -> panelNavRight = down
            }
        }
        return true
    }

    // ── Content

    /** The game's layers inside the side drawer, which sets the FPS limit, the HUD and fullscreen stretch (then restarts), opens the layout editor, and exits. */
    @Composable
    private fun HostContent() = GuestSidePanel(
        fpsLimit = fpsLimit.intValue,
        onFpsLimitChange = { fpsLimit.intValue = it; setLive(FRAMERATE_LIMIT, it.toString()) },
        performanceOverlay = showHud.value,
        onPerformanceOverlayChange = { showHud.value = it },
        fullscreenStretch = stretchState.value,
        onFullscreenStretchChange = { if (it != stretchState.value) performMenuAction(InGameAction.STRETCH); tryAgain() },
        onExitEmulation = { openMenu(true); performMenuAction(InGameAction.EXIT_GAME) },
        onEditControls = { performMenuAction(InGameAction.EDIT_LAYOUT) },
    ) {
        fenlefenTheme {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // A half-opened fold splits the screen: the game above it, the pad's part below.
                val fold = windowFold.value
                val width = window.decorView.width
                LaunchedEffect(fold) { recordSplit(fold?.let { SplitLayout(IntSize(width, it.first), IntSize(width, window.decorView.height - it.second)) }) }
                AndroidView(
                    factory = { ctx ->
                        SurfaceView(ctx).also { view ->
                            surfaceView = view
                            view.holder.addCallback(surfaceCallback)
                            externalDisplay = ExternalGameDisplay(this@EmulatorHostActivity, view, surfaceCallback, { session.detachSurface() }) { toast.show(it) }
                        }
                    },
                    modifier = if (fold == null) Modifier.fillMaxSize() else Modifier.fillMaxWidth().height(with(LocalDensity.current) { fold.first.toDp() }),
                )
                val boot = bootStatus.value
                if (boot != null) {
                    GameLoadingContent(boot, this@EmulatorHostActivity, boot).Content()
                }
                BackHandler(enabled = boot != null) { cancelBoot() }
                BackHandler(enabled = menuState.value.open) { openMenu(false) }
                BackHandler(enabled = saveStatesOpen.value) { closeSaveStates(resume = false) }
                BackHandler(enabled = discRequestState.value != null) { cancelDisc() }
                BackHandler(enabled = keyboardRequestState.value != null) { cancelKeyboard() }
                val contrast by rememberOverlayContrast(overlayContrast)
                if (showHud.value && boot == null) HudOverlay(session, contrast, hudSize.value, hudOpacity.value, hudPlacements.position("hud"), hudPlacements.layout, gpuSource)
                val layout = gamepad.config.collectAsState(null).value
                val globals = layout?.globals
                if (boot == null && touchOverlayOn.value && globals?.enabled == true && !(globals.hideWithController && padOnP1.value) &&
                    !menuState.value.open && !saveStatesOpen.value && !hasGuestPrompt() && !editorOpen.value
                ) {
                    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
                    GamepadOverlay(
                        gamepad.controlsFor(layout, landscape, activeTitleState.value), globals.opacity, { k, d, v -> padInput(0, k, d, v) },
                        Modifier.fillMaxSize(), globals, isInGame = true, controlStyle = ControlStyle.parse(globals.style),
                    )
                }
                phoneControllers.joinAt.value?.takeIf { boot == null && phoneControllers.playing.intValue == 0 }?.let { (code, at) ->
                    Text(
                        stringResource(R.string.host_phone_wait, at, code), Modifier.align(Alignment.TopCenter).padding(12.dp),
                        color = Color.White, style = fenlefen.compose.ui.design.XdText.label,
                    )
                }
                if (boot == null && !menuState.value.open && !saveStatesOpen.value && !hasGuestPrompt()) {
                    XdButton(
                        stringResource(R.string.menu_open), { openMenu(true) },
                        Modifier.align(Alignment.TopStart).padding(12.dp), kind = XdButtonKind.GHOST, size = XdButtonSize.SM,
                    )
                }
                if (menuState.value.open) {
                    InGameMenu(
                        state = menuState.value,
                        sessions = if (menuState.value.pickLogSession) sessionsOrEmpty() else emptyList(),
                        valueOn = ::menuValueOn,
                        fps = fpsLimit.intValue,
                        valueText = {
                            when (it) {
                                InGameAction.TV_MARGIN -> getString(R.string.menu_tv_margin, tvMargin.value.toString().removeSuffix(".0"))
                                InGameAction.HUD_SIZE -> "${(hudSize.value * 100).toInt()} %"
                                InGameAction.HUD_OPACITY -> "${(hudOpacity.value * 100).toInt()} %"
                                InGameAction.PHONE_CONTROLLERS -> phoneControllers.joinAt.value?.let { (code, at) ->
                                    getString(R.string.phone_ctl_on, code, at, phoneControllers.playing.intValue)
                                } ?: getString(R.string.phone_ctl_off)
                                else -> null
                            }
                        },
                        panel = perfSnapshot.value?.let { performancePanelSections(it) }.orEmpty(),
                        onPage = { page -> updateMenu { it.copy(page = page, selected = 0) } },
                        onPerform = PerformMenuAction(this@EmulatorHostActivity),
                        onChoose = ChooseMenuOptionRef(this@EmulatorHostActivity),
                        onAdjust = AdjustMenuActionRef(this@EmulatorHostActivity),
                        onSetValue = SetMenuValueRef(this@EmulatorHostActivity),
                        onFinishValue = FinishMenuValueRef(this@EmulatorHostActivity),
                        onQuit = ChooseMenuQuitRef(this@EmulatorHostActivity),
                        onLogSession = ChooseLogSessionRef(this@EmulatorHostActivity),
                        onClose = { openMenu(false) },
                    )
                }
                if (saveStatesOpen.value) SwapConfirmProvider()
                discRequestState.value?.let { DiscSwapPanelContent(it, this@EmulatorHostActivity).Content() }
                messageBoxRequestState.value?.let { MessageBoxPanelContent(it, this@EmulatorHostActivity).Content() }
                keyboardRequestState.value?.let { KeyboardPanelContent(it, this@EmulatorHostActivity).Content() }
                if (editorOpen.value) GamepadEditorContent(this@EmulatorHostActivity)()
                XdToastHost(toast, Modifier.fillMaxSize())
            }
        }
    }

    // ── Nested types

    class SaveStatesRefreshSnapshot(
        val tid: String?,
        val status: SaveStateOpStatus,
        val undoAvailable: Boolean,
        val slots: List<SaveStateSlot>,
    )

    class SaveStateOpRefreshResult(
        val status: SaveStateOpStatus,
        val canSave: SaveStateOpStatus,
        val hasUndo: Boolean,
        val slots: List<SaveStateSlot>,
    )

    companion object {
        /** Who started the launch, recorded with the run ("library" when not given). */
        const val EXTRA_ORIGIN = "origin"
        private const val HEARTBEAT_SECONDS = 30

        /** The host running a game in this process; one game runs at a time. */
        @Volatile
        private var live: EmulatorHostActivity? = null
        private val FRAMERATE_LIMIT = Setting.Text("GPU", "framerate_limit")

        private val HUD_SIZES = listOf(0.75f, 1f, 1.25f, 1.5f)
        private val HUD_OPACITIES = listOf(0.4f, 0.6f, 0.85f, 1f)

        /** Left stick x/y, right stick x/y, left and right trigger, in the core's axis order. */
        private val STICK_AXES = intArrayOf(
            android.view.MotionEvent.AXIS_X, android.view.MotionEvent.AXIS_Y, android.view.MotionEvent.AXIS_Z,
            android.view.MotionEvent.AXIS_RZ, android.view.MotionEvent.AXIS_LTRIGGER, android.view.MotionEvent.AXIS_RTRIGGER,
        )
    }
}

@Composable
private fun rememberOverlayContrast(flow: StateFlow<Float>): State<Float> {
    val smoothed = remember { Animatable(0f) }
    LaunchedEffect(flow) {
        flow.collect { raw ->
            // Map 0.5..0.9 onto 0..1, quantized to eighths so small changes don't restart the animation
            val quantized = (((raw - 0.5f) / 0.4f).coerceIn(0f, 1f) * 8f).roundToInt() / 8f
            // Compares against the target rather than the current value, so readings that land on
            // the step already being approached do not restart the animation.
            if (quantized != smoothed.targetValue) {
                // Animates in a child coroutine so collect keeps taking readings; a newer
                // animateTo cancels one still running.
                launch { smoothed.animateTo(quantized, tween(400)) }
            }
        }
    }
    return smoothed.asState()
}
