package fenlefen.compose.ui.ingame

/** How a HUD or panel line is coloured: plain, a warning, or bad. */
enum class HudTone { NORMAL, WARN, BAD }
