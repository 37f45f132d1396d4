package fenlefen.compose.ui.ingame

/** What the loading overlay shows about the game being loaded. */
data class LoadingDetails(
    val profile: String? = null,        // the profile in use, if any
    val titleId: String? = null,        // running title id
    val badges: List<String> = emptyList(),
    val ownSettings: Int = 0,           // how many of the profile's settings are specific to this title
    val withOptions: Boolean = false,   // whether extra options apply
)
