/*
 * Pairs a busy kind with a slot index that defaults to null when none is given.
 */
package fenlefen.compose.savestate

data class SaveStateBusyOp(
    val kind: SaveStateBusyKind,
    val slotIndex: Int? = null,
)
