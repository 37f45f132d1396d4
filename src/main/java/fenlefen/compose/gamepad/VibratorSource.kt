/*
 * Names which output, if any, currently produces vibration; NONE is declared first, so its ordinal
 * is 0.
 */
package fenlefen.compose.gamepad

/**
 * 振動の発生先.
 *
 * - [CONTROLLER]      : ゲームパッドのバイブレーション
 * - [SYSTEM_FALLBACK] : 端末バイブによる代替
 * - [NONE]            : どのバイブレーションも発動していない
 */
enum class VibratorSource {
    NONE,
    CONTROLLER,
    SYSTEM_FALLBACK
}
