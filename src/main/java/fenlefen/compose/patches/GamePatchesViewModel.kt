/*
 * The patches of one title for the patches page and the game page. It lists the title's files
 * from the PatchStore and writes every change at once: switches, a catalog update (take it or
 * keep mine), removing one of the user's files (with undo), adding a file picked by the user and
 * the aspect-ratio patch made by AspectRatioPatchHelper. Results go out as one notice at a time.
 */
package fenlefen.compose.patches

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fenlefen.compose.R
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GamePatchesViewModel(
    private val titleId: String,
    private val store: PatchStore,
    /** The hash of the game's executable when known; it picks the version line. */
    private val moduleHash: String? = null,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    enum class UpdateAction { UPDATE, KEEP_MINE }

    sealed interface UiState {
        /** Not read yet. */
        data object Empty : UiState

        data object Failed : UiState

        data class Loaded(
            val files: List<PatchFile>,
            val unreadable: List<String>,
            val updates: Map<String, PatchUpdate>,
            val conflicts: List<PatchConflict>,
            /** True when a file is made for this executable, false when none is, null when unknown. */
            val versionMatch: Boolean?,
        ) : UiState
    }

    /** A result to show once; [undo] puts the change back. */
    class Notice(@StringRes val text: Int, val arg: String? = null, val undo: (() -> Unit)? = null)

    private val _state = MutableStateFlow<UiState>(UiState.Empty)
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _notice = MutableStateFlow<Notice?>(null)
    val notice: StateFlow<Notice?> = _notice.asStateFlow()

    init {
        reload()
    }

    fun reload(): Job = viewModelScope.launch(io) { load() }

    fun clearNotice() {
        _notice.value = null
    }

    fun toggle(file: PatchFile, entry: PatchEntry, enabled: Boolean): Job = viewModelScope.launch(io) {
        runCatching { store.setEnabled(file.fileName, entry.index, enabled) }
            .onFailure { _notice.value = Notice(R.string.pt_load_failed) }
        load()
    }

    fun update(file: PatchFile, action: UpdateAction): Job = viewModelScope.launch(io) {
        runCatching { store.resolveUpdate(file.fileName, action == UpdateAction.UPDATE) }
            .onSuccess { if (action == UpdateAction.UPDATE) _notice.value = Notice(R.string.pt_updated, file.variantLabel) }
            .onFailure { _notice.value = Notice(R.string.pt_load_failed) }
        load()
    }

    fun remove(file: PatchFile): Job = viewModelScope.launch(io) {
        val text = runCatching { store.text(file.fileName) }.getOrNull()
        _notice.value = if (text != null && runCatching { store.remove(file.fileName) }.getOrDefault(false)) {
            Notice(R.string.pt_removed, file.variantLabel) {
                viewModelScope.launch(io) {
                    runCatching { store.restore(file.fileName, text) }
                    load()
                }
            }
        } else {
            Notice(R.string.pt_not_removed, file.variantLabel)
        }
        load()
    }

    /** Adds a file the user picked; [bytes] must be UTF-8 patch TOML for this title. */
    fun addFile(displayName: String?, bytes: ByteArray): Job = viewModelScope.launch(io) {
        val text = try {
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString()
        } catch (_: CharacterCodingException) {
            _notice.value = Notice(R.string.pt_not_utf8)
            return@launch
        }
        val spec = try {
            PatchFileCheck.read(text)
        } catch (e: IllegalArgumentException) {
            _notice.value = Notice(R.string.pt_not_added, e.message.orEmpty())
            return@launch
        }
        if (!spec.titleId.equals(titleId, ignoreCase = true)) {
            _notice.value = Notice(R.string.pt_not_added, spec.titleId)
            return@launch
        }
        val label = displayName?.removeSuffix(PatchStore.SUFFIX)?.removeSuffix(".toml")
            ?.removePrefix(spec.titleId)?.trim()?.removePrefix("-")?.trim()
            .orEmpty().ifEmpty { spec.titleName }
        _notice.value = runCatching { store.add(text, label) }
            .fold({ Notice(R.string.pt_added, label) }, { Notice(R.string.pt_not_added, it.message.orEmpty()) })
        load()
    }

    /** Makes an aspect-ratio patch from this title's files (or at [customAddress]) and adds it. */
    fun createAspectPatch(ratio: Float, label: String, customAddress: String?): Job = viewModelScope.launch(io) {
        val files = (_state.value as? UiState.Loaded)?.files.orEmpty()
        val sources = files.mapNotNull { runCatching { store.text(it.fileName) }.getOrNull() }
        val name = files.firstOrNull()?.titleName.orEmpty()
        val toml = runCatching {
            AspectRatioPatchHelper.buildUltrawideToml(titleId, name, sources, ratio, label, customAddress)
        }.getOrNull()
        if (toml == null) {
            // With an address given, the address is what could not be used.
            _notice.value = customAddress?.let { Notice(R.string.pt_not_added, it) } ?: Notice(R.string.pt_aspect_no_template)
            return@launch
        }
        val fileLabel = "Aspect $label".replace(':', '-')
        _notice.value = runCatching { store.add(toml, fileLabel) }
            .fold({ Notice(R.string.pt_added, fileLabel) }, { Notice(R.string.pt_not_added, it.message.orEmpty()) })
        load()
    }

    private fun load() {
        _state.value = runCatching { store.files(titleId) }.fold(
            { listing ->
                UiState.Loaded(
                    files = listing.files,
                    unreadable = listing.unreadable,
                    updates = listing.updates.associateBy { it.fileName },
                    conflicts = conflictsOf(listing.files),
                    versionMatch = moduleHash?.let { hash ->
                        listing.files.any { f -> f.hashes.any { it.equals(hash, ignoreCase = true) } }
                    },
                )
            },
            { UiState.Failed },
        )
    }

    private companion object {
        /** Pairs of enabled entries that write the same address, each pair once. */
        fun conflictsOf(files: List<PatchFile>): List<PatchConflict> {
            val writers = LinkedHashMap<Long, MutableList<String>>()
            for (file in files) for (entry in file.entries) {
                if (!entry.isEnabled) continue
                for (a in entry.addresses.distinct()) writers.getOrPut(a) { mutableListOf() } += entry.name
            }
            return writers.flatMap { (address, names) ->
                names.indices.flatMap { i -> (i + 1 until names.size).map { j -> PatchConflict(names[i], names[j], address) } }
            }
        }
    }
}
