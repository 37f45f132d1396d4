/*
 * Same wrapper for nested drill-ins; its output is identical to SectionBackLink because both call
 * BackToLink with the same arguments.
 */
package fenlefen.compose.ui.design

import androidx.compose.runtime.Composable

internal class NestedSectionBackLink(
    private val history: XdSectionHistory,
    private val sections: List<XdSection>,
) {
    /**
     * The shared back-link breadcrumb for a nested drill-in inside a content section, driven by the
     * same [XdSectionHistory] as [SectionBackLink].
     */
    @Composable
    fun Content() {
        // No nesting-specific state is passed.
        BackToLink(history, sections)
    }
}
