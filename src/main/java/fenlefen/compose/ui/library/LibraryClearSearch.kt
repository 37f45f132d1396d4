/*
 * Shows a link that empties the search query and resets the filter to All, so both narrowing steps
 * are undone together.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdLink

@Composable
internal fun LibraryClearSearch(onQuery: (String) -> Unit, onFilter: (LibraryFilter) -> Unit) {
    XdLink(stringResource(R.string.lib_clear_search), {
        onQuery("")
        onFilter(LibraryFilter.All)
    })
}
