package fenlefen.compose.ui.library

import kotlin.Unit
import fenlefen.compose.data.Game

/** Bound reference to [GameActions.toggleFavorite]. */
@Suppress("FunctionName")
internal fun ToggleFavoriteReference(actions: GameActions): (Game) -> Unit =
  actions::toggleFavorite
