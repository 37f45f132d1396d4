/*
 * A data bundle read and checked by DataBundleIo.preview, ready to import, and what importing it
 * would change here.
 */
package fenlefen.compose.bundle

class DataBundle internal constructor(
    /** The name given at export (device and time), shown once imported. */
    val name: String,
    internal val globalToml: String?,
    /** Title id to its per-game TOML. */
    internal val games: Map<String, String>,
    internal val touchLayout: String?,
    internal val library: LibraryPreferences,
)

/** How many parts of the user's data an import would replace (0: the bundle matches). */
class ImportPlan(val changes: Int)
