/*
 * The four player slots as a list of profile xuids (index 0 is player 1, null an empty slot).
 * A profile sits in at most one slot.
 */
package fenlefen.compose.data

object ProfileSlots {
    const val COUNT = 4

    /** Puts [xuid] into slot [index], taking it out of any other slot. */
    fun assign(slots: List<String?>, index: Int, xuid: String): List<String?> =
        List(COUNT) { i ->
            when {
                i == index -> xuid
                slots.getOrNull(i).equals(xuid, ignoreCase = true) -> null
                else -> slots.getOrNull(i)
            }
        }

    /** The player number (1-based) whose slot holds [xuid], or null when none does. */
    fun otherPlayerOf(slots: List<String?>, xuid: String): Int? =
        slots.indexOfFirst { it.equals(xuid, ignoreCase = true) }.takeIf { it >= 0 }?.plus(1)
}
