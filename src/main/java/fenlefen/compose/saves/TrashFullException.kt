package fenlefen.compose.saves

/**
 * Thrown when an item of [itemBytes] does not fit into the trash, which already holds
 * [usedBytes] of its [quotaBytes].
 */
class TrashFullException(
    val usedBytes: Long,
    val quotaBytes: Long,
    val itemBytes: Long,
) : IllegalStateException("The trash is full")
