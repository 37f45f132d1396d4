/*
 * The Controls screen's settings wiring around ControlsScreenBody: the core's overlay setting is
 * read and written through the settings model, and the model is flushed when the app pauses and
 * when the screen leaves.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadGlobalsDto
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.keymap.KeymapViewModel
import fenlefen.compose.ui.settings.GlobalSettingsEditing
import kotlinx.coroutines.CoroutineScope

/** The core setting that turns the touch overlay on in game. */
private const val OVERLAY_KEY = "HID|show_touch_overlay"

@Composable
fun ControlsScreen(model: SettingsViewModel, keymap: KeymapViewModel, onBack: () -> Unit, links: ControlsLinks) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val scope = rememberCoroutineScope()
    val layouts = remember { GamepadController(context.applicationContext) }
    val values by model.values.collectAsState()
    val ready by model.ready.collectAsState()
    val editing = remember(values) { GlobalSettingsEditing(model, values) }
    val overlaySetting = remember { SettingsSchema.byKey[OVERLAY_KEY] }

    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) model.flush() }
        owner.lifecycle.addObserver(observer)
        ObserverDisposable(owner, observer, model)
    }

    ControlsScreenBody(
        keymap = keymap,
        onBack = onBack,
        links = links,
        overlayOn = overlaySetting != null && editing.raw(overlaySetting) == "true",
        onOverlay = if (ready && overlaySetting != null) {
            { globals, on -> SetOverlayHandler(overlaySetting, globals, editing, scope, layouts, toast, context)(on) }
        } else null,
        layouts = layouts,
    )
}

/** Writes the overlay setting and keeps the pad's own on/off flag in step with it. */
fun setOverlay(
    overlaySetting: Setting,
    globals: GamepadGlobalsDto,
    editing: GlobalSettingsEditing,
    scope: CoroutineScope,
    layouts: GamepadController,
    toast: XdToastState,
    context: Context,
    enabled: Boolean,
) {
    editing.set(overlaySetting, enabled.toString())
    if (globals.enabled != enabled) editGlobals(scope, layouts, toast, context) { copy(enabled = enabled) }
}
