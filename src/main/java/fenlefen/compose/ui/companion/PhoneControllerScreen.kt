/*
 * Shows the phone-as-controller flow: a connect form while the companion link is idle, connecting
 * or failed, and a full-screen gamepad once the link reports Playing. PhoneControllerScreen reads
 * the view model's link state and input fields and hands plain values plus callbacks to
 * PhoneControllerForm, which clamps nothing itself and relies on those callbacks to filter input.
 * When Playing arrives, PhonePad takes over: it forces landscape, immersive mode and
 * keep-screen-on, polls the view model once a second, and routes every pad key to vm.key. Leaving
 * either view goes through vm.leave, and the pad's window changes are undone when it leaves
 * composition.
 */
package fenlefen.compose.ui.companion

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.em
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.delay
import fenlefen.compose.R
import fenlefen.compose.companion.CompanionPadLink
import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadOverlay
import fenlefen.compose.gamepad.OnScreenControl
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.controllerLeaves

/** The phone-as-controller screen: the pad while the [CompanionPadLink] state is Playing,
 *  the connect form otherwise. */
@Composable
fun PhoneControllerScreen(
    vm: PhoneControllerViewModel,
    onBack: () -> Unit,
) {
    // Collecting the state flow makes this composable recompose on every link transition, so the
    // switch between form and pad below follows the link with no extra wiring.
    val state by vm.state.collectAsState()
    // Any state other than Playing, including Connecting and Idle, falls through to the form.
    val playing = state as? CompanionPadLink.State.Playing
    if (playing != null) {
        PhonePad(vm, playing)
    } else {
        // The callbacks are remembered per view model so their identity is stable across
        // recompositions, and they enforce the input limits: address at most 26 chars, name at
        // most 32, and code reduced to digits then cut to 6, so pasting "12-34 56 789" stores
        // "123456". Back calls vm.leave before onBack so no link outlives the screen.
        PhoneControllerForm(
            state = state,
            address = vm.address.value,
            onAddress = remember(vm) { { value: String -> vm.address.value = value.take(26) } },
            code = vm.code.value,
            onCode = remember(vm) { { value: String -> vm.code.value = value.filter { it.isDigit() }.take(6) } },
            name = vm.name.value,
            onName = remember(vm) { { value: String -> vm.name.value = value.take(32) } },
            intensity = vm.intensity.value,
            onIntensity = remember(vm) { { value: RumbleIntensity -> vm.setIntensity(value) } },
            onConnect = remember(vm) { { vm.connect() } },
            onCancel = remember(vm) { { vm.leave() } },
            onBack = remember(vm, onBack) { { vm.leave(); onBack() } },
        )
    }
}

// ── The connect form ─────────────────────────────────────────────────────────────────────────────

@Composable
fun PhoneControllerForm(
    state: CompanionPadLink.State,
    address: String,
    onAddress: (String) -> Unit,
    code: String,
    onCode: (String) -> Unit,
    name: String,
    onName: (String) -> Unit,
    intensity: RumbleIntensity,
    onIntensity: (RumbleIntensity) -> Unit,
    onConnect: () -> Unit,
    onCancel: () -> Unit,
    onBack: () -> Unit,
) {
    val c = Xd.colors
    // While connecting, every input and the Connect button are disabled, leaving Cancel as the
    // only action on the link.
    val connecting = state is CompanionPadLink.State.Connecting

    XdSingleScreen(
        title = stringResource(R.string.lib_menu_phone_controller),
        area = XdArea.CONTROLS,
        subtitle = stringResource(R.string.xd_pc_sub),
        onBack = onBack,
        icon = XdIcons.phone,
    ) {
        // The column is capped at 680 dp wide so the form does not stretch across large screens.
        Column(
            modifier = Modifier.widthIn(max = 680.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            XdNote(stringResource(R.string.xd_pc_intro), tone = NoteTone.INFO, icon = XdIcons.info)

            XdCard(Modifier.fillMaxWidth()) {
                PhoneControllerFormColumn(
                    state, connecting, address, onAddress, code, onCode, name, onName, intensity, onIntensity, c,
                    onConnect, onCancel,
                )
            }

            XdNote(stringResource(R.string.pc_footer), icon = XdIcons.lock)
        }
    }
}

/**
 * Field stacks a small secondary-coloured label 6 dp above whatever content it is given.
 */
@Composable
internal fun Field(
    label: String,
    content: @Composable () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = Xd.colors.fg2, style = XdText.labelSm)
        content()
    }
}

/**
 * Input is a single-line BasicTextField inside a rounded, filled box, with a placeholder drawn
 * underneath it and a focus ring.
 */
@Composable
internal fun Input(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    enabled: Boolean,
    keyboardType: KeyboardType,
    monospace: Boolean,
    big: Boolean = false,
) {
    val c = Xd.colors
    // Focus is local to each field instance and only drives the accent border below.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // big is checked first, so the code field, which passes both big and monospace, gets the 26 sp
    // letter-spaced mono style rather than the 15 sp one.
    val style = when {
        big -> XdText.mono.copy(fontSize = 26.sp, letterSpacing = 0.3.em)
        monospace -> XdText.mono.copy(fontSize = 15.sp)
        else -> XdText.body
    }
    // The big variant is 58 dp tall instead of 44 dp to fit the larger text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (big) 58.dp else 44.dp)
            .clip(shape)
            .background(c.s3)
            // Accent ring while the field has focus.
            .then(
                if (focused) {
                    Modifier.border(1.5.dp, c.acc, shape)
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint sits in the same Box beneath the text field and shows through only while the
        // value is empty, acting as a placeholder.
        if (value.isEmpty() && hint.isNotEmpty()) {
            Text(
                hint,
                color = c.fg3,
                maxLines = 1,
                style = style,
            )
        }
        // Disabled fields render their text in the dimmer colour, matching the hint, so a locked
        // form reads as inactive.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            singleLine = true,
            textStyle = style.copy(color = if (enabled) c.fg else c.fg3),
            cursorBrush = SolidColor(c.acc),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused }
                .controllerLeaves { value.isEmpty() },
        )
    }
}

// ── The pad ──────────────────────────────────────────────────────────────────────────────────────

@Composable
private fun PhonePad(vm: PhoneControllerViewModel, playing: CompanionPadLink.State.Playing) {
    val context = LocalContext.current
    val view = LocalView.current
    // The controller is built once for the lifetime of this composable from the application
    // context, so it does not hold the activity.
    val controller = remember { GamepadController(context.applicationContext) }
    // Until the config flow emits, a default GamepadConfigDto is used, so the pad can draw
    // immediately.
    val config by controller.config.collectAsState(GamepadConfigDto())
    // The control list is recomputed only when the config value changes, not on every
    // recomposition.
    val controls = remember(config) {
        controller.controlsFor(config, true)
    }

    // Back leaves the pad.
    BackHandler { vm.leave() }

    // Refresh the link once a second for as long as the pad is shown.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the loop starts once and is cancelled when the pad leaves composition;
        // delay is the cancellation point that ends it.
        while (true) {
            vm.refresh()
            delay(1_000)
        }
    }

    // Landscape + immersive + screen awake, restored on dispose.
    DisposableEffect(view) {
        // If no activity is found, orientation and system bars are left alone, but the screen is
        // still kept on.
        val activity = view.context.findActivity()
        // The prior orientation is saved so onDispose can put it back; with no activity the
        // fallback is unspecified.
        val previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // The insets controller is kept so that onDispose can show the bars again; while hidden, a
        // swipe brings them back only briefly.
        val insets = activity?.window?.let { window ->
            WindowCompat.getInsetsController(window, view).also { controller ->
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        view.keepScreenOn = true
        // Disposal undoes the three changes made above, so returning to the form restores the
        // normal window.
        onDispose {
            view.keepScreenOn = false
            insets?.show(WindowInsetsCompat.Type.systemBars())
            activity?.requestedOrientation = previousOrientation
        }
    }

    PhonePadView(
        playing = playing,
        controls = controls,
        opacity = config.globals.opacity,
        onKey = { key, down, padSlot ->
            // Haptic tick on a press, when haptics are enabled.
            if (down && padSlot == -1 && config.globals.hapticsEnabled) {
                // The tick fires only on presses reported with padSlot -1; releases and any other
                // slot value skip it, while vm.key below still receives every event.
                view.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_PRESS)
            }
            vm.key(key, down, padSlot)
        },
        onLeave = { vm.leave() },
    )
}

/** The pad itself: the on-screen controls, with the slot, latency and a leave button on top. */
@Composable
fun PhonePadView(
    playing: CompanionPadLink.State.Playing,
    controls: List<OnScreenControl>,
    opacity: Float,
    onKey: (key: Int, down: Boolean, padSlot: Int) -> Unit,
    onLeave: () -> Unit,
) {
    val c = Xd.colors
    // The black backdrop sits under the overlay so the controls read at any opacity.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        GamepadOverlay(
            controls = controls,
            // Never fainter than 60 % opacity.
            opacity = opacity.coerceAtLeast(0.6f),
            onKey = onKey,
            modifier = Modifier.fillMaxSize(),
        )
        // Slot, latency and leave, pinned top-centre.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(50))
                .background(Color(0xE6161C19))
                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50))
                .padding(start = 16.dp, top = 5.dp, end = 6.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The slot is zero-based, so slot 0 shows as "P1".
            Text("P${playing.slot + 1}", style = XdText.monoNum.copy(fontSize = 14.sp), color = c.acc)
            // The latency label appears only once latencyMs is known, otherwise the pill holds
            // just the slot and Leave.
            playing.latencyMs?.let { rtt ->
                Text("$rtt ms", style = XdText.mono.copy(fontSize = 12.5.sp), color = c.fg2)
            }
            // Leave calls the same onLeave as the Back handler.
            XdButton(
                label = stringResource(R.string.pc_leave),
                onClick = onLeave,
                kind = XdButtonKind.SECONDARY,
                size = XdButtonSize.SM,
                icon = XdIcons.exit,
            )
        }
    }
}

/** The message shown for each [CompanionPadLink.Why]. */
@Composable
internal fun whyText(why: CompanionPadLink.Why): String = when (why.kind) {
    // Each failure kind maps to its own string resource; kinds carrying target or detail have
    // those values formatted into the message.
    CompanionPadLink.Why.Kind.BAD_ADDRESS -> stringResource(R.string.pc_bad_address)
    CompanionPadLink.Why.Kind.BAD_CODE -> stringResource(R.string.pc_bad_code)
    // Rejections are split further by why.code: codes 1 to 4 each have a dedicated message, and
    // any other code falls to a generic message that shows the number itself.
    CompanionPadLink.Why.Kind.REJECTED -> when (why.code) {
        1 -> stringResource(R.string.pc_rejected_version)
        2 -> stringResource(R.string.pc_rejected_code)
        3 -> stringResource(R.string.pc_rejected_full)
        4 -> stringResource(R.string.pc_rejected_closed)
        else -> stringResource(R.string.pc_rejected_other, why.code)
    }
    // why.target is inserted into the message so the user sees what could not be reached.
    CompanionPadLink.Why.Kind.UNREACHABLE -> stringResource(R.string.pc_unreachable, why.target)
    // Both the target and the detail are shown for this kind.
    CompanionPadLink.Why.Kind.NOT_FENLEFEN -> stringResource(R.string.pc_not_fenlefen, why.target, why.detail)
    CompanionPadLink.Why.Kind.FAILED -> stringResource(R.string.pc_failed, why.detail)
    CompanionPadLink.Why.Kind.DISCONNECTED -> stringResource(R.string.pc_disconnected, why.detail)
}

/** Walks the wrapper chain down to the hosting [Activity], if any. */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
