/*
 * Names every on-screen gamepad control for layout grouping and persistence.
 */
package fenlefen.compose.gamepad

/** Identifies each on-screen control so its layout can be customized and persisted. */
enum class ControlId {
    DPAD, A, B, X, Y, BACK, START, LB, RB, LT, RT, LS_CLICK, RS_CLICK, LEFT_STICK, RIGHT_STICK,
}
