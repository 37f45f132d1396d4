/*
 * Turns a per-item grid span function into an index-based one, passing the span scope through
 * unchanged; an out-of-range index throws.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private fun itemSpan(
    items: List<Any?>,
    span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
): (LazyGridItemSpanScope, Int) -> GridItemSpan =
    { scope, i -> span(scope, items[i]) }
