/*
 * Settings that apply to the whole on-screen gamepad rather than to one control: visibility,
 * opacity, look, haptics, auto-hide, and how fingers drive the sticks and the touch camera.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable

/** Every field has a default, so older files without a key decode to it. */
@Serializable
data class GamepadGlobalsDto(
    /** Whether the touch overlay is shown in game. */
    val enabled: Boolean = true,
    /** 0..1, stepped by 0.1 in the editor. */
    val opacity: Float = 0.7f,
    /** A [ControlStyle] key; null means the default style. */
    val style: String? = null,
    val hapticsEnabled: Boolean = true,
    /** Seconds without touch before the overlay hides; 0 never hides. */
    val autoHideSeconds: Float = 0f,
    /** Hide the overlay while a physical controller is connected. */
    val hideWithController: Boolean = true,
    /** Swipes on free screen space drive the right stick. */
    val touchCamera: Boolean = false,
    /** Fraction of the width where the camera area starts (0.5 = right half). */
    val cameraAreaStart: Float = 0.5f,
    val cameraSpeed: Float = 1f,
    /** A finger may slide from one button onto another. */
    val slideButtons: Boolean = false,
    /** A finger may slide onto a stick and take it. */
    val slideSticks: Boolean = false,
    /** A touch near a free stick claims it, centred where the finger lands. */
    val adaptiveSticks: Boolean = false,
)
