/*
 * The in-game menu's state: whether it is open, the page and row in focus, developer mode, and the
 * dialogs it shows (quit with pending changes, log-session picker).
 */
package fenlefen.compose.ui.ingame

data class MenuState(
    val open: Boolean = false,
    val developer: Boolean = false,
    val page: InGamePage = InGamePage.SESSION,
    val selected: Int = 0,
    val askQuit: Boolean = false,
    val pickLogSession: Boolean = false,
) {
    /** The rows of the current page, in order. */
    val rows: List<InGameAction> get() = InGameAction.groupsOf(page).flatMap { it.actions }

    val selectedAction: InGameAction? get() = rows.getOrNull(selected)
}
