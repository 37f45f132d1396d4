/*
 * Function object that restores one trashed item by passing it to the view model.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.saves.TrashedContent

internal class TrashRestoreAction(
    private val vm: ContentManagerViewModel,
) : (TrashedContent) -> Unit {
    override fun invoke(t: TrashedContent) {
        vm.restore(t)
    }
}
