/*
 * Wraps the shared back-link breadcrumb as a section-level composable that holds its history and
 * section list.
 */
package fenlefen.compose.ui.design

import androidx.compose.runtime.Composable

internal class SectionBackLink(
    private val history: XdSectionHistory,
    private val sections: List<XdSection>,
) {
    /**
     * The shared back-link breadcrumb for section drill-ins, driven by [XdSectionHistory].
     */
    @Composable
    fun Content() {
        // Passes both fields unchanged to BackToLink.
        BackToLink(history, sections)
    }
}
