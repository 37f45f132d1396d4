/*
 * Adapts commit into a one-argument function value that is bound to a single history and its two
 * states.
 */
package fenlefen.compose.gamepad

import androidx.compose.runtime.MutableState

internal class CommitAction(
    private val history: EditHistory<GamepadConfigDto>,
    private val working: MutableState<GamepadConfigDto>,
    private val canUndo: MutableState<Boolean>,
) : Function1<GamepadConfigDto, Unit> {
    /**
     * Every config passed in goes through the same shared history.
     */
    override fun invoke(config: GamepadConfigDto) {
        commit(history, working, canUndo, config)
    }
}
