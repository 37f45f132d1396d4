/*
 * The save manager of one title: whose saves are here (each owner a profile of this device, one
 * in the profile trash, or unknown), exporting chosen profiles' saves to a backup file, restoring
 * a backup after a review of what it holds and what it would replace, and publishing backups to
 * the sync folder. The running step and its outcome are one Operation at a time.
 */
package fenlefen.compose.ui.saves

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.saves.ProfileTrash
import fenlefen.compose.saves.SaveBackups
import fenlefen.compose.saves.SaveEntry
import fenlefen.compose.saves.SaveProfile
import fenlefen.compose.saves.TrashedProfile

class SaveManagerViewModel(context: Context, val titleId: String) : ViewModel() {

    /** Who a profile folder of saves belongs to. */
    sealed class Owner {
        data class Here(val gamertag: String) : Owner()
        data class Trashed(val profile: TrashedProfile) : Owner()
        object Unknown : Owner()
    }

    sealed class Operation {
        data class Busy(val message: String) : Operation()
        data class Done(val message: String) : Operation()
        data class Failed(val message: String) : Operation()
        /** A checked backup waiting for the user's go; [names] are its profiles as shown. */
        data class Review(val backup: SaveBackups.Backup, val names: List<String>) : Operation()
    }

    private val appContext = context.applicationContext
    private val profileTrash = ProfileTrash(File(ContentPaths.contentRoot().parentFile, "trash/profiles"))
    private val staging = File(appContext.cacheDir, "save-restore")

    private val _profiles = MutableStateFlow<List<SaveProfile>>(emptyList())
    val profiles: StateFlow<List<SaveProfile>> = _profiles.asStateFlow()
    private val _owners = MutableStateFlow<Map<String, Owner>>(emptyMap())
    val owners: StateFlow<Map<String, Owner>> = _owners.asStateFlow()
    private val _saves = MutableStateFlow<Map<String, List<SaveEntry>>>(emptyMap())
    val saves: StateFlow<Map<String, List<SaveEntry>>> = _saves.asStateFlow()
    private val _operation = MutableStateFlow<Operation?>(null)
    val operation: StateFlow<Operation?> = _operation.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val profiles = SaveBackups.profilesWithSaves(titleId)
                val trashed = profileTrash.list()
                _owners.value = profiles.associate { p ->
                    p.xuid to when {
                        ProfilePaths.profileDir(p.xuid).isDirectory -> Owner.Here(p.gamertag.orEmpty())
                        else -> trashed.firstOrNull { it.xuid.equals(p.xuid, true) }?.let { Owner.Trashed(it) } ?: Owner.Unknown
                    }
                }
                _saves.value = profiles.associate { it.xuid to SaveBackups.entries(it.xuid, titleId) }
                _profiles.value = profiles
            }
        }
    }

    /** Writes a backup of [xuids]' saves to [dest] (a document the user created). */
    fun export(xuids: List<String>, dest: Uri, includeProfile: Boolean) = work(R.string.sv_backing_up) {
        StorageAccess.acquire().use {
            checkNotNull(appContext.contentResolver.openOutputStream(dest)) { dest.toString() }.use { out ->
                SaveBackups.export(titleId, xuids, includeProfile, out)
            }
        }
        Operation.Done(appContext.getString(R.string.sv_backed_up))
    }

    /** Reads and checks the backup at [uri], then asks for review. */
    fun import_(uri: Uri) = work(R.string.sv_validating) {
        val backup = checkNotNull(appContext.contentResolver.openInputStream(uri)) { uri.toString() }.use {
            SaveBackups.read(it, titleId, staging)
        }
        Operation.Review(backup, backup.manifest.profiles.map { it.gamertag ?: it.xuid })
    }

    /** Restores the reviewed backup. */
    fun restore(overwriteProfiles: Boolean) {
        val review = _operation.value as? Operation.Review ?: return
        work(R.string.sv_restoring) {
            val n = StorageAccess.acquire().use { SaveBackups.restore(it, review.backup, overwriteProfiles) }
            review.backup.dir.deleteRecursively()
            Operation.Done(appContext.getString(R.string.sv_restored, n))
        }
    }

    fun setFolder(uri: Uri) {
        runCatching { BackupSync.setFolder(appContext, uri) }
            .onFailure { _operation.value = Operation.Failed(appContext.getString(R.string.sv_folder_permission)) }
    }

    /** Publishes a backup of every profile's saves of this title to the sync folder. */
    fun publish() = work(R.string.sv_publishing) {
        val xuids = _profiles.value.map { it.xuid }
        StorageAccess.acquire().use {
            BackupSync.publish(appContext, titleId) { out -> SaveBackups.export(titleId, xuids, false, out) }
        }
        Operation.Done(appContext.getString(R.string.sv_published))
    }

    fun dismiss() {
        if (!_busy.value) _operation.value = null
    }

    private fun work(busyText: Int, step: suspend () -> Operation) {
        if (_busy.value) return
        _busy.value = true
        _operation.value = Operation.Busy(appContext.getString(busyText))
        viewModelScope.launch {
            _operation.value = withContext(Dispatchers.IO) {
                try {
                    step()
                } catch (e: Exception) {
                    Operation.Failed(appContext.getString(R.string.sv_failed, e.message ?: e.javaClass.simpleName))
                }
            }
            _busy.value = false
            refresh()
        }
    }
}
