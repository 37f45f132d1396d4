/*
 * Picks the row layout from the measured width and wraps the folder column in a full-width card.
 * The width check needs the BoxWithConstraints scope, so invoke can only be called inside that
 * layout.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors

// The full-width folder card; rows use the narrow layout below 560dp of width.
internal class BoxWithConstraintsContent(
  private val folders: List<String>,
  private val unavailable: List<String>,
  private val counts: Map<String, Int>,
  private val onChange: ((String) -> Unit)?,
  private val onRemove: (String) -> Unit,
  private val onMakeInstallFolder: (String) -> Unit,
  private val c: XdColors,
) {
  @Composable
  operator fun BoxWithConstraintsScope.invoke() {
    // At exactly 560dp the wide layout is used, and at 559dp the rows switch to narrow.
    val narrow = maxWidth < 560.dp
    XdCard(modifier = Modifier.fillMaxWidth()) {
      FolderColumnContent(folders, unavailable, counts, narrow, onChange, onRemove, onMakeInstallFolder, c)()
    }
  }
}
