/*
 * What the library and the game page can do with one game: launch it in the emulator host (after
 * an optional "Play as…" choice and an offer to install the disc's content), star it, edit its
 * collections, change its cover, pin a launcher shortcut, rate it, clear its shader cache and share
 * a run report. Actions that need an answer or show a result set [GameActions.pending], which
 * GameActionDialogs draws.
 */
package fenlefen.compose.ui.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import fenlefen.compose.R
import fenlefen.compose.core.LaunchOptions
import fenlefen.compose.core.ShaderCaches
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.data.Game
import fenlefen.compose.data.PlayableProfile
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.XdToastState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The activity that runs a game; it answers [ACTION_LAUNCH_GAME]. */
internal const val EMULATOR_HOST_ACTIVITY = "fenlefen.compose.EmulatorHostActivity"

/** The core arguments of a launch with one-time options (string array). */
internal const val EXTRA_LAUNCH_ARGS = "launch_args"

/** The dialog an action waits on, drawn by GameActionDialogs. */
sealed interface PendingAction {
    data class PlayAs(
        val game: Game,
        val options: LaunchOptions?,
        val profiles: List<PlayableProfile>,
        val preselected: String,
    ) : PendingAction

    /** The disc holds [count] items of content that are not installed yet. */
    data class InstallDisc(val game: Game, val options: LaunchOptions?, val count: Int) : PendingAction
    data class Collections(val game: Game) : PendingAction
    data class Rate(val game: Game, val titleId: String) : PendingAction
    data class ClearShaderCache(val game: Game, val titleId: String, val bytes: Long) : PendingAction
    data class Report(val text: String) : PendingAction

    /** A result or an error to acknowledge. */
    data class Message(val title: String, val text: String) : PendingAction
}

@Stable
class GameActions internal constructor(
    internal val library: GameLibraryViewModel,
    /** Compresses a disc image to ZAR; its state is drawn by GameActionDialogs. */
    internal val compressVm: GameCompressViewModel,
    private val context: Context,
    private val scope: CoroutineScope,
    private val toast: XdToastState,
    private val onInstallFromDisc: () -> (String) -> Unit,
) {
    /** True while a launch is being prepared; Play is disabled meanwhile. */
    var preparing by mutableStateOf(false)
        private set

    var pending by mutableStateOf<PendingAction?>(null)
        internal set

    /** Set by [rememberGameActions]: opens the system photo picker for [coverFor]. */
    internal var launchPicker: () -> Unit = {}
    private var coverFor: Game? = null

    private val shortcuts: ShortcutManager? = context.getSystemService(ShortcutManager::class.java)

    /** Whether the launcher takes pinned shortcuts. */
    val canShortcut: Boolean = shortcuts?.isRequestPinShortcutSupported == true

    fun play(game: Game) = prepare(game, null)

    /** Compresses [game]'s ISO into a ZAR beside it. */
    fun compress(game: Game) {
        compressVm.compress(game)
    }

    fun play(game: Game, options: LaunchOptions) = prepare(game, options)

    /** Asks for the player first when the user wants that and there is a choice. */
    private fun prepare(game: Game, options: LaunchOptions?) {
        if (preparing) return
        preparing = true
        scope.launch {
            try {
                val (profiles, p1) = if (options?.profileXuid == null) library.launchProfiles() else emptyList<PlayableProfile>() to null
                if (profiles.size > 1 && library.askProfileBeforePlaying()) {
                    pending = PendingAction.PlayAs(game, options, profiles, p1.orEmpty())
                } else {
                    continueLaunch(game, options)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Preparing the launch failed", e)
                toast.show(context.getString(R.string.lib_launch_prepare_failed))
            } finally {
                preparing = false
            }
        }
    }

    /** The "Play as…" choice: [xuid] takes P1, then the launch goes on. */
    internal fun playAs(choice: PendingAction.PlayAs, xuid: String, dontAsk: Boolean) {
        pending = null
        playAs(dontAsk, library, xuid).onFailure {
            toast.show(context.getString(R.string.lib_profile_signin_failed))
        }
        scope.launch { continueLaunch(choice.game, choice.options) }
    }

    /** Offers to install the disc's content first, else launches. */
    private suspend fun continueLaunch(game: Game, options: LaunchOptions?) {
        val missing = runCatching { withContext(Dispatchers.IO) { library.uninstalledDiscContent(game) } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
        if (missing.isNotEmpty()) {
            pending = PendingAction.InstallDisc(game, options, missing.size)
        } else {
            launch(game, options)
        }
    }

    internal fun installDisc(game: Game) {
        pending = null
        onInstallFromDisc()(game.launchUri)
    }

    internal fun bootAnyway(choice: PendingAction.InstallDisc) {
        pending = null
        launch(choice.game, choice.options)
    }

    /** Starts the emulator host on [game]. */
    internal fun launch(game: Game, options: LaunchOptions?) {
        val args = options?.let { library.launchArgs(it) }
        context.startActivity(launchIntent(game, args))
    }

    private fun launchIntent(game: Game, args: List<String>?): Intent {
        // The other discs of the title, for the host's disc-swap panel.
        val discs = if (game.isMultiDisc) {
            library.gamesOf(game.identityKey).filter { it.titleId == game.titleId }.sortedBy { it.discNumber }
        } else {
            emptyList()
        }
        val art = library.iconFileOrFallback(game) as? File
        return Intent(ACTION_LAUNCH_GAME)
            .setClassName(context, EMULATOR_HOST_ACTIVITY)
            .putExtra(EXTRA_GAME_URI, game.launchUri)
            .putExtra(EXTRA_GAME_NAME, game.name)
            .apply {
                if (art != null) putExtra(EXTRA_GAME_ART, art.absolutePath)
                if (discs.size > 1) {
                    putExtra(EXTRA_DISC_PATHS, discs.map { it.launchUri }.toTypedArray())
                    putExtra(
                        EXTRA_DISC_LABELS,
                        discs.map { context.getString(R.string.lib_disc_of, it.discNumber, it.discCount) }.toTypedArray(),
                    )
                }
                if (args != null) putExtra(EXTRA_LAUNCH_ARGS, args.toTypedArray())
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    fun toggleFavorite(game: Game) = library.toggleFavorite(game)

    fun editCollections(game: Game) {
        pending = PendingAction.Collections(game)
    }

    fun pickCover(game: Game) {
        coverFor = game
        launchPicker()
    }

    internal fun onCoverPicked(uri: Uri?) {
        val game = coverFor ?: return
        coverFor = null
        if (uri == null) return
        scope.launch {
            library.setCustomCover(game, uri)
                .onSuccess { toast.show(context.getString(R.string.lib_cover_changed)) }
                .onFailure {
                    pending = PendingAction.Message(
                        context.getString(R.string.lib_cover_failed),
                        it.message ?: context.getString(R.string.lib_not_an_image),
                    )
                }
        }
    }

    /** Drops the user's cover, so the game's own icon shows again. */
    fun ownIcon(game: Game) = library.removeCustomCover(game)

    fun shortcut(game: Game) {
        val manager = shortcuts ?: return
        val cover = (library.iconFileOrFallback(game) as? File)?.let { BitmapFactory.decodeFile(it.path) }
        val info = ShortcutInfo.Builder(context, "game:${game.stableId}")
            .setShortLabel(game.name)
            .setIntent(launchIntent(game, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            .apply { if (cover != null) setIcon(Icon.createWithBitmap(cover)) }
            .build()
        manager.requestPinShortcut(info, null)
    }

    fun rate(game: Game) {
        val titleId = game.titleId
        pending = if (titleId == null) {
            PendingAction.Message(context.getString(R.string.xd_compat_rate), context.getString(R.string.lib_no_title_id))
        } else {
            PendingAction.Rate(game, titleId)
        }
    }

    internal fun saveRating(choice: PendingAction.Rate, status: CompatStatus, note: String) {
        pending = null
        scope.launch {
            library.rate(choice.game, choice.titleId, status, note)
                .onFailure { toast.show(context.getString(R.string.lib_report_failed)) }
        }
    }

    /** Asks before deleting the title's [bytes] of shader cache. */
    fun clearShaderCache(game: Game, bytes: Long) {
        val titleId = game.titleId ?: return
        pending = PendingAction.ClearShaderCache(game, titleId, bytes)
    }

    internal fun confirmClearShaderCache(choice: PendingAction.ClearShaderCache) {
        pending = null
        scope.launch {
            val failed = withContext(Dispatchers.IO) {
                ShaderCaches.files(library.shaderCacheRoot(), choice.titleId).count { !it.delete() }
            }
            if (failed == 0) {
                toast.show(context.getString(R.string.lib_shader_cache_cleared))
            } else {
                toast.show(context.resources.getQuantityString(R.plurals.lib_shader_cache_failed, failed, failed))
            }
            library.loadDetails(choice.game)
        }
    }

    /** Offers [report] (a run report's text) to share. */
    fun showReport(report: String) {
        pending = PendingAction.Report(report)
    }

    internal fun shareReport(text: String) {
        pending = null
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(
            Intent.createChooser(send, context.getString(R.string.lib_share_report))
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) },
        )
    }

    fun dismiss() {
        pending = null
    }

    private companion object {
        const val TAG = "GameActions"
    }
}

/**
 * The actions of the current screen. [onInstallFromDisc] opens the install route for a game's
 * launch path; [compressVm] compresses disc images.
 */
@Composable
fun rememberGameActions(
    library: GameLibraryViewModel,
    compressVm: GameCompressViewModel,
    onInstallFromDisc: (String) -> Unit,
): GameActions {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = LocalXdToast.current
    val install by rememberUpdatedState(onInstallFromDisc)
    val actions = remember(library, compressVm, context, scope, toast) {
        GameActions(library, compressVm, context, scope, toast) { install }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { actions.onCoverPicked(it) }
    actions.launchPicker = {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    return actions
}
