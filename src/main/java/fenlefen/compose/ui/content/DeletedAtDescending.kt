/*
 * A stateless comparator for ordering trashed content records.
 */
package fenlefen.compose.ui.content

import java.util.Comparator

import fenlefen.compose.saves.TrashedContent

/** Newest deletion first. */
object DeletedAtDescending : Comparator<TrashedContent> {
    /**
     * Comparing b to a reverses the ascending order of deletedAt.
     */
    override fun compare(a: TrashedContent, b: TrashedContent): Int = b.deletedAt.compareTo(a.deletedAt)
}
