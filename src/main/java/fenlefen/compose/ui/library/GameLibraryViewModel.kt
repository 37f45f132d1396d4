/*
 * The library's view model: the game folders, the scans through the repository, favorites,
 * collections and the sort (all kept in shared preferences), covers, compatibility statuses,
 * per-game details and the profiles a game is played as. Also the intent action and extra keys
 * used to launch a game, and sortByRecent, which looks up play times by uppercased title id.
 */
package fenlefen.compose.ui.library

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fenlefen.compose.R
import fenlefen.compose.compatibility.CatalogTitle
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.compatibility.CompatibilityReport
import fenlefen.compose.compatibility.CompatibilityStore
import fenlefen.compose.compatibility.TitleCompatibility
import fenlefen.compose.core.AllFilesAccess
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.ContentVersion
import fenlefen.compose.core.LaunchOptions
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.data.CoverStore
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameCollection
import fenlefen.compose.data.GameCollections
import fenlefen.compose.data.GameHeaders
import fenlefen.compose.data.GameRepository
import fenlefen.compose.patches.AssetPatchAssets
import fenlefen.compose.patches.PatchPaths
import fenlefen.compose.patches.PatchStore
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.data.PlayableProfile
import fenlefen.compose.data.ProfileSlots
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.sessions.TitleActivity
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Properties
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal const val ACTION_LAUNCH_GAME = "fenlefen.intent.action.fenlefen"

internal const val EXTRA_DISC_LABELS = "disc_labels"
internal const val EXTRA_DISC_PATHS = "disc_paths"
internal const val EXTRA_GAME_ART = "game_art"
internal const val EXTRA_GAME_NAME = "game_name"
internal const val EXTRA_GAME_URI = "game_uri"

private const val MIN_REFRESH_INDICATOR_MS = 500L
internal const val MAX_SHEET_RUNS = 40

/**
 * Most recently played first; never-played games last. Ties are ordered by name.
 */
fun sortByRecent(
    games: List<Game>,
    activity: Map<String, TitleActivity>,
): List<Game> {
    // Games with no title id or no activity get Long.MIN_VALUE, so they sort last; times 200, 100
    // and none stay in that order.
    fun lastPlayed(game: Game): Long =
        game.titleId?.uppercase()?.let { activity[it]?.lastPlayedAt } ?: Long.MIN_VALUE
    return games.sortedWith(
        compareByDescending<Game> { lastPlayed(it) }
            .thenBy { it.name.lowercase() },
    )
}

/**
 * Made by the app container, one per `library` back-stack entry. The first folder of [folders] is
 * the install folder. [catalog] is the compatibility catalog.
 */
class GameLibraryViewModel(
    internal val appContext: Context,
    internal val repo: GameRepository,
    private val catalog: CompatCatalogStore,
    internal val covers: CoverStore = CoverStore(File(appContext.filesDir, "covers")),
    internal val compatibilityStore: CompatibilityStore = CompatibilityStore(File(appContext.filesDir, "compatibility")),
) : ViewModel() {

    /** The patch files the core reads, the same folder the patches screen edits. */
    private val patches: PatchStore by lazy { PatchStore(AssetPatchAssets(appContext), PatchPaths.patchesDir()) }

    /** What the game page shows of one title; [identityKey] tells which game it belongs to. */
    data class GameDetails(
        val identityKey: String,
        val titleId: String,
        val compatibility: TitleCompatibility?,
        val run: SessionRun?,
        val events: RunEventLog?,
        /** Versions of the installed title updates. */
        val updates: List<String>?,
        /** Number of installed DLC packages. */
        val dlc: Int?,
        val patchesEnabled: Int?,
        val patchesTotal: Int?,
        val catalog: CatalogView?,
        /** Gamertag of the profile that played the last run. */
        val player: String?,
        /** Shader cache files and their bytes. */
        val shaders: Pair<Int, Long>?,
        val runs: List<SessionRun>,
        /** Installed package file name to its version (null when unreadable). */
        val content: Map<String, String?>,
    )

    /**
     * What the compatibility catalog says of a title: all reports, those from [device] (the GPU of
     * the last run, or this one), the recommended profiles, and how the last refresh went.
     */
    data class CatalogView(
        val title: CatalogTitle,
        val device: String?,
        val onThisDevice: List<CompatibilityReport>,
        val message: String,
    )

    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val profilePrefs: SharedPreferences = appContext.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE)
    /** The player slots, shared with the profile manager (ProfileManagerViewModel). */
    private val slotPrefs: SharedPreferences = appContext.getSharedPreferences(SLOT_PREFS, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val collectionsSerializer = ListSerializer(GameCollection.serializer())

    private val _state = MutableStateFlow<LibraryUiState>(LibraryUiState.Loading)
    val state: StateFlow<LibraryUiState> = _state.asStateFlow()

    private val _folders = MutableStateFlow(readFolders())
    val folders: StateFlow<List<String>> = _folders.asStateFlow()

    private val _scanProgress = MutableStateFlow<GameRepository.Progress?>(null)
    /** Where the running scan is; null when none runs. */
    val scanProgress: StateFlow<GameRepository.Progress?> = _scanProgress.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _details = MutableStateFlow<GameDetails?>(null)
    val details: StateFlow<GameDetails?> = _details.asStateFlow()

    /** Play history by upper-case title id; loadGameDetails merges fresh entries in. */
    internal val _activity = MutableStateFlow<Map<String, TitleActivity>>(emptyMap())
    val activity: StateFlow<Map<String, TitleActivity>> = _activity.asStateFlow()

    private val _compat = MutableStateFlow<Map<String, CompatStatus>>(emptyMap())
    val compat: StateFlow<Map<String, CompatStatus>> = _compat.asStateFlow()

    private val _missing = MutableStateFlow<List<MissingTitle>>(emptyList())
    /** Titles the library knew or the user played that the last scan did not find. */
    val missing: StateFlow<List<MissingTitle>> = _missing.asStateFlow()

    /** Raised whenever a cover changes, so covers are decoded again. */
    internal val _coverRevision = MutableStateFlow(0)
    val coverRevision: StateFlow<Int> = _coverRevision.asStateFlow()

    private val _activeProfile = MutableStateFlow("")
    /** Gamertag of the profile that plays as player 1; empty when there is none. */
    val activeProfile: StateFlow<String> = _activeProfile.asStateFlow()

    /** Identity keys of the favorite games. */
    val favorites: StateFlow<Set<String>> = prefs.changes(KEY_FAVORITES) { readFavorites() }
        .catch { handleFavoritesError(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, runCatching { readFavorites() }.getOrDefault(emptySet()))

    val collections: StateFlow<List<GameCollection>> = prefs.changes(KEY_COLLECTIONS) { readCollections() }
        .catch { handleCollectionsError(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, runCatching { readCollections() }.getOrDefault(emptyList()))

    val sort: StateFlow<LibrarySort> = prefs.changes(KEY_SORT) { getString(KEY_SORT, null) }
        .toLibrarySort()
        .catch { handleSortError(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, librarySortOf(runCatching { prefs.getString(KEY_SORT, null) }.getOrNull()))

    private var refreshJob: Job? = null
    /** The last catalog refresh's message and the address it was for. */
    private var catalogMessage: Pair<String?, String>? = null

    init {
        viewModelScope.launch {
            // The cached list shows at once; the scan that follows replaces it.
            val cached = runCatching { repo.cachedGames() }
                .onFailure { Log.w(TAG, "Reading the cached library failed", it) }
                .getOrDefault(emptyList())
            if (_folders.value.isNotEmpty() && _state.value == LibraryUiState.Loading) {
                val loaded = LibraryUiState.Loaded(cached, emptyList(), cached = true)
                _state.value = loaded
                applyHistory(loaded)
            }
            _compat.value = loadCompatStatuses(this@GameLibraryViewModel)
            withContext(Dispatchers.IO) { syncPatchCopies(this@GameLibraryViewModel) }
            runCatching { withContext(Dispatchers.IO) { refreshOnceNext() } }
                .onFailure { Log.w(TAG, "Starting the emulator runtime failed", it) }
            refreshActiveProfileOnce(this@GameLibraryViewModel)
        }
        refresh()
    }

    // ---- Folders ----

    /** Reads the folders again from where they are kept. */
    fun loadFolders() {
        _folders.value = readFolders()
    }

    /** Adds a folder picked in the folder browser and scans. */
    fun onRealPathFolderPicked(path: String) {
        if (setFolders(LibraryRoots.add(_folders.value, path))) rescan()
    }

    /** Puts [new] in the place of [old]; [onReplaced] runs only when the list changed. */
    fun replaceFolder(old: String, new: String, onReplaced: () -> Unit) {
        if (setFolders(LibraryRoots.replace(_folders.value, old, new))) {
            onReplaced()
            rescan()
        }
    }

    /** Brings back an earlier list of folders (undo). */
    fun restoreFolders(list: List<String>) {
        if (setFolders(list)) rescan()
    }

    fun removeFolder(path: String) {
        if (setFolders(LibraryRoots.remove(_folders.value, path))) rescan()
    }

    /** Makes [path] the first folder, where content gets installed. */
    fun makeInstallFolder(path: String) {
        setFolders(LibraryRoots.first(_folders.value, path))
    }

    /** Scans the folders again; a refresh already running is not started twice. */
    fun refresh() {
        if (refreshJob?.isActive != true) rescan()
    }

    /**
     * Scans the changed folders, or folders whose games changed, in place of a refresh still
     * running over the old ones.
     */
    fun rescan() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            _isRefreshing.value = true
            val started = SystemClock.uptimeMillis()
            try {
                scan()
                val left = MIN_REFRESH_INDICATOR_MS - (SystemClock.uptimeMillis() - started)
                // Waited off the main thread, so no delayed main-thread message holds the spinner.
                if (left > 0) withContext(Dispatchers.Default) { delay(left) }
            } finally {
                if (refreshJob === coroutineContext[Job]) _isRefreshing.value = false
            }
        }
    }

    private suspend fun scan() {
        val roots = _folders.value
        if (roots.isEmpty()) {
            _state.value = LibraryUiState.NoFolder
            _missing.value = emptyList()
            return
        }
        try {
            val scan = repo.scan(roots) { _scanProgress.value = it }
            val loaded = LibraryUiState.Loaded(scan.games, scan.unavailableRoots, cached = false, truncated = scan.truncated)
            // With no folder readable, missing all-files access is the likely cause.
            _state.value = when {
                scan.unavailableRoots.size < roots.size || AllFilesAccess.isGranted() -> loaded
                AllFilesAccess.isSupported() -> LibraryUiState.AccessLost
                else -> LibraryUiState.NeedsAndroid11
            }
            applyHistory(loaded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Scanning the library failed", e)
            _state.value = LibraryUiState.Failed(e.message ?: e.javaClass.simpleName)
        } finally {
            _scanProgress.value = null
        }
    }

    private suspend fun applyHistory(loaded: LibraryUiState.Loaded) {
        val (activity, missing) = refreshHistoryData(loaded, this)
        _activity.value = activity
        missing?.let { _missing.value = it }
    }

    private fun readFolders(): List<String> =
        LibraryRoots.decode(prefs.getString(KEY_ROOTS, null), prefs.getString(KEY_LEGACY_ROOT, null))

    /** Stores [list]; false when it is the list already stored. */
    private fun setFolders(list: List<String>): Boolean {
        if (list == _folders.value) return false
        prefs.edit().putString(KEY_ROOTS, LibraryRoots.encode(list)).apply()
        _folders.value = list
        return true
    }

    /** The games of the last state that share [identityKey] (the discs of one title). */
    fun gamesOf(identityKey: String): List<Game> =
        (_state.value as? LibraryUiState.Loaded)?.games.orEmpty().filter { it.identityKey == identityKey }

    // ---- Favorites, collections, sort ----

    fun setSort(sort: LibrarySort) {
        prefs.edit().putString(KEY_SORT, sort.name).apply()
    }

    fun toggleFavorite(game: Game) {
        val now = readFavorites()
        val key = game.identityKey
        prefs.edit().putStringSet(KEY_FAVORITES, if (key in now) now - key else now + key).apply()
    }

    /**
     * Creates the collection [name] holding [gameKey]. Returns null when done, else the string
     * saying why not.
     */
    fun createCollection(name: String, gameKey: String? = null): Int? {
        val clean = GameCollections.cleanName(name)
            ?: return if (name.isBlank()) R.string.col_why_no_name else R.string.col_why_invalid
        val list = readCollections()
        if (list.any { it.name.equals(clean, ignoreCase = true) }) return R.string.col_why_duplicate
        if (list.size >= GameCollections.MAX_COLLECTIONS) return R.string.col_why_too_many
        writeCollections(list + GameCollection(clean, listOfNotNull(gameKey)))
        return null
    }

    fun deleteCollection(name: String) {
        writeCollections(readCollections().filterNot { it.name == name })
    }

    /** Puts the game [gameKey] into the collection [name], or takes it out. */
    fun setCollectionMember(name: String, gameKey: String, member: Boolean) {
        writeCollections(
            readCollections().map { c ->
                if (c.name != name) c
                else if (member) c.copy(members = (c.members + gameKey).distinct())
                else c.copy(members = c.members - gameKey)
            },
        )
    }

    private fun readFavorites(): Set<String> = prefs.getStringSet(KEY_FAVORITES, null)?.toSet() ?: emptySet()

    private fun readCollections(): List<GameCollection> =
        prefs.getString(KEY_COLLECTIONS, null)?.let { json.decodeFromString(collectionsSerializer, it) } ?: emptyList()

    private fun writeCollections(list: List<GameCollection>) {
        prefs.edit().putString(KEY_COLLECTIONS, json.encodeToString(collectionsSerializer, list)).apply()
    }

    // ---- Covers ----

    fun hasCustomCover(game: Game): Boolean =
        CoverStore.normalize(game.titleId)?.let { covers.hasCustom(it) } == true

    /** The cover to draw: the user's own cover file, else null, which draws the generated cover. */
    fun iconFileOrFallback(game: Game): Any? =
        CoverStore.normalize(game.titleId)?.let { covers.custom(it) }

    /** Drops the user's cover, so the game's own icon shows again. */
    fun removeCustomCover(game: Game) {
        val key = CoverStore.normalize(game.titleId) ?: return
        if (covers.removeCustom(key)) _coverRevision.value += 1
    }

    /** Decodes the picked image, scaled down to at most [MAX_COVER_SIDE] pixels a side. */
    internal suspend fun decodeCover(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
        val resolver = appContext.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_COVER_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException(appContext.getString(R.string.lib_not_an_image))
    }

    // ---- Compatibility and details ----

    /** Reads the compatibility statuses again, after a rating. */
    fun refreshCompat() {
        viewModelScope.launch { _compat.value = loadCompatStatuses(this@GameLibraryViewModel) }
    }

    fun openInfo(game: Game) = loadDetails(game)

    /** Loads the details of [game] into [details]; the catalog is refreshed at first and after its address changed. */
    fun loadDetails(game: Game) {
        viewModelScope.launch {
            val title = resolveTitleId(game) ?: return@launch
            val address = catalog.baseUrl()
            val message = catalogMessage?.takeIf { it.first == address }?.second
                ?: refreshCatalogMessage(this@GameLibraryViewModel, catalog).also { catalogMessage = address to it }
            _details.value = withContext(Dispatchers.IO) { loadGameDetails(game, title, this@GameLibraryViewModel, message) }
        }
    }

    /** The game's title id, read from its header when the scan had none; null when unreadable. */
    suspend fun resolveTitleId(game: Game): String? = game.titleId ?: withContext(Dispatchers.IO) {
        GameHeaders.read(File(game.launchUri), game.format)?.titleId
    }

    /** Installed title updates (their versions), the DLC count, and every package with its version. */
    internal fun installedContent(title: String): Triple<List<String>, Int, Map<String, String?>> {
        fun packages(type: Int) = ContentPaths.contentDir(title, type).listFiles()?.filter { it.isFile }.orEmpty()
        val updates = packages(TYPE_TITLE_UPDATE)
        val dlc = packages(TYPE_DLC)
        val versions = (updates + dlc).associate { it.name to ContentVersion.ofPackage(it) }
        return Triple(updates.mapNotNull { versions[it.name] }, dlc.size, versions)
    }

    /** Enabled and total patch entries in the title's patch files. */
    internal fun patchesOf(title: String): Pair<Int?, Int?> {
        val files = patches.files(title).files
        if (files.isEmpty()) return null to null
        val entries = files.flatMap { it.entries }
        return entries.count { it.isEnabled } to entries.size
    }

    internal fun shaderCacheRoot(): File = File(appContext.cacheDir, "shaders")

    internal suspend fun catalogView(title: String, device: String?, message: String): CatalogView? {
        val entry = catalog.title(title) ?: CatalogTitle()
        val mine = entry.reports.filter { device != null && it.gpuDevice.equals(device, ignoreCase = true) }
        return CatalogView(entry, device, mine, message)
    }

    /** Saves the user's rating and reads the statuses and the game's details again. */
    suspend fun rate(game: Game, title: String, status: CompatStatus, note: String): Result<TitleCompatibility> =
        rateCompatibilityReport(title, this, status, note, game).onSuccess {
            _compat.value = loadCompatStatuses(this)
            loadDetails(game)
        }

    /** The core arguments of a launch with one-time [options]. */
    fun launchArgs(options: LaunchOptions): List<String> = buildLaunchArgs(options, this)

    // ---- Profiles ----

    /** Whether "Play as…" asks which profile plays before each game. */
    fun askProfileBeforePlaying(): Boolean = profilePrefs.getBoolean(KEY_ASK, true)

    fun setAskProfileBeforePlaying(ask: Boolean) {
        profilePrefs.edit().putBoolean(KEY_ASK, ask).apply()
    }

    /** The four player slots (xuids, index 0 = player 1, null = empty). */
    fun configuredSlots(): List<String?> {
        val stored = slotPrefs.getString(KEY_SLOTS, null)?.split('\n').orEmpty()
        return List(ProfileSlots.COUNT) { i -> stored.getOrNull(i)?.trim()?.takeIf { it.isNotEmpty() } }
    }

    /** Stores [new] in place of the slots [old] read before; nothing is written when they are equal. */
    fun writeSlots(old: List<String?>, new: List<String?>) {
        if (old == new) return
        val text = List(ProfileSlots.COUNT) { new.getOrNull(it)?.uppercase(Locale.US).orEmpty() }.joinToString("\n")
        slotPrefs.edit().putString(KEY_SLOTS, text).apply()
    }

    /** Reads the gamertag of player 1 again: the profile in slot 0, else the first profile. */
    fun refreshActiveProfile() {
        val profiles = localProfiles()
        val p1 = configuredSlots()[0]
        val active = profiles.firstOrNull { it.xuid.equals(p1, ignoreCase = true) } ?: profiles.firstOrNull()
        _activeProfile.value = active?.gamertag.orEmpty()
    }

    /** The profiles a game can be played as, and the xuid of player 1. */
    suspend fun launchProfiles(): Pair<List<PlayableProfile>, String?> = withContext(Dispatchers.IO) {
        localProfiles() to configuredSlots()[0]
    }

    /** The profiles on this device: one folder per xuid; the gamertag is in its account file. */
    fun localProfiles(): List<PlayableProfile> =
        ProfilePaths.profilesRoot().listFiles { f -> f.isDirectory }.orEmpty()
            .map { dir -> PlayableProfile(dir.name.uppercase(Locale.US), gamertagOf(dir) ?: dir.name) }
            .sortedBy { it.gamertag.lowercase(Locale.ROOT) }

    private fun gamertagOf(dir: File): String? = runCatching {
        val props = Properties()
        File(dir, ACCOUNT_FILE).inputStream().use { props.load(it) }
        props.getProperty("gamertag")?.takeIf { it.isNotBlank() }
    }.getOrNull()

    private companion object {
        const val TAG = "GameLibrary"
        const val PREFS = "library"
        const val KEY_ROOTS = "roots"
        const val KEY_LEGACY_ROOT = "root"
        const val KEY_FAVORITES = "favorites"
        const val KEY_COLLECTIONS = "collections"
        const val KEY_SORT = "sort"
        const val PROFILE_PREFS = "profile_pick"
        const val KEY_ASK = "ask"
        const val SLOT_PREFS = "profile_slots"
        const val KEY_SLOTS = "slots"
        const val ACCOUNT_FILE = "account.properties"
        const val MAX_COVER_SIDE = 1024
        const val TYPE_TITLE_UPDATE = 0xB0000
        const val TYPE_DLC = 0x2
    }
}

/** The value [read] gives now and after each change of [key]. */
private fun <T> SharedPreferences.changes(key: String, read: SharedPreferences.() -> T): Flow<T> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
        if (changed == key) trySend(prefs.read())
    }
    registerOnSharedPreferenceChangeListener(listener)
    send(read())
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}
