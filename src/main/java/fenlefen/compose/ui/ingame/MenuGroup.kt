package fenlefen.compose.ui.ingame

/** A group of menu [actions] under an optional [title] string resource. */
class MenuGroup(val title: Int?, val actions: List<InGameAction>)
