package fenlefen.compose.ui.ingame

/** A page (category) of the in-game settings menu. */
enum class InGamePage { GRAPHICS, SYSTEM, HUD, CONTROLS, SESSION }
