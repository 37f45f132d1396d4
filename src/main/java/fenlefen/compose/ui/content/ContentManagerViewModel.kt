/*
 * The content manager's state: the DLC and title updates installed for one game (or for every
 * game when titleId is null), the content trash, the packages found in Downloads and in the
 * registered folders, and the free space. The work itself sits in the extension files beside this
 * one (refreshListState, lookForPackages, deleteContentResult, …); this class runs them, keeps
 * their results, and turns outcomes into one toast message at a time. Destructive actions first
 * set confirm, which the screen shows as a sheet.
 */
package fenlefen.compose.ui.content

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.nio.file.FileAlreadyExistsException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.ContentVersion
import fenlefen.compose.core.GameMetadataSource
import fenlefen.compose.saves.ContentTrash
import fenlefen.compose.saves.TrashFullException
import fenlefen.compose.saves.TrashedContent

class ContentManagerViewModel(context: Context, val titleId: String?) : ViewModel() {

    /** One installed package: [pkgDir] is its folder (or file) name under the type folder. */
    data class ContentEntry(
        val displayName: String,
        val contentType: Int,
        val pkgDir: String,
        val titleId: String,
        val bytes: Long,
        val version: String?,
    )

    data class FolderCount(val path: String, val packages: Int, val readable: Boolean)

    data class GameContent(val titleId: String, val dlc: List<ContentEntry>, val updates: List<ContentEntry>) {
        val packages: Int get() = dlc.size + updates.size
    }

    sealed class ListState {
        object Loading : ListState()
        data class Error(val message: String) : ListState()
        /** [trashUsed] counts the whole trash, while [trashed] is narrowed to the title. */
        data class Loaded(
            val dlc: List<ContentEntry>,
            val updates: List<ContentEntry>,
            val trashed: List<TrashedContent>,
            val trashUsed: Long,
            val trashQuota: Long,
            val allGames: List<GameContent>,
        ) : ListState()
    }

    /** What an install source turned out to be before installing it. */
    sealed class PreCheck {
        data class Ok(val titleId: String, val contentType: Int, val displayName: String) : PreCheck()
        object NotPackage : PreCheck()
        object BadName : PreCheck()
        object WrongTitle : PreCheck()
        object WrongType : PreCheck()
    }

    /** A destructive action waiting for the user's yes. */
    sealed class Confirm {
        data class Remove(val entry: ContentEntry) : Confirm()
        data class DeleteForGood(val entry: ContentEntry) : Confirm()
        data class Purge(val entry: TrashedContent) : Confirm()
        object EmptyTrash : Confirm()
    }

    internal val appContext: Context = context.applicationContext
    internal val trash = ContentTrash(File(ContentPaths.contentRoot().parentFile, "trash/content"))
    internal val metadata = GameMetadataSource()

    private val _listState = MutableStateFlow<ListState>(ListState.Loading)
    val listState: StateFlow<ListState> = _listState.asStateFlow()
    private val _found = MutableStateFlow<List<FoundPackage>?>(null)
    val found: StateFlow<List<FoundPackage>?> = _found.asStateFlow()
    private val _folderCounts = MutableStateFlow<List<FolderCount>>(emptyList())
    val folderCounts: StateFlow<List<FolderCount>> = _folderCounts.asStateFlow()
    private val _freeBytes = MutableStateFlow<Long?>(null)
    val freeBytes: StateFlow<Long?> = _freeBytes.asStateFlow()
    private val _busy = MutableStateFlow<String?>(null)
    /** The running operation's message, null when idle. */
    val busy: StateFlow<String?> = _busy.asStateFlow()
    private val _confirm = MutableStateFlow<Confirm?>(null)
    val confirm: StateFlow<Confirm?> = _confirm.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    /** The outcome to show once; cleared by [messageShown]. */
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        refresh()
        rescan()
    }

    fun refresh() {
        viewModelScope.launch {
            _listState.value = withContext(Dispatchers.IO) { refreshListState() }
            _freeBytes.value = withContext(Dispatchers.IO) { runCatching { refreshFreeBytes() }.getOrNull() }
        }
    }

    /** Looks for installable packages again. */
    fun rescan() {
        _found.value = null
        viewModelScope.launch {
            val (found, counts) = withContext(Dispatchers.IO) { lookForPackages() }
            _found.value = found
            _folderCounts.value = counts
        }
    }

    fun addFolder(path: String) {
        ContentFolders.add(appContext, path)
        rescan()
    }

    fun removeFolder(path: String) {
        ContentFolders.remove(appContext, path)
        rescan()
    }

    fun requestRemove(entry: ContentEntry) { _confirm.value = Confirm.Remove(entry) }
    fun requestDeleteForGood(entry: ContentEntry) { _confirm.value = Confirm.DeleteForGood(entry) }
    fun requestPurge(t: TrashedContent) { _confirm.value = Confirm.Purge(t) }
    fun requestEmptyTrash() { _confirm.value = Confirm.EmptyTrash }
    fun dismissConfirm() { _confirm.value = null }
    fun messageShown() { _message.value = null }

    /** Runs the action [confirm] holds. */
    fun confirmed() {
        when (val c = _confirm.value ?: return) {
            is Confirm.Remove -> remove(c.entry)
            is Confirm.DeleteForGood -> deleteForGood(c.entry)
            is Confirm.Purge -> purge(c.entry)
            Confirm.EmptyTrash -> purge(null)
        }
        _confirm.value = null
    }

    /** Moves [entry] to the trash; when it does not fit, offers to delete it for good. */
    fun remove(entry: ContentEntry) = run(R.string.cm_trashing) {
        deleteContentResult(entry).fold(
            onSuccess = { appContext.getString(R.string.cm_trashed, entry.displayName) },
            onFailure = { e ->
                if (e is TrashFullException) {
                    _confirm.value = Confirm.DeleteForGood(entry)
                    appContext.getString(R.string.cm_trash_full)
                } else {
                    appContext.getString(R.string.cm_trash_failed, e.message.orEmpty())
                }
            },
        )
    }

    fun deleteForGood(entry: ContentEntry) = run(R.string.cm_deleting) {
        when (val status = deleteForGoodStatus(entry)) {
            0 -> appContext.getString(R.string.cm_deleted, entry.displayName)
            -1 -> appContext.getString(R.string.pf_no_emulator)
            else -> appContext.getString(R.string.cm_delete_failed_code, hex(status))
        }
    }

    fun restore(t: TrashedContent) = run(R.string.cm_restoring) {
        restoreResult(t).fold(
            onSuccess = { appContext.getString(R.string.cm_restored, t.displayName) },
            onFailure = { e ->
                if (e is FileAlreadyExistsException) appContext.getString(R.string.cm_restore_installed_again)
                else appContext.getString(R.string.cm_restore_failed, e.message.orEmpty())
            },
        )
    }

    private fun purge(t: TrashedContent?) = run(R.string.cm_deleting) {
        purgeResult(t).fold(
            onSuccess = { n -> if (t == null) appContext.resources.getQuantityString(R.plurals.cm_emptied, n, n) else appContext.getString(R.string.cm_deleted, t.displayName) },
            onFailure = { appContext.getString(R.string.cm_delete_failed, it.message.orEmpty()) },
        )
    }

    /** Installs a found package after checking it belongs here. */
    fun install(pkg: FoundPackage) = run(R.string.ci_installing) {
        when (val check = installPreCheck(pkg.path)) {
            is PreCheck.Ok -> when (val status = runInstallStatus(pkg.path)) {
                0 -> appContext.getString(R.string.cm_installed, check.displayName)
                -1 -> appContext.getString(R.string.pf_no_emulator)
                else -> appContext.getString(R.string.ci_failed_code, hex(status))
            }
            else -> preCheckText(check)
        }
    }

    /** Installs [entry] again from a found package of the same title, type and name. */
    fun reinstallPackage(entry: ContentEntry) {
        val source = _found.value.orEmpty().firstOrNull {
            it.titleId.equals(entry.titleId, ignoreCase = true) && it.contentType == entry.contentType && it.fileName == entry.pkgDir
        }
        if (source != null) install(source) else _message.value = appContext.getString(R.string.xd_cm_found_none_game)
    }

    /** Downloads, where browsers put packages. */
    internal fun inbox(): File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    internal fun folders(): List<String> = ContentFolders.read(appContext)

    internal fun titleOf(entry: ContentEntry): String = entry.titleId

    /** The package folder names the core listed, as entries; the header gives the shown name. */
    internal fun toEntries(raw: Array<String>, type: Int, titleId: String): List<ContentEntry> {
        val dir = ContentPaths.contentDir(titleId, type)
        return raw.map { name ->
            val file = File(dir, name)
            val header = if (file.isFile) metadata.readContentHeader(file.absolutePath) else null
            ContentEntry(
                displayName = header?.displayName?.ifBlank { null } ?: name,
                contentType = type,
                pkgDir = name,
                titleId = titleId,
                bytes = if (file.isFile) file.length() else file.walkTopDown().filter { it.isFile }.sumOf { it.length() },
                version = if (type == TYPE_UPDATE && file.isFile) ContentVersion.ofPackage(file) else null,
            )
        }.sortedWith(DisplayNameComparator())
    }

    /** Reads [srcPath]'s header: it must be a DLC or title update, of this title when one is set. */
    internal fun validate(srcPath: String): PreCheck {
        val header = metadata.readContentHeader(srcPath) ?: return PreCheck.NotPackage
        val tid = header.titleId ?: return PreCheck.BadName
        if (header.packageName.isBlank() || '/' in header.packageName) return PreCheck.BadName
        if (titleId != null && !tid.equals(titleId, ignoreCase = true)) return PreCheck.WrongTitle
        if (header.contentType != TYPE_DLC && header.contentType != TYPE_UPDATE) return PreCheck.WrongType
        return PreCheck.Ok(tid, header.contentType, header.displayName.ifBlank { File(srcPath).name })
    }

    private fun preCheckText(check: PreCheck): String = appContext.getString(
        when (check) {
            PreCheck.BadName -> R.string.cm_bad_name
            PreCheck.WrongTitle -> R.string.cm_wrong_title
            PreCheck.WrongType -> R.string.cm_wrong_type
            else -> R.string.ci_not_package
        },
    )

    /** Runs [work] with [busyText] shown, then reports its message and reads everything again. */
    private fun run(busyText: Int, work: suspend () -> String) {
        if (_busy.value != null) return
        _busy.value = appContext.getString(busyText)
        viewModelScope.launch {
            val text = withContext(Dispatchers.IO) { work() }
            _busy.value = null
            _message.value = text
            refresh()
            rescan()
        }
    }

    private fun hex(status: Int) = "0x%08X".format(status)

    companion object {
        const val TYPE_DLC = 2
        const val TYPE_UPDATE = 0xB0000
    }
}
