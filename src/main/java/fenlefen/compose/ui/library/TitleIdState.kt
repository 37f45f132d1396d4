/*
 * Tracks resolving a game's title ID; every state except Idle carries the game, and Loading and
 * Resolved also keep the pending action.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game

sealed interface TitleIdState {
    data object Idle : TitleIdState
    data class Loading(val game: Game, val action: GameAction) : TitleIdState
    data class Resolved(val game: Game, val titleId: String, val action: GameAction) : TitleIdState
    data class Error(val game: Game, val message: String) : TitleIdState
}
