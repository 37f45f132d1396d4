/*
 * Gathers what the details view shows for one title (finished runs, installed content, pinned
 * patches, catalog view, gamertag and shader cache stats) into a GameDetails. Each optional read
 * is wrapped in runCatching, so a failing read only leaves its field null, while any other
 * exception makes the whole result null. As a side effect, the title's latest activity is merged
 * into the model's shared activity map.
 */
package fenlefen.compose.ui.library

import android.util.Log
import kotlinx.coroutines.flow.update
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.ShaderCaches
import fenlefen.compose.data.Game
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.sessions.titleActivityOf

internal suspend fun loadGameDetails(
    game: Game,
    title: String,
    model: GameLibraryViewModel,
    catalogMessage: String,
): GameLibraryViewModel.GameDetails? = try {
    val store = SessionRuns.store()
    // The title match ignores case, and only runs in a final state count; lastRun is simply the
    // first of these in store order.
    val runs = store.runs().filter { it.titleId.equals(title, ignoreCase = true) && it.state.final }
    val lastRun = runs.firstOrNull()
    titleActivityOf(runs).firstOrNull()?.let { activity ->
        model._activity.update { it + (activity.titleId to activity) }
    }

    val content = runCatching { model.installedContent(title) }.onFailure { Log.w("GameLibrary", "Listing installed content failed", it) }.getOrNull()
    val pinned = runCatching { model.patchesOf(title) }.onFailure { Log.w("GameLibrary", "Reading patches failed", it) }.getOrNull()
    // The GPU recorded for the last run wins; a blank or missing value falls back to the runtime's
    // current device.
    val device = lastRun?.driver?.gpu?.takeIf { it.isNotBlank() } ?: EmulatorRuntime.gpuDeviceName
    val player = lastRun?.profileXuid?.let { xuid ->
        val tag = runCatching { model.localProfiles() }.getOrDefault(emptyList()).firstOrNull { it.xuid.equals(xuid, ignoreCase = true) }?.gamertag?.takeIf { it.isNotBlank() }
        tag
    }
    // Number of cache files and their total size in bytes.
    val shaders = runCatching {
        ShaderCaches.files(model.shaderCacheRoot(), title).let { it.size to it.sumOf { f -> f.length() } }
    }.onFailure { Log.w("GameLibrary", "Reading the shader cache failed", it) }.getOrNull()
    GameLibraryViewModel.GameDetails(
        game.identityKey,
        title,
        model.compatibilityStore.get(title),
        lastRun,
        lastRun?.let { store.events(it.runId) },
        content?.first,
        content?.second,
        pinned?.first,
        pinned?.second,
        model.catalogView(title, device, catalogMessage),
        player,
        shaders,
        runs.take(MAX_SHEET_RUNS),
        content?.third ?: emptyMap(),
    )
} catch (t: Throwable) {
    Log.w("GameLibrary", "Reading game details failed", t)
    null
}
