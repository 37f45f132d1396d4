/*
 * Function object that forwards a purge request for one trashed item to the view model.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.saves.TrashedContent

internal class TrashPurgeAction(
    private val vm: ContentManagerViewModel,
) : (TrashedContent) -> Unit {
    override fun invoke(t: TrashedContent) {
        vm.requestPurge(t)
    }
}
