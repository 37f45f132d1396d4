/*
 * Turns the activity's performMenuAction into an (InGameAction) -> Unit callback that in-game UI
 * can hold and call.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

import fenlefen.compose.ui.ingame.InGameAction

internal class PerformMenuAction(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    EmulatorHostActivity::class.java,
    "performMenuAction",
    "performMenuAction(Lxendroid/compose/ui/ingame/InGameAction;)V",
    0,
),
    Function1<InGameAction, Unit> {
    /**
     * The receiver is cast on each call, so it must be an EmulatorHostActivity.
     */
    override fun invoke(action: InGameAction) {
        (receiver as EmulatorHostActivity).performMenuAction(action)
    }
}
