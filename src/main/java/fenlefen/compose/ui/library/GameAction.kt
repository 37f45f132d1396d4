/*
 * A fixed set of per-game actions that a library entry can offer.
 */
package fenlefen.compose.ui.library

enum class GameAction {
  PER_GAME_SETTINGS,
  GAME_PATCHES,
  MANAGE_CONTENT,
  SAVES,
  DIAGNOSTICS,
}
