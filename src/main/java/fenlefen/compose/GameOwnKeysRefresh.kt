/*
 * Sets the active game's own-key set from a refresh, and drops results for a title that is no
 * longer active.
 */
package fenlefen.compose

/** Applies a refresh's own-key set only if [title] is still the active game,
 *  so a slower refresh doesn't overwrite the keys of a game the user already
 *  moved to. */
internal fun EmulatorHostActivity.refreshGameOwnKeysIfCurrent(title: String, own: Set<String>) {
    if (activeTitleState.value == title) gameOwnKeys.value = own
}
