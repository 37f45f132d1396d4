/*
 * How far a title gets, from not starting at all to playable. The rating dialog lists the entries
 * in this order.
 */
package fenlefen.compose.compatibility

import kotlinx.serialization.Serializable

@Serializable
enum class CompatStatus { NOTHING, BOOTS, INTRO, IN_GAME, PLAYABLE }
