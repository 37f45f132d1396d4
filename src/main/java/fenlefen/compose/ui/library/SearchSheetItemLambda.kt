/*
 * A single shared one-argument function object that ignores its argument, so every call site
 * reuses the same instance.
 */
package fenlefen.compose.ui.library

import kotlin.jvm.internal.Lambda

// Default content type for search sheet items: always null.
object SearchSheetItemLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
