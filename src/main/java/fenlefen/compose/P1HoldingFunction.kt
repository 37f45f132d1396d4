/*
 * Wraps a session's p1Holding as an (Int) -> Boolean value, with metadata naming the target method
 * and its signature.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

import fenlefen.compose.core.EmulatorSession

/**
 * Function reference to [EmulatorSession.p1Holding].
 */
internal class P1HoldingFunction(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    EmulatorSession::class.java,
    "p1Holding",
    "p1Holding(I)Z",
    0,
),
    Function1<Int, Boolean> {
    /**
     * The receiver must be an EmulatorSession, or this cast fails on every call.
     */
    override fun invoke(p1: Int): Boolean = (receiver as EmulatorSession).p1Holding(p1)
}
