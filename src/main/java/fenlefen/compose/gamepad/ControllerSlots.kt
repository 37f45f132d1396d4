/*
 * Tracks which device key holds each of a fixed number of slots. bySlot is the live assignment,
 * and lastSlot is a memory that survives disconnects. connect and connectRemote first return a
 * slot the key already holds, then its remembered slot if free, then the lowest free slot. Remotes
 * never take slot 0. Every method locks on the instance.
 */
package fenlefen.compose.gamepad

/**
 * Assigns device keys to controller slots and remembers each key's most recent
 * slot, so a reconnecting device gets its slot back when that slot is free.
 */
internal class ControllerSlots(
    private val slotCount: Int = 4,
) {
    /**
     * Null entries mark free slots; a key appears at most once because both connect paths return
     * an existing slot before claiming a new one.
     */
    private val bySlot = arrayOfNulls<String>(slotCount)

    /** Most-recent slot per device key. */
    private val lastSlot = LinkedHashMap<String, Int>()

    @Synchronized
    fun slotOf(key: String): Int? = bySlot.indexOf(key).takeIf { it >= 0 }

    /**
     * Claims a slot for a remote [key] among slots 1 until slotCount, never slot 0.
     * A remote gets its previous slot back when it is still free. Null when all are taken.
     */
    @Synchronized
    fun connectRemote(key: String): Int? {
        slotOf(key)?.let { return it }
        // The > 0 test stops a remote from reclaiming slot 0 remembered from an earlier connect or
        // swap.
        val reclaim = lastSlot[key]?.takeIf { it > 0 && bySlot[it] == null }
        val free =
            reclaim
                ?: (1 until slotCount).firstOrNull { bySlot[it] == null }
                ?: return null
        bySlot[free] = key
        lastSlot[key] = free
        return free
    }

    /** Claims a slot for [key] (no-op if it already has one). Null when all are taken. */
    @Synchronized
    fun connect(key: String): Int? {
        slotOf(key)?.let { return it }
        // A re-plugged device takes its previous slot back when still free.
        val reclaim = lastSlot[key]?.takeIf { bySlot[it] == null }
        val free =
            reclaim
                ?: bySlot
                    .indexOfFirst { it == null }
                    .takeIf { it >= 0 }
                ?: return null
        bySlot[free] = key
        lastSlot[key] = free
        return free
    }

    /** Returns the freed slot, or null when [key] held none. */
    @Synchronized
    fun disconnect(key: String): Int? {
        val slot = slotOf(key) ?: return null
        // lastSlot keeps its entry, so after disconnecting from slot 2, connect on the same key
        // returns 2 again if no one took it.
        bySlot[slot] = null
        return slot
    }

    /**
     * Exchanges the devices assigned to slots [a] and [b], updating each device's
     * remembered slot.
     */
    @Synchronized
    fun swap(
        a: Int,
        b: Int,
    ) {
        require(a in 0 until slotCount && b in 0 until slotCount)
        val held = bySlot[a]
        bySlot[a] = bySlot[b]
        bySlot[b] = held
        bySlot[a]?.let { lastSlot[it] = a }
        bySlot[b]?.let { lastSlot[it] = b }
    }

    /** Snapshot of the assignment, indexed by slot. */
    val players: List<String?>
        @Synchronized get() = bySlot.toList()
}
