/*
 * Editing the driver sources: each source with a remove button, and a field to add one. An added
 * source must be an http(s) address, not listed yet, and fit under the limit.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.net.URL
import fenlefen.compose.R
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdTextInput

/** At most this many sources. */
private const val MAX_SOURCES = 8

@Composable
internal fun DriverSourcesSheet(sources: List<String>, onChange: (List<String>) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<Int?>(null) }
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.drv_sources_title),
        subtitle = stringResource(R.string.drv_sources_note),
        footer = { XdButton(stringResource(R.string.xd_done), onDismiss, kind = XdButtonKind.PRIMARY) },
    ) {
        for (source in sources) {
            XdListRow(source, trailing = {
                XdIconButton(XdIcons.trash, stringResource(R.string.common_remove), { onChange(sources - source) }, size = 34.dp)
            })
        }
        XdTextInput(text, { text = it; error = null }, placeholder = stringResource(R.string.drv_source_hint), mono = true)
        error?.let { XdNote(stringResource(it), tone = NoteTone.WARN) }
        XdButton(stringResource(R.string.drv_source_add), {
            val url = text.trim()
            error = when {
                runCatching { URL(url).run { protocol in setOf("http", "https") && host.isNotEmpty() } }.getOrDefault(false).not() -> R.string.drv_source_invalid
                url in sources -> R.string.drv_source_duplicate
                sources.size >= MAX_SOURCES -> R.string.drv_source_full
                else -> null
            }
            if (error == null) { onChange(sources + url); text = "" }
        }, icon = XdIcons.plus)
    }
}
