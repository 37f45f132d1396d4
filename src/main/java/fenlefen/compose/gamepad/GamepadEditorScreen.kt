/*
 * Provides a full-screen Compose editor for the on-screen gamepad layout, drawn over a
 * GamepadOverlay that receives selection, drag, pinch and drag-end callbacks instead of game
 * input. Edits go into a local working copy of the controller's config. commit and the drag
 * handlers record undo snapshots, and only save writes the copy back through the controller and
 * then leaves through onDone. While open, the editor forces the orientation being edited and hides
 * the system bars, and it restores both on disposal. When the theme's controller mode is on, a
 * preview key handler maps controller buttons to selection, grid nudges, dialogs and save.
 */
package fenlefen.compose.gamepad

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.roundToInt
import fenlefen.compose.R
import fenlefen.compose.ui.design.LocalSwapConfirm
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdStepper
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastHost
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.design.CHints
import fenlefen.compose.ui.theme.NaturalSize

/**
 * Default number of grid divisions. It is also the division count along the shorter canvas side
 * once the canvas is measured, and the fallback for both axes before that.
 */
const val EDITOR_GRID_STEPS = 20

/** Rounds [fraction] to the nearest of [steps] equal divisions; non-positive [steps] leaves it unchanged. */
fun snapFrac(fraction: Float, steps: Int = EDITOR_GRID_STEPS): Float {
    if (steps <= 0) return fraction
    val n = steps.toFloat()
    // Example: snapFrac(0.37f, 20) computes 0.37 * 20 = 7.4, rounds it to 7 and returns 7 / 20 =
    // 0.35.
    return (fraction * n).roundToInt() / n
}

/**
 * Walks the chain of ContextWrapper base contexts until it reaches an Activity. It returns null as
 * soon as a context is neither an Activity nor a wrapper, so a plain application context yields
 * null.
 */
private fun Context.findActivity(): Activity? {
    var ctx: Context = this
    while (true) {
        if (ctx is Activity) return ctx
        if (ctx !is ContextWrapper) return null
        ctx = ctx.baseContext
    }
}

/**
 * Drag-and-drop gamepad layout editor. Drag buttons to move;
 * pinch (on the button) to resize; properties when a button is selected, and all
 * editing tools in a footer at the bottom.
 */
@Composable
fun GamepadEditorScreen(
    controller: GamepadController,
    onDone: () -> Unit,
    inGame: Boolean = false,
    titleId: String? = null,
    gameName: String? = null,
) = NaturalSize { GamepadEditorContent(controller, onDone, inGame, titleId, gameName) }

/**
 * Holds all editor state and wiring, and needs the ExperimentalLayoutApi opt-in for the footer's
 * FlowRow. Every layout edit lands in working. Everything that reads controls uses list, which is
 * rebuilt from working for the current orientation and route.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GamepadEditorContent(
    controller: GamepadController,
    onDone: () -> Unit,
    inGame: Boolean,
    titleId: String?,
    gameName: String?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { XdToastState() }
    val cs = Xd.colors
    // The config flow shows a default GamepadConfigDto until it emits. Each new value becomes the
    // baseline that working, history and hasHistory are keyed to, so an emission discards unsaved
    // edits and undo entries.
    val saved by controller.config.collectAsState(GamepadConfigDto())
    // Live, possibly-unsaved layout edits.
    val workingState = remember(saved) { mutableStateOf(saved) }
    var working by workingState
    // Undo over the working copy. Keyed to `saved` so a new baseline
    // drops stale history instead of undoing across it.
    val history = remember(saved) { EditHistory<GamepadConfigDto>() }
    // This is the Compose state the Undo chip reads. It is set true on every push and resynced
    // from history.canUndo after each undo.
    val canUndo = remember(saved) { mutableStateOf(false) }
    var hasHistory by canUndo

    fun commit(next: GamepadConfigDto) = CommitAction(history, workingState, canUndo)(next)
    fun undo() = GamepadEditorUndoAction(history, workingState, canUndo)()

    // Edit in the current screen orientation; each orientation has its own saved layout.
    val startLandscape = LocalConfiguration.current.orientation != Configuration.ORIENTATION_PORTRAIT
    // The orientation chip toggles this value; startLandscape is read only as the initial value.
    var landscape by remember { mutableStateOf(startLandscape) }
    var selected by remember { mutableStateOf<ControlId?>(null) }
    var snap by remember { mutableStateOf(true) }
    // When group is on, move and resize go through ControlGroups for the selected control instead
    // of changing that control alone.
    var group by remember { mutableStateOf(false) }
    var globalsOpen by remember { mutableStateOf(false) }
    var collapsed by remember { mutableStateOf(false) }
    var layoutsOpen by remember { mutableStateOf(false) }

    // Per-game layout scope. A game with its own layout edits THAT; otherwise
    // (no game, or one still on the shared layout) edits are the shared layout.
    val perGame = titleId != null && hasOwnLayout(working, titleId, landscape)
    // A null routeId means the shared layout is read and written. Edits are routed by titleId only
    // when hasOwnLayout reports that this game has its own layout for the current orientation.
    val routeId = if (perGame) titleId else null
    // Recomputed whenever working, the orientation or the route changes, so list always reflects
    // the latest edit and is the input that every transform below starts from.
    val list = remember(working, landscape, routeId) { controller.controlsFor(working, landscape, routeId) }
    // Mid-drag position, so the grid snaps the button where you actually dropped it
    // rather than to its pre-drag (origin) cell.
    var dragPreview by remember { mutableStateOf<Pair<ControlId, Offset>?>(null) }
    // Canvas size in pixels, reported by onSizeChanged; it stays zero until the first layout pass.
    var editorSize by remember { mutableStateOf(IntSize.Zero) }
    // Grid resolution derives from the canvas shape so square cells stay square
    // in portrait and landscape.
    val gridCounts = remember(editorSize) {
        val w = editorSize.width
        val h = editorSize.height
        // Before measurement both axes fall back to EDITOR_GRID_STEPS, which also avoids dividing
        // by a zero-size side.
        if (w == 0 || h == 0) {
            EDITOR_GRID_STEPS to EDITOR_GRID_STEPS
        } else {
            // Example: a 2400x1080 canvas gives step = 1080 / 20 = 54 px, so sx = 2400 / 54 ≈ 44.4
            // → 44 and sy = 20. A 1080x2400 portrait canvas gives 20 and 44. Each axis keeps at
            // least 2 divisions.
            val step = min(w, h).toFloat() / EDITOR_GRID_STEPS
            val sx = (w / step).roundToInt().coerceAtLeast(2)
            val sy = (h / step).roundToInt().coerceAtLeast(2)
            sx to sy
        }
    }
    val (stepsX, stepsY) = gridCounts

    // Applies transform to the controls currently shown and converts them back to a DTO. The
    // result goes through preserving against the existing layout for the same route and
    // orientation, and is then stored in cfg under that route and orientation. The transform
    // always starts from list, not from cfg's own controls.
    fun layoutWith(
        cfg: GamepadConfigDto,
        transform: (List<OnScreenControl>) -> List<OnScreenControl>,
    ): GamepadConfigDto =
        cfg.withLayout(routeId, landscape, transform(list).toDto().preserving(cfg.layoutFor(routeId, landscape)))

    // Discrete edits (resize, place, dead zone, visibility) go through here, so each becomes one
    // undo entry through commit.
    fun mutateControls(transform: (List<OnScreenControl>) -> List<OnScreenControl>) {
        commit(layoutWith(working, transform))
    }

    fun resize(id: ControlId, scale: Float) {
        // Outside group mode the scale is clamped to ControlGroups.SCALES; in group mode any
        // clamping is up to ControlGroups.resize.
        mutateControls { ls ->
            if (group) ControlGroups.resize(ls, id, scale)
            else ls.map {
                if (it.id == id) {
                    it.withLayout(scale = scale.coerceIn(ControlGroups.SCALES.start, ControlGroups.SCALES.endInclusive))
                } else it
            }
        }
    }

    fun place(id: ControlId, x: Float, y: Float) {
        // Positions are fractions of the canvas. Nothing here clamps or snaps them, so callers
        // pass values that are already bounded.
        mutateControls { ls ->
            if (group) ControlGroups.move(ls, id, x, y)
            else ls.map { if (it.id == id) it.withLayout(xFraction = x, yFraction = y) else it }
        }
    }

    // Moves the selected control (or the first one) by one grid cell.
    fun nudge(dx: Int, dy: Int) {
        // With nothing selected, the first control becomes selected and is the one moved; an empty
        // list makes this a no-op.
        val id = selected ?: list.firstOrNull()?.id?.also { selected = it } ?: return
        val c = list.firstOrNull { it.id == id } ?: return
        val fx = stepsX.toFloat()
        // Starts from the snapped cell, so an off-grid control lands on a grid line, then keeps
        // one cell away from each edge. With stepsX = 20, xFraction 0.37 snaps to 0.35, adding
        // 1/20 gives 0.40, and the result stays within 0.05..0.95.
        val x = (snapFrac(c.xFraction, stepsX) + dx / fx).coerceIn(1f / fx, (fx - 1f) / fx)
        val fy = stepsY.toFloat()
        val y = (snapFrac(c.yFraction, stepsY) + dy / fy).coerceIn(1f / fy, (fy - 1f) / fy)
        place(id, x, y)
    }

    fun pickNext(delta: Int) {
        if (list.isEmpty()) return
        val i = list.indexOfFirst { it.id == selected }
        // Wraps in both directions: with 5 controls and the first selected, delta -1 gives (0 - 1
        // + 5) % 5 = 4, the last control. If the selected id is not in the list, index 0 is
        // chosen.
        selected = list[if (i >= 0) (i + delta + list.size) % list.size else 0].id
    }

    fun save() = SaveAction(scope, controller, onDone, toast, context, workingState)()

    // Force the orientation being edited and hide the system bars while the editor is open.
    val view = LocalView.current
    // The hosting Activity is found from LocalView's context. Without one, the orientation and
    // system bar changes below are skipped.
    val activity = remember(view) { view.context.findActivity() }
    // Captured once at first composition, so the editor's own later orientation requests are not
    // mistaken for the original.
    val originalOrientation = remember { activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    // Apply the edited orientation here and restore the original only when leaving the editor.
    LaunchedEffect(landscape, activity) {
        activity?.requestedOrientation = if (landscape) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
    // Keyed to Unit, so the bars are hidden once on entry and the restore in onDispose runs only
    // when the editor leaves composition.
    DisposableEffect(Unit) {
        val bars = activity?.window?.let { WindowCompat.getInsetsController(it, view) }
        // Kept so the swipe-to-show behavior set below can be reverted on exit.
        val previousBehavior = bars?.systemBarsBehavior
        if (bars != null) {
            bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            bars.hide(WindowInsetsCompat.Type.systemBars())
        }
        onDispose {
            // The original orientation is restored here rather than in the LaunchedEffect, so
            // switching orientation while editing never briefly reverts to it.
            activity?.requestedOrientation = originalOrientation
            if (bars != null) {
                previousBehavior?.let { bars.systemBarsBehavior = it }
                // In game the bars stay hidden for the game underneath.
                if (!inGame) bars.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Controller navigation follows the theme's controller mode.
    val nav = cs.controller
    // rootFocus targets the canvas Box, which handles the controller shortcuts. panelFocus is
    // attached to the panel's size stepper, the first control the panel offers.
    val rootFocus = remember { FocusRequester() }
    val panelFocus = remember { FocusRequester() }
    // Tracks which part of the editor has D-pad focus so Back can hop "up" out of a
    // focused panel/footer button rather than exiting the editor.
    var panelFocused by remember { mutableStateOf(false) }
    var barFocused by remember { mutableStateOf(false) }
    // While either flag is true, the preview key handler passes keys through and Back returns
    // focus to the canvas instead of exiting.
    val focusAnyUi = panelFocused || barFocused
    // requestFocus fails when its requester is not yet attached to a node; runCatching ignores
    // that here and in the later calls.
    LaunchedEffect(nav) { if (nav) runCatching { rootFocus.requestFocus() } }

    // Intercepts system Back for the whole editor. Exiting this way calls onDone without saving,
    // like the Cancel chip.
    BackHandler {
        if (focusAnyUi) {
            // Back from a focused panel/footer goes "up" to the grid first.
            runCatching { rootFocus.requestFocus() }
        } else {
            onDone()
        }
    }

    // Composables inside the editor read this toast state through LocalXdToast.
    CompositionLocalProvider(LocalXdToast provides toast) {
        Box(
            Modifier
                .fillMaxSize()
                // In game the editor draws over the game with a translucent scrim.
                .background(if (inGame) Color(0xFF15171C).copy(alpha = 0.55f) else Color(0xFF15171C))
                .onSizeChanged { editorSize = it }
                // Focusable only in controller mode, so touch users never see focus.
                .focusRequester(rootFocus)
                .focusable(nav)
                .onPreviewKeyEvent { ev ->
                    // Touch editing, open dialogs and a focused panel/footer keep normal key handling.
                    if (!nav || ev.type != KeyEventType.KeyDown || layoutsOpen || globalsOpen || focusAnyUi) {
                        // Returning false lets the event continue to focused children and to
                        // normal key handling.
                        return@onPreviewKeyEvent false
                    }
                    // Each handled key returns true so that it is consumed and does not also move
                    // focus.
                    when (ev.key) {
                        Key.ButtonL1 -> { pickNext(-1); true }
                        Key.ButtonR1 -> { pickNext(1); true }
                        Key.ButtonX -> { layoutsOpen = true; true }
                        Key.ButtonY -> { globalsOpen = true; true }
                        Key.ButtonSelect -> { collapsed = !collapsed; true }
                        Key.ButtonStart, Key.Menu -> { save(); true }
                        // Confirm keys are always consumed, but they move focus into the
                        // properties panel only while a control is selected.
                        Key.ButtonA, Key.Enter, Key.DirectionCenter -> {
                            if (selected != null) runCatching { panelFocus.requestFocus() }
                            true
                        }
                        // Each direction moves the control by one grid cell; y grows downward, so
                        // Up passes -1.
                        Key.DirectionLeft -> { nudge(-1, 0); true }
                        Key.DirectionRight -> { nudge(1, 0); true }
                        Key.DirectionUp -> { nudge(0, -1); true }
                        Key.DirectionDown -> { nudge(0, 1); true }
                        else -> false
                    }
                },
        ) {
            // Controls are drawn at no less than 50% opacity, so they stay visible while editing
            // even when the saved global opacity is lower. The saved value itself is untouched.
            val multiplier = working.globals.opacity.coerceAtLeast(0.5f)
            // Render from the live working layout so drag/resize shows immediately.
            GamepadOverlay(
                controls = list,
                opacity = multiplier,
                onKey = { _, _, _ -> },
                modifier = Modifier.fillMaxSize(),
                isInGame = true,
                selected = selected,
                // Tap picks a button.
                onSelect = { selected = it },
                onMove = fun(id: ControlId, dx: Float, dy: Float) {
                    // A new gesture is detected when no preview exists or the preview belongs to
                    // another control. onDragEnd clears dragPreview, so the next drag counts as
                    // new.
                    val firstStep = dragPreview?.first != id
                    // Continue from the in-progress position while this control is dragged,
                    // else from its stored position.
                    val base = dragPreview?.takeIf { it.first == id }?.second
                        ?: list.firstOrNull { it.id == id }?.let { Offset(it.xFraction, it.yFraction) }
                        ?: return
                    // Only the first event of a gesture pushes a snapshot; later move events set
                    // working directly, bypassing commit. As a result, a whole drag, including its
                    // end snap, undoes in one step.
                    if (firstStep) { history.push(working); hasHistory = true } // snapshot the gesture once
                    // dx and dy are added straight to fractional positions, and the result is kept
                    // 2% from each edge; for example, base x 0.97 plus 0.05 is held at 0.98.
                    val x = (base.x + dx).coerceIn(0.02f, 0.98f)
                    val y = (base.y + dy).coerceIn(0.02f, 0.98f)
                    dragPreview = id to Offset(x, y)
                    // Calls layoutWith directly instead of mutateControls, so per-event updates
                    // skip commit and its history push.
                    working = layoutWith(working) { ls ->
                        if (group) ControlGroups.move(ls, id, x, y)
                        else ls.map { if (it.id == id) it.withLayout(xFraction = x, yFraction = y) else it }
                    }
                },
                onScale = { id, factor -> list.firstOrNull { it.id == id }?.let { resize(id, factor * it.scale) } },
                // On release, snap the tracked drop position to the nearest grid intersection.
                onDragEnd = { id ->
                    val raw = dragPreview?.takeIf { it.first == id }?.second
                    dragPreview = null
                    if (snap && raw != null) {
                        // Example with stepsX = 44: a drop at x = 0.503 gives 22.13 → 22 → 0.5.
                        // The clamp keeps the snapped point at least one cell from each edge,
                        // which is tighter than the 0.02..0.98 used while dragging.
                        val x = snapFrac(raw.x, stepsX).coerceIn(1f / stepsX, (stepsX - 1f) / stepsX)
                        val y = snapFrac(raw.y, stepsY).coerceIn(1f / stepsY, (stepsY - 1f) / stepsY)
                        // Assigned without commit, so the snap belongs to the gesture's single
                        // snapshot. With snap off, the control stays at the last previewed
                        // position.
                        working = layoutWith(working) { ls ->
                            if (group) ControlGroups.move(ls, id, x, y)
                            else ls.map { if (it.id == id) it.withLayout(xFraction = x, yFraction = y) else it }
                        }
                    }
                },
                canvasGridCols = if (snap) stepsX else 0,
                canvasGridRows = if (snap) stepsY else 0,
                controlStyle = ControlStyle.parse(working.globals.style),
            )

            // Properties for the selected button, anchored top-center.
            // Empty-state hint sits in the same slot.
            val selectedControl = list.firstOrNull { it.id == selected }
            // The tip text depends on nav, so it describes either controller or touch use.
            if (selectedControl == null) {
                Text(
                    stringResource(if (nav) R.string.xd_te_tip_pad else R.string.xd_te_tip_touch),
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 14.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = cs.fg2,
                    style = XdText.small,
                )
            } else {
                // In group mode this lists the names of the other ids that ControlGroups.of
                // returns for the selected control, excluding the control itself, for the panel's
                // group note.
                val coGroup = if (group) {
                    ControlGroups.of(selectedControl.id).filter { it != selectedControl.id }
                        .map { controlName(it) }
                } else {
                    emptyList()
                }
                ControlPanel(
                    selectedControl,
                    coGroup,
                    panelFocus,
                    onSize = { steps ->
                        resize(selectedControl.id, ((selectedControl.scale * 100).roundToInt() + steps) / 100f)
                    },
                    onDeadZone = { steps ->
                        val dz = selectedControl.deadZoneOrNull
                        if (dz != null) {
                            // Runs only when the control reports a dead zone. Steps are whole
                            // percentages, so 0.15 with +5 becomes (15 + 5) / 100 = 0.20.
                            mutateControls {
                                it.map { c -> if (c.id == selectedControl.id) c.withLayout(deadZone = ((100 * dz).roundToInt() + steps) / 100f) else c }
                            }
                        }
                    },
                    onVisible = {
                        mutateControls {
                            // Toggles from each control's flag in the list handed to the
                            // transform, not from the panel's captured control.
                            it.map { c -> if (c.id == selectedControl.id) c.withLayout(visible = !c.visible) else c }
                        }
                    },
                    onClose = { selected = null; if (nav) runCatching { rootFocus.requestFocus() } },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(12.dp)
                        .onFocusChanged { panelFocused = it.hasFocus },
                )
            }

            // Editing tools and controller hints, pinned to the bottom.
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // When collapsed, a single pill replaces the full toolbar and reopens it on tap;
                // Select on a controller toggles the same flag.
                if (collapsed) {
                    // Pill-handle: dock stays reachable without eating the canvas.
                    Row(
                        Modifier
                            .padding(10.dp)
                            .clip(RoundedCornerShape(50))
                            .background(cs.solid(cs.sheet).copy(alpha = 0.92f))
                            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
                            .clickable(role = Role.Button) { collapsed = false }
                            .padding(horizontal = 16.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Icon(XdIcons.move, null, Modifier.size(16.dp), tint = cs.acc)
                        Text(stringResource(R.string.xd_te_tools), color = cs.fg, style = XdText.labelSm)
                    }
                } else {
                    // FlowRow wraps chips onto extra lines when the capped width is too narrow for
                    // one row.
                    FlowRow(
                        Modifier
                            .padding(horizontal = 10.dp, vertical = 8.dp)
                            .widthIn(max = 980.dp) // a wide footer makes a thin full-width band — cap it
                            .clip(RoundedCornerShape(16.dp))
                            .background(cs.solid(cs.sheet).copy(alpha = 0.94f))
                            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                            .onFocusChanged { barFocused = it.hasFocus }
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Renders a clickable label. A disabled chip is dimmed with fg3 and
                        // ignores clicks.
                        val chip: @Composable (String, Boolean, () -> Unit) -> Unit = { label, enabled, onClick ->
                            Text(
                                label,
                                Modifier
                                    .clip(RoundedCornerShape(50))
                                    .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                                    .padding(horizontal = 12.dp, vertical = 7.dp),
                                color = if (enabled) cs.fg else cs.fg3,
                                style = XdText.labelSm,
                            )
                        }
                        // The game whose own layout is being edited.
                        if (perGame && gameName != null) {
                            // Shown only while a per-game layout is being edited and a display
                            // name was supplied.
                            Text(gameName, color = cs.fg2, style = XdText.labelSm, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Bar()
                        }
                        // Enabled only while history holds entries since the last baseline.
                        chip("Undo", hasHistory) { undo() }
                        // Flipping orientation changes which layout list shows and, through the
                        // LaunchedEffect above, the requested screen orientation. Edits made in
                        // the other orientation stay in working.
                        chip(if (landscape) "Landscape" else "Portrait", true) { landscape = !landscape }
                        // Snap affects drag release and whether the overlay draws a grid (0 rows
                        // and columns when off); controller nudges snap either way.
                        chip(if (snap) "Snap: on" else "Snap: off", true) { snap = !snap }
                        chip(if (group) "Group: on" else "Group: off", true) { group = !group }
                        Bar()
                        chip(stringResource(R.string.lp_title), true) { layoutsOpen = true }
                        chip(stringResource(R.string.ge_globals), true) { globalsOpen = true }
                        chip(stringResource(R.string.xd_te_tools), true) { collapsed = true }
                        Bar()
                        // Cancel calls onDone directly, so edits in working are not saved.
                        chip(stringResource(R.string.common_cancel), true, onDone)
                        // save leaves the editor only after controller.save succeeds; otherwise it
                        // shows a toast and stays.
                        chip(stringResource(R.string.ge_save_quit), true, ::save)
                    }
                }

                // Controller button hints.
                if (nav) {
                    // The hint letters follow the swap setting, so the labels shown for confirm
                    // and back trade places when it is on.
                    val swap = LocalSwapConfirm.current
                    val confirmBtn = if (swap) "B" else "A"
                    val backBtn = if (swap) "A" else "B"
                    val hints = listOf(
                        XdHint("LB/RB", stringResource(R.string.xd_te_hint_pick)),
                        XdHint(confirmBtn, stringResource(R.string.xd_te_hint_settings)),
                        XdHint("X", stringResource(R.string.lp_title)) { layoutsOpen = true },
                        XdHint("Y", stringResource(R.string.ge_globals)) { globalsOpen = true },
                        XdHint("⧉", stringResource(R.string.xd_te_hint_tools)) { collapsed = !collapsed },
                        XdHint("≡", stringResource(R.string.ge_save_quit), ::save),
                        XdHint(backBtn, stringResource(R.string.common_cancel), onDone),
                    )
                    // Hints appear only in controller mode, below the toolbar or its collapsed
                    // pill.
                    CHints(hints)
                }
            }
            // Placed after the overlay and panel so toasts draw above them, pushed down to clear
            // the top-center panel slot.
            XdToastHost(toast, Modifier.align(Alignment.TopCenter).padding(top = 52.dp))
            if (layoutsOpen) {
                // The dialog edits the same working copy through commit, so preset changes are
                // undoable and are saved together with everything else.
                LayoutPresetsDialog(
                    config = working,
                    routeId = routeId,
                    landscape = landscape,
                    onChange = ::commit,
                    notify = { toast.show(it) },
                    onDismiss = { layoutsOpen = false },
                )
            }
            if (globalsOpen) {
                // The sheet's body holds the pad-wide switches, and the opacity stepper sits in its
                // footer.
                XdSheet(
                    onDismiss = { globalsOpen = false },
                    title = stringResource(R.string.ge_globals),
                    subtitle = stringResource(R.string.xd_te_globals_sub),
                    footer = {
                        val opacityPct = (working.globals.opacity * 100).roundToInt()
                        PanelRow(stringResource(R.string.ge_opacity)) {
                            // Steps by 10 percentage points, clamped to 0..1; for example, 55%
                            // gives (55 - 10) / 100 = 0.45. Each step goes through commit and is
                            // undoable. At either end the clamped value equals the current one,
                            // and commit ignores it.
                            XdStepper(
                                "$opacityPct%",
                                { commit(working.copy(globals = working.globals.copy(opacity = ((opacityPct - 10) / 100f).coerceIn(0f, 1f)))) },
                                { commit(working.copy(globals = working.globals.copy(opacity = ((opacityPct + 10) / 100f).coerceIn(0f, 1f)))) },
                                width = 52.dp,
                            )
                        }
                    },
                ) {
                    val g = working.globals
                    XdSwitch(g.hapticsEnabled, { commit(working.copy(globals = g.copy(hapticsEnabled = it))) }, label = stringResource(R.string.ge_haptics))
                    XdSwitch(g.hideWithController, { commit(working.copy(globals = g.copy(hideWithController = it))) }, label = stringResource(R.string.ge_hide_with_controller))
                }
            }
        }
    }
}

/**
 * Thin vertical divider between groups of footer items.
 */
@Composable
private fun Bar(modifier: Modifier = Modifier) = Box(
    modifier = modifier
        .width(1.dp)
        .height(22.dp)
        .background(Color.White.copy(alpha = 0.12f)),
)

/** Panel for the selected button's size, dead zone and visibility. */
@Composable
private fun ControlPanel(
    control: OnScreenControl,
    coMoves: List<String>,
    firstFocus: FocusRequester,
    onSize: (Int) -> Unit,
    onDeadZone: (Int) -> Unit,
    onVisible: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    val cs = Xd.colors
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier
            .width(250.dp)
            .clip(shape)
            .background(cs.solid(cs.sheet).copy(alpha = 0.95f))
            .border(1.dp, Color.White.copy(alpha = 0.08f), shape)
            .padding(start = 14.dp, top = 6.dp, end = 8.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(controlName(control.id), color = cs.fg, style = XdText.label,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            XdIconButton(XdIcons.x, stringResource(R.string.xd_close), onClose, size = 34.dp)
        }
        // Scale is shown as a whole percentage. The buttons step by 10 points and disable at 50%
        // and 300%, while any clamping of the stored value happens in resize. firstFocus sits on
        // this stepper, so confirm from the canvas lands here.
        val pct = (control.scale * 100).roundToInt()
        PanelRow(stringResource(R.string.ge_size)) {
            XdStepper("$pct%", { onSize(-10) }, { onSize(10) }, decEnabled = pct > 50, incEnabled = pct < 300, width = 52.dp, modifier = Modifier.focusRequester(firstFocus))
        }
        // Dead-zone only exists on controls that declare a dead zone. Compare as
        // whole percentages to avoid float rounding at the range ends.
        val deadZoneRange = when (control) {
            is OnScreenControl.Dpad -> OnScreenControl.Dpad.DEAD_ZONES
            is OnScreenControl.AnalogStick -> OnScreenControl.AnalogStick.DEAD_ZONES
            else -> null
        }
        // The dead-zone row needs both a known range for the control type and a current dead-zone
        // value.
        val dz = control.deadZoneOrNull
        if (deadZoneRange != null && dz != null) {
            val dzPct = (dz * 100).roundToInt()
            PanelRow(stringResource(R.string.ge_dead_zone)) {
                // Buttons step by 5 points. For example, if a range started at 0.10, a dzPct of 10
                // would disable decrease.
                XdStepper("$dzPct%", { onDeadZone(-5) }, { onDeadZone(5) }, decEnabled = dzPct > (deadZoneRange.start * 100).roundToInt(), incEnabled = dzPct < (deadZoneRange.endInclusive * 100).roundToInt(), width = 52.dp)
            }
        }
        // Opacity is global; visibility is per control.
        PanelRow(stringResource(R.string.xd_te_visible)) {
            // The switch's new value is ignored; onVisible flips the flag of the control in the
            // editor.
            XdSwitch(control.visible, { onVisible() })
        }
        // Shown only in group mode, when the selected control's group has other members.
        if (coMoves.isNotEmpty()) {
            Text(stringResource(R.string.xd_te_group_note, coMoves.joinToString(", ")),
                color = cs.fg3, style = XdText.small, modifier = Modifier.padding(bottom = 6.dp))
        }
    }
}

@Composable
private fun PanelRow(label: String, content: @Composable () -> Unit) {
    // The label takes the remaining width, so each row's control lines up at the right edge.
    Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Xd.colors.fg2, style = XdText.bodySm, modifier = Modifier.weight(1f))
        content()
    }
}

// --- helpers ---

@Composable
fun controlName(id: ControlId): String = when (id) {
    // Only these ids have localized names; every other id falls back to its enum constant name.
    ControlId.DPAD -> stringResource(R.string.xd_te_ctl_dpad)
    ControlId.BACK -> stringResource(R.string.xd_te_ctl_back)
    ControlId.START -> stringResource(R.string.xd_te_ctl_start)
    ControlId.LEFT_STICK -> stringResource(R.string.xd_te_ctl_ls)
    ControlId.RIGHT_STICK -> stringResource(R.string.xd_te_ctl_rs)
    ControlId.LS_CLICK -> stringResource(R.string.xd_te_ctl_l3)
    ControlId.RS_CLICK -> stringResource(R.string.xd_te_ctl_r3)
    else -> id.name
}

@StringRes
fun splitScreenLabel(mode: SplitScreenMode): Int = when (mode) {
    // Returns a string resource id rather than text, so callers resolve it themselves. The when
    // has no else, so every SplitScreenMode needs its own branch.
    SplitScreenMode.OFF -> R.string.ge_split_off
    SplitScreenMode.TABLETOP -> R.string.ge_split_tabletop
    SplitScreenMode.ALWAYS -> R.string.ge_split_always
}

internal fun commit(
    history: EditHistory<GamepadConfigDto>,
    working: MutableState<GamepadConfigDto>,
    canUndo: MutableState<Boolean>,
    next: GamepadConfigDto,
) {
    // Skipping equal configs keeps edits that change nothing, such as a resize already clamped
    // to its limit, from adding undo entries that restore nothing.
    if (next == working.value) return
    // The previous working copy is pushed, so undo returns to the state before this edit.
    history.push(working.value)
    canUndo.value = true
    working.value = next
}

internal fun gamepadEditorContentUndo(
    history: EditHistory<GamepadConfigDto>,
    working: MutableState<GamepadConfigDto>,
    canUndo: MutableState<Boolean>,
) {
    // When history has nothing to give, undo yields null and working stays as it is.
    history.undo()?.let { working.value = it }
    canUndo.value = history.canUndo
}

internal fun save(
    scope: CoroutineScope,
    controller: GamepadController,
    onDone: () -> Unit,
    toast: XdToastState,
    context: Context,
    working: MutableState<GamepadConfigDto>,
) {
    // Runs on the composition's coroutine scope; onDone is called only after controller.save
    // returns normally.
    scope.launch {
        try {
            controller.save(working.value)
            onDone()
        } catch (e: Exception) {
            // Cancellation is rethrown, so leaving the screen mid-save cancels the coroutine
            // instead of showing a failure toast.
            if (e is CancellationException) throw e
            toast.show(context.getString(R.string.ge_save_failed))
        }
    }
}
