/*
 * The touch library's top bar: the area title, the search field, the cover size, the sort order
 * and the menu button, over a row of filter chips (all, favorites, collections, formats).
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdChipRow
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSearchField
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.design.XdText

/**
 * Top bar of the touch library. In portrait the sort order moves from the bar to the end of the
 * chip row, and the title and cover sizes give way to the search field.
 */
@Composable
fun FilterTopBar(
    data: LibraryData,
    filter: LibraryFilter,
    onFilter: (LibraryFilter) -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    density: CoverDensity,
    onDensity: (CoverDensity) -> Unit,
    onSort: (LibrarySort) -> Unit,
    onMenu: () -> Unit,
    area: XdArea,
) {
    val c = Xd.colors
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val portrait = maxWidth < 600.dp
        Column(
            Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!portrait) Text(stringResource(area.label), style = XdText.h2, color = c.fg, maxLines = 1)
                XdSearchField(query, onQuery, stringResource(R.string.lib_search), Modifier.weight(1f))
                if (!portrait) {
                    XdSegmented(
                        options = listOf(
                            CoverDensity.SMALL to stringResource(R.string.xd_lib_density_s),
                            CoverDensity.MEDIUM to stringResource(R.string.xd_lib_density_m),
                            CoverDensity.LARGE to stringResource(R.string.xd_lib_density_l),
                        ),
                        value = density,
                        onChange = onDensity,
                        compact = true,
                    )
                    XdSelect(options = LibrarySort.entries.map { it to sortText(it) }, value = data.sort, onChange = onSort)
                }
                XdIconButton(XdIcons.more, stringResource(R.string.lib_more), onMenu)
            }
            XdChipRow(contentPadding = PaddingValues(horizontal = 14.dp)) {
                LibraryChipRow(data, filter, portrait, onSort, onFilter)
            }
        }
    }
}
