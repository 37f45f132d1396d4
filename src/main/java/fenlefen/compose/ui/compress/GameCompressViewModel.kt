/*
 * Compresses a game's ISO into a ZAR beside it. compress runs one job at a time: it checks the
 * source and the folder, asks before replacing an existing ZAR, writes to a temporary file through
 * the core's ZarWriter, then moves it into place. ZarCompressService shows the progress in a
 * foreground notification while it runs. When done, the user deletes or keeps the ISO.
 */
package fenlefen.compose.ui.compress

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fenlefen.compose.R
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameCompressViewModel @JvmOverloads constructor(
    application: Application,
    /** The ZAR writer; null takes the core's, if the loaded core has one. */
    private val writer: ZarWriter? = null,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : AndroidViewModel(application) {

    sealed interface State {
        data object Idle : State

        /** [target] exists: compress again with replace = true to overwrite it. */
        data class Exists(val game: Game, val target: File, val message: String) : State

        data class Running(val game: Game, val percent: Int, val message: String) : State

        /** [iso] was compressed into [zar]: delete or keep the ISO. */
        data class Done(val game: Game, val iso: File, val zar: File, val message: String) : State

        data class Failed(val game: Game, val message: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** A one-time message after keep or delete; cleared by [clearNotice]. */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    private var job: Job? = null

    private fun text(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    /** Starts compressing [game]; does nothing while another job runs. */
    fun compress(game: Game, replace: Boolean = false): Job? {
        if (job?.isActive == true || !canCompressFormat(game.format)) return null
        return viewModelScope.launch { run(game, replace) }.also { job = it }
    }

    private suspend fun run(game: Game, replace: Boolean) {
        val app = getApplication<Application>()
        val source = File(game.launchUri)
        val folder = source.absoluteFile.parentFile
        val target = File(folder, source.nameWithoutExtension + ".zar")
        val part = File(folder, target.name + ".part")
        if (!source.isFile || !source.canRead()) return fail(game, text(R.string.cz_cannot_open, source.name))
        if (folder == null || !folder.canWrite()) return fail(game, text(R.string.cz_not_writable, folder?.path.orEmpty()))
        if (target.exists() && !replace) {
            _state.value = State.Exists(game, target, text(R.string.cz_exists, target.name))
            return
        }
        val zar = writer ?: withContext(io) {
            EmulatorRuntime.ensureLoaded()
            EmulatorRuntime.emulator
        } ?: return fail(game, text(R.string.cz_not_loaded))

        val running = if (target.exists()) text(R.string.cz_replacing, target.name) else text(R.string.cz_compressing)
        _state.value = State.Running(game, 0, running)
        ZarCompressService.notifyStart(app, game.name)
        try {
            var last = -1
            val code = withContext(io) {
                zar.write(source, part) { pct ->
                    val p = pct.coerceIn(0, 100)
                    if (p != last) {
                        last = p
                        _state.value = State.Running(game, p, running)
                        ZarCompressService.notifyProgress(app, game.name, p)
                    }
                }
            }
            if (code != 0) return fail(game, text(R.string.cz_failed_code, code))
            val replaced = withContext(io) {
                if (!part.isFile || part.length() == 0L) return@withContext null
                val had = target.exists()
                if (had && !target.delete()) throw IOException("cannot replace ${target.name}")
                if (!part.renameTo(target)) throw IOException("cannot move ${part.name}")
                had
            } ?: return fail(game, text(R.string.cz_incomplete))
            val done = if (replaced) text(R.string.cz_replaced, target.name) else target.name
            _state.value = State.Done(game, source, target, done)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            fail(game, text(R.string.cz_cannot_write, e.message.orEmpty()))
        } catch (e: Exception) {
            fail(game, text(R.string.cz_failed, e.message.orEmpty()))
        } finally {
            if (part.exists()) part.delete()
            ZarCompressService.notifyStop(app)
        }
    }

    private fun fail(game: Game, message: String) {
        _state.value = State.Failed(game, message)
    }

    /** Deletes the ISO that was compressed. */
    fun deleteIso(): Job = viewModelScope.launch {
        val done = _state.value as? State.Done ?: return@launch
        _state.value = State.Idle
        val deleted = withContext(io) { done.iso.delete() }
        if (!deleted) _notice.value = text(R.string.cz_iso_not_deleted, done.iso.name)
    }

    fun keepIso() {
        val done = _state.value as? State.Done ?: return
        _state.value = State.Idle
        _notice.value = text(R.string.cz_kept, done.iso.name)
    }

    /** Closes the result or the replace question. */
    fun dismiss() {
        if (_state.value !is State.Running) _state.value = State.Idle
    }

    fun clearNotice() {
        _notice.value = null
    }

    companion object {
        /** Only disc images can be compressed; a ZAR already is, a folder game is not an image. */
        fun canCompressFormat(format: GameFormat): Boolean = format == GameFormat.ISO
    }
}
