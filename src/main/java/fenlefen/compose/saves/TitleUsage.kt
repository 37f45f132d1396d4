package fenlefen.compose.saves

/**
 * Storage used by one title: a file count plus total bytes.
 */
data class TitleUsage(
    val titleId: String,
    val files: Int,
    val bytes: Long,
)
