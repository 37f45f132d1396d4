/*
 * Wraps a session's p1Holding as an (Int) -> Boolean value, with metadata naming the target method
 * and its signature.
 */
package fenlefen.compose

import fenlefen.compose.core.EmulatorSession

/**
 * Function reference to [EmulatorSession.p1Holding].
 */
internal class P1HoldingFunction(
    private val receiver: Any?,
) : Function1<Int, Boolean> {
    /**
     * The receiver must be an EmulatorSession, or this cast fails on every call.
     */
    override fun invoke(p1: Int): Boolean = (receiver as EmulatorSession).p1Holding(p1)
}
