/*
 * Starts disabled and handles back only after arm. The first press shows the ask text and records
 * the toast's id. A press while that same toast is current disables the guard and calls leave.
 */
package fenlefen.compose

import androidx.activity.OnBackPressedCallback
import fenlefen.compose.ui.design.XdToastState

/**
 * Back that asks before leaving: the first press shows a toast, a second press while that toast is
 * still showing leaves. The toast's id marks the ask, so once it is gone the next press asks again.
 */
class ExitGuard(
    private val toast: XdToastState,
    private val ask: (button: String) -> String,
    private val leave: () -> Unit,
) : OnBackPressedCallback(false) {

    /**
     * Null means no ask is pending.
     */
    private var asked: Long? = null
    private var button = "B"

    /** Enables the guard; [button] is the name passed to the prompt. */
    fun arm(button: String) {
        this.button = button
        isEnabled = true
    }

    fun disarm() {
        isEnabled = false
    }

    override fun handleOnBackPressed() {
        // The non-null check stops a missing toast (null id) from matching a null ask and leaving
        // on the first press.
        if (asked != null && toast.current?.id == asked) {
            asked = null
            // Disabled before leave, so later back presses pass to other callbacks until arm is
            // called again.
            isEnabled = false
            leave()
        } else {
            toast.show(ask(button))
            // If no toast is current after show, this stays null and the next press asks again.
            asked = toast.current?.id
        }
    }
}
