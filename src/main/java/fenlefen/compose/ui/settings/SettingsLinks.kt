/*
 * The ways out of the settings pages: other routes, a game's settings, and the library's name and
 * art of a title. The hub's destination passes the on-open names; the rows read the short ones.
 */
package fenlefen.compose.ui.settings

class SettingsLinks(
    val onOpenDrivers: (() -> Unit)? = null,
    val onOpenGameFolders: () -> Unit = {},
    /** Opens the settings page of the game with this title id. */
    val onOpenPlaytime: ((String) -> Unit)? = null,
    val onOpenDiagnostics: () -> Unit = {},
    val onOpenBenchmark: () -> Unit = {},
    val onOpenControllerTest: () -> Unit = {},
    val onOpenAbout: () -> Unit = {},
    val gameNameFor: (String) -> String? = { null },
    val artFor: (String) -> Any? = { null },
) {
    val onDrivers: (() -> Unit)? = onOpenDrivers
    val onGameFolders: () -> Unit = onOpenGameFolders
    val onGameSettings: ((String) -> Unit)? = onOpenPlaytime
    val onDiagnostics: () -> Unit = onOpenDiagnostics
    val onCompare: () -> Unit = onOpenBenchmark
    val onControllerTest: () -> Unit = onOpenControllerTest
    val onAbout: () -> Unit = onOpenAbout

    fun gameName(title: String): String? = gameNameFor(title)

    fun gameArt(title: String): Any? = artFor(title)
}
