package fenlefen.compose.ui.ingame

/** A value split into its [value], an optional [unit] and an optional [label]. */
data class MenuStat(val value: String, val unit: String? = null, val label: String? = null)
