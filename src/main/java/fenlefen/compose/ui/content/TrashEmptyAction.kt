/*
 * Callback object that forwards an empty-trash request to the view model.
 */
package fenlefen.compose.ui.content

internal class TrashEmptyAction(
    private val vm: ContentManagerViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.requestEmptyTrash()
    }
}
