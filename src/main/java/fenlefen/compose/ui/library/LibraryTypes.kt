/*
 * The library's model types: the screen state, the filter tabs, the sort orders, the cover sizes
 * (and where the chosen size is kept), a cover to draw, and LibraryData, which applies filter,
 * search and sort to the scanned games.
 */
package fenlefen.compose.ui.library

import android.content.Context
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameCollection
import fenlefen.compose.data.GameFormat
import fenlefen.compose.sessions.TitleActivity
import java.util.Locale

sealed interface LibraryUiState {
    data object Loading : LibraryUiState

    /**
     * @property unavailableRoots library folders that could not be read.
     * @property cached true while the games come from the cache, before the scan has finished.
     * @property truncated a folder tree was too deep or too large to walk in full.
     */
    data class Loaded(
        val games: List<Game>,
        val unavailableRoots: List<String>,
        val cached: Boolean,
        val truncated: Boolean = false,
    ) : LibraryUiState

    /** No library folder is set yet (`lib_no_folder`). */
    data object NoFolder : LibraryUiState

    /** Every folder is unreadable and all-files access is not granted (`lib_access_lost`). */
    data object AccessLost : LibraryUiState

    /** Every folder is unreadable and this Android has no all-files access (`lib_needs_android11`). */
    data object NeedsAndroid11 : LibraryUiState

    /** The scan failed (`lib_load_failed`). */
    data class Failed(val reason: String) : LibraryUiState
}

/** A tab of the library. [key] is what the screen saves. */
sealed class LibraryFilter(val key: String) {
    data object All : LibraryFilter("all")
    data object Favorites : LibraryFilter("favorites")
    data object Recent : LibraryFilter("recent")
    data class Collection(val name: String) : LibraryFilter("collection:$name")
    data class Format(val format: GameFormat) : LibraryFilter("format:${format.name}")

    companion object {
        /** The filter saved as [key]; All for null or an unknown key. */
        fun fromKey(key: String?): LibraryFilter = when {
            key == null -> All
            key == Favorites.key -> Favorites
            key == Recent.key -> Recent
            key.startsWith("collection:") -> Collection(key.removePrefix("collection:"))
            key.startsWith("format:") ->
                GameFormat.entries.firstOrNull { it.name == key.removePrefix("format:") }?.let(::Format) ?: All
            else -> All
        }
    }
}

enum class LibrarySort { NAME_ASC, NAME_DESC, FORMAT, RECENT }

/** Cover size of the grid; [minWidth] is the narrowest a cover may get, in dp. */
enum class CoverDensity(val minWidth: Int) { SMALL(96), MEDIUM(128), LARGE(168) }

/** Keeps the chosen cover size. */
object CoverDensityStore {
    private const val PREFS = "library"
    private const val KEY = "cover_density"

    fun read(context: Context): CoverDensity {
        val name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return CoverDensity.entries.firstOrNull { it.name == name } ?: CoverDensity.MEDIUM
    }

    fun write(context: Context, density: CoverDensity) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, density.name).apply()
    }
}

/**
 * A cover to draw: [model] is what the image loader takes; [smart] is true when it is no cover
 * the user chose.
 */
data class CoverArt(val model: Any?, val smart: Boolean)

/**
 * The games with what the library knows about them: favorites and collections hold identity keys,
 * [activity] and [compat] are keyed by upper-case title id.
 */
class LibraryData(
    val games: List<Game>,
    private val favorites: Set<String>,
    private val activity: Map<String, TitleActivity>,
    private val compat: Map<String, CompatStatus>,
    val collections: List<GameCollection>,
    val sort: LibrarySort,
) {
    /** The formats present, in declaration order. */
    val formats: List<GameFormat> = games.map { it.format }.distinct().sorted()

    fun favorite(g: Game): Boolean = g.identityKey in favorites

    fun status(g: Game): CompatStatus? = g.titleId?.uppercase(Locale.US)?.let { compat[it] }

    fun played(g: Game): TitleActivity? = g.titleId?.uppercase(Locale.US)?.let { activity[it] }

    /**
     * The games of [filter] whose name or title id holds [query], in the library's sort. The
     * Recent tab holds played games only, newest first.
     */
    fun shown(filter: LibraryFilter, query: String): List<Game> {
        val q = query.trim()
        val picked = games.filter { g ->
            when (filter) {
                LibraryFilter.All -> true
                LibraryFilter.Favorites -> favorite(g)
                LibraryFilter.Recent -> played(g) != null
                is LibraryFilter.Collection ->
                    collections.firstOrNull { it.name == filter.name }?.members?.contains(g.identityKey) == true
                is LibraryFilter.Format -> g.format == filter.format
            }
        }.filter { g ->
            q.isEmpty() || g.name.contains(q, ignoreCase = true) || g.titleId?.contains(q, ignoreCase = true) == true
        }
        return sorted(picked, if (filter == LibraryFilter.Recent) LibrarySort.RECENT else sort)
    }

    fun sorted(list: List<Game>, sort: LibrarySort): List<Game> = when (sort) {
        LibrarySort.NAME_ASC -> list.sortedBy { it.name.lowercase() }
        LibrarySort.NAME_DESC -> list.sortedByDescending { it.name.lowercase() }
        LibrarySort.FORMAT -> list.sortedWith(compareBy<Game> { it.format }.thenBy { it.name.lowercase() })
        LibrarySort.RECENT -> sortByRecent(list, activity)
    }

    fun count(filter: LibraryFilter): Int = shown(filter, "").size
}
