/*
 * Writes the game's stableId into the shared pickedKey while in composition. It clears the key on
 * dispose, and a new stableId disposes first.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import fenlefen.compose.data.Game

@Composable
private fun PickedKeyEffect(game: Game, pickedKey: MutableState<String?>) {
    DisposableEffect(game.stableId) {
        pickedKey.value = game.stableId
        onDispose {
            // Only clear the key if no other game has claimed it meanwhile
            if (pickedKey.value == game.stableId)
                pickedKey.value = null
        }
    }
}
