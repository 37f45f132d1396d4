/*
 * Suspending Boolean function that returns its input at once, with no side effects.
 */
package fenlefen.compose

/** Suspending identity: returns its Boolean argument unchanged. */
internal class BooleanPassThrough : suspend (Boolean) -> Boolean {
    override suspend fun invoke(p1: Boolean) = p1
}
