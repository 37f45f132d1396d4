/*
 * Puts the xuid into slot 0 of the configured slots, optionally disabling the ask prompt first;
 * only the final profile refresh is caught into the Result.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.ProfileSlots

internal fun playAs(dontAskAgain: Boolean, model: GameLibraryViewModel, xuid: String): Result<Unit> {
    if (dontAskAgain) model.setAskProfileBeforePlaying(false)
    val slots = model.configuredSlots()
    model.writeSlots(slots, ProfileSlots.assign(slots, 0, xuid))
    return runCatching { model.refreshActiveProfile() }
}
