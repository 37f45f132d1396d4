/*
 * What the profiles screen needs from the rest of the app: opening one title's save manager, and
 * a title's name and box art for the per-profile saves sheet. Each defaults to doing nothing.
 */
package fenlefen.compose.ui.profile

class ProfilesLinks(
    private val onOpenSaveData: (String) -> Unit = {},
    private val displayName: (String) -> String? = { null },
    private val boxArt: (String) -> Any? = { null },
) {
    fun onSaves(titleId: String) = onOpenSaveData(titleId)

    fun gameName(titleId: String): String? = displayName(titleId)

    fun gameArt(titleId: String): Any? = boxArt(titleId)
}
