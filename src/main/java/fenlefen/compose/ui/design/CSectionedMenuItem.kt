/*
 * Binds the current selection, select callback, focus requesters and orientation, so a section
 * list can render each entry from the section alone.
 */
package fenlefen.compose.ui.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

internal class CSectionedMenuItem(
    private val current: XdSection?,
    private val onSelect: (String) -> Unit,
    private val requesters: Map<String, FocusRequester>,
    private val portrait: Boolean,
) {
    @Composable
    fun MenuItem(s: XdSection) {
        // getValue throws if no requester is keyed by the section id; a null current selects
        // nothing.
        CMenuItem(s, selected = s.id == current?.id, onSelect, requesters.getValue(s.id), portrait)
    }
}
