/*
 * Builds the library's chip row: All, Favorites, one chip per collection, then optional format
 * chips and a sort selector. Each chip is shown selected when the current filter equals the filter
 * it sends to onFilter, and shows a count.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdChipSeparator
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSelect

@Composable
internal fun RowScope.LibraryChipRow(
    data: LibraryData,
    filter: LibraryFilter,
    portrait: Boolean,
    onSort: (LibrarySort) -> Unit,
    onFilter: (LibraryFilter) -> Unit,
) {
    XdChip(stringResource(R.string.xd_lib_all), filter == LibraryFilter.All,
        { onFilter(LibraryFilter.All) }, count = data.games.size)
    XdChip(stringResource(R.string.lib_favorites), filter == LibraryFilter.Favorites,
        { onFilter(LibraryFilter.Favorites) },
        count = data.count(LibraryFilter.Favorites), icon = XdIcons.star)
    data.collections.forEach { c ->
        val f = LibraryFilter.Collection(c.name)
        XdChip(c.name, filter == f, { onFilter(f) }, count = c.members.size)
    }
    // Format chips and their separator appear only when data.formats has two or more entries; with
    // zero or one, the row ends after the collections.
    if (data.formats.size > 1) {
        XdChipSeparator()
        data.formats.forEach { fmt ->
            val f = LibraryFilter.Format(fmt)
            XdChip(formatLabel(fmt), filter == f, { onFilter(f) },
                count = data.count(f))
        }
    }
    // The sort selector shows only in portrait. Its options pair every LibrarySort entry with its
    // label, and a choice goes to onSort, not onFilter.
    if (portrait) {
        XdChipSeparator()
        XdSelect(options = LibrarySort.entries.map { it to sortText(it) },
            value = data.sort, onChange = onSort)
    }
}
