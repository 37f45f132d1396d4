/*
 * Turns an ordered folder list into a column of rows. Each row's flags come from its position, the
 * unavailable list and the count map, and its callbacks are bound to its own folder path.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fenlefen.compose.ui.design.XdColors

// The folder list inside the card. Rows keep the list order; the first row is the
// install folder. All but the last row are followed by a divider, except in
// controller mode.
internal class FolderColumnContent(
  private val folders: List<String>,
  private val unavailable: List<String>,
  private val counts: Map<String, Int>,
  private val narrow: Boolean,
  private val onChange: ((String) -> Unit)?,
  private val onRemove: (String) -> Unit,
  private val onMakeInstallFolder: (String) -> Unit,
  private val c: XdColors,
) {
  @Composable
  operator fun invoke() {
    Column {
      folders.forEachIndexed { index, folder ->
        val first = index == 0
        // This is an exact string match, so two spellings of the same path count as different
        // folders.
        val away = unavailable.contains(folder)
        // A folder missing from the map shows zero.
        val inCount = counts[folder] ?: 0
        FolderRow(
          folder = folder,
          install = first,
          away = away,
          installCount = inCount,
          narrow = narrow,
          onChange = onChange?.let { pick -> { pick(folder) } },
          onRemove = { onRemove(folder) },
          onInstallHere = { onMakeInstallFolder(folder) },
        )
        // With three folders, lastIndex is 2, so dividers follow rows 0 and 1 only.
        if (index < folders.lastIndex && !c.controller) BoxDivider()
      }
    }
  }

  @Composable
  private fun BoxDivider() {
    HorizontalDivider(
      thickness = 1.dp,
      color = c.line,
    )
  }
}
