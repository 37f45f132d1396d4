/*
 * Returns an item lambda for a lazy list that renders the file at a given index as an
 * always-enabled row showing its name and short formatted size.
 */
package fenlefen.compose.ui.library

import android.content.Context
import android.text.format.Formatter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import java.io.File

import fenlefen.compose.ui.design.XdIcons

internal fun FolderBrowserItem(
  items: List<File>,
  context: Context,
  onFileChosen: (String) -> Unit,
): @Composable (LazyItemScope.(Int) -> Unit) = { i ->
  val file = items[i]
  BrowserRow(
    icon = XdIcons.box,
    label = file.name,
    hint = Formatter.formatShortFileSize(context, file.length()),
    divider = true,
    onClick = remember(onFileChosen, file) { ChooseFileAction(onFileChosen, file) },
  )
}
