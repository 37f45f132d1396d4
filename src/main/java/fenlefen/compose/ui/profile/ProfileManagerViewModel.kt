/*
 * The profile manager's state: the profiles found under the content root with the four player
 * slots, the profile trash, each profile's saves summary, and the outcome of the last operation.
 * Profiles are created by the emulator core; their account file (gamertag, language, country) and
 * gamer picture are read and written here. The player slots are kept in the SharedPreferences file
 * "profile_slots" (key "slots", four lines, "" for an empty slot); slot 0 is the active profile.
 */
package fenlefen.compose.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.nio.file.FileAlreadyExistsException
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.Gamertag
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.data.ProfileSlots
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.saves.ProfileTrash
import fenlefen.compose.saves.TrashedProfile

class ProfileManagerViewModel(context: Context) : ViewModel() {

    data class ProfileEntry(
        val xuid: String,
        val gamertag: String,
        val isActive: Boolean,
        val hasAvatar: Boolean,
        val language: Int,
        val country: Int,
    )

    sealed class ListState {
        object Loading : ListState()
        data class Error(val message: String) : ListState()
        /** [slots] holds four xuids, index 0 = player 1, "" for an empty slot. */
        data class Loaded(val profiles: List<ProfileEntry>, val slots: List<String>) : ListState()
    }

    sealed class OpState {
        object Idle : OpState()
        data class Busy(val message: String) : OpState()
        data class Done(val message: String) : OpState()
        data class Failed(val message: String) : OpState()
        data class ConfirmDelete(val entry: ProfileEntry, val summary: ProfileContentSummary) : OpState()
    }

    internal val appContext: Context = context.applicationContext
    internal val profileTrash = ProfileTrash(File(ContentPaths.contentRoot().parentFile, "trash/profiles"))

    private val _listState = MutableStateFlow<ListState>(ListState.Loading)
    val listState: StateFlow<ListState> = _listState.asStateFlow()
    internal val _opState = MutableStateFlow<OpState>(OpState.Idle)
    val opState: StateFlow<OpState> = _opState.asStateFlow()
    private val _trash = MutableStateFlow<List<TrashedProfile>>(emptyList())
    val trash: StateFlow<List<TrashedProfile>> = _trash.asStateFlow()
    private val _summaries = MutableStateFlow<Map<String, ProfileContentSummary>>(emptyMap())
    val summaries: StateFlow<Map<String, ProfileContentSummary>> = _summaries.asStateFlow()

    private val prefs = appContext.getSharedPreferences("profile_slots", Context.MODE_PRIVATE)

    init {
        refresh()
    }

    /** Reads the profiles, the slots, the trash and the summaries again. */
    fun refresh() {
        viewModelScope.launch {
            try {
                val (profiles, slots, trash) = withContext(Dispatchers.IO) {
                    val slots = readSlots()
                    val profiles = ProfilePaths.profilesRoot().listFiles { f -> f.isDirectory }.orEmpty()
                        .map { readEntry(it, slots[0]) }
                        .sortedWith(ProfileEntryGamertagComparator())
                    Triple(profiles, slots, profileTrash.list())
                }
                _listState.value = ListState.Loaded(profiles, slots)
                _trash.value = trash
                _summaries.value = withContext(Dispatchers.IO) {
                    profiles.associate { it.xuid to ProfileContentSummary.scan(it.xuid) }
                }
            } catch (e: Exception) {
                _listState.value = ListState.Error(reason(appContext.getString(R.string.pf_read_failed), e))
            }
        }
    }

    /** Creates a profile; it becomes active when no profile is active yet. */
    fun create(gamertag: String, language: Int, country: Int, avatar: Uri?) {
        viewModelScope.launch {
            val activate = withContext(Dispatchers.IO) { activeXuid() == null }
            createProfile(gamertag, avatar, language, country, activate)
        }
    }

    /** Changes the gamertag, language and country of [xuid], and its picture when [avatar] is set. */
    fun rename(xuid: String, gamertag: String, language: Int, country: Int, avatar: Uri?) {
        if (!Gamertag.isValid(gamertag)) {
            _opState.value = OpState.Failed(appContext.getString(R.string.pf_bad_gamertag))
            return
        }
        viewModelScope.launch {
            _opState.value = OpState.Busy(appContext.getString(R.string.xd_pf_busy))
            _opState.value = withContext(Dispatchers.IO) {
                try {
                    val tile = avatar?.let { decodeAvatar(it) }
                    StorageAccess.acquire().use {
                        val account = accountFile(xuid)
                        val p = readAccount(account)
                        p.setProperty("gamertag", gamertag)
                        p.setProperty("language", language.toString())
                        p.setProperty("country", country.toString())
                        account.outputStream().use { out -> p.store(out, null) }
                        val avatarError = tile?.let { runCatching { writeAvatar(xuid, it) }.exceptionOrNull() }
                        if (avatarError != null) {
                            OpState.Done(appContext.getString(R.string.pf_saved_no_avatar, gamertag, avatarError.message))
                        } else {
                            OpState.Done(appContext.getString(R.string.pf_saved, gamertag))
                        }
                    }
                } catch (e: Exception) {
                    OpState.Failed(reason(appContext.getString(R.string.pf_save_failed), e))
                }
            }
            refresh()
        }
    }

    /** Makes [xuid] player 1. */
    fun setActive(xuid: String) {
        viewModelScope.launch {
            _opState.value = withContext(Dispatchers.IO) {
                runCatching { writeActiveXuid(xuid.uppercase()) }.fold(
                    onSuccess = { OpState.Done(appContext.getString(R.string.pf_active_set)) },
                    onFailure = { OpState.Failed(reason(appContext.getString(R.string.pf_active_failed), it)) },
                )
            }
            refresh()
        }
    }

    /** Puts [xuid] into console slot [slot] (1..3), or empties it for null. */
    fun setPlayer(slot: Int, xuid: String?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val slots = readSlots()
                writeSlots(if (xuid == null) slots.toMutableList().also { it[slot] = "" } else ProfileSlots.assign(slots, slot, xuid.uppercase()).map { it.orEmpty() })
            }
            _opState.value = OpState.Done(
                if (xuid == null) appContext.getString(R.string.pf_player_cleared, slot + 1)
                else appContext.getString(R.string.pf_player_set, slot + 1),
            )
            refresh()
        }
    }

    /** Works out what deleting [entry] would take with it, then asks for confirmation. */
    fun requestDelete(entry: ProfileEntry) {
        viewModelScope.launch {
            val summary = _summaries.value[entry.xuid] ?: withContext(Dispatchers.IO) { ProfileContentSummary.scan(entry.xuid) }
            _opState.value = OpState.ConfirmDelete(entry, summary)
        }
    }

    /** Moves [xuid] to the trash. */
    fun delete(xuid: String) {
        viewModelScope.launch {
            _opState.value = OpState.Busy(appContext.getString(R.string.pf_trashing))
            _opState.value = withContext(Dispatchers.IO) { deleteProfileOp(xuid) }
            refresh()
        }
    }

    /** Puts trash entry [id] back. */
    fun restore(id: String) {
        viewModelScope.launch {
            _opState.value = OpState.Busy(appContext.getString(R.string.pf_restoring))
            _opState.value = withContext(Dispatchers.IO) {
                try {
                    StorageAccess.acquire().use { lease -> profileTrash.restore(lease, id) }
                    OpState.Done(appContext.getString(R.string.pf_restored))
                } catch (e: FileAlreadyExistsException) {
                    OpState.Failed(appContext.getString(R.string.pf_restore_exists_again))
                } catch (e: Exception) {
                    OpState.Failed(reason(appContext.getString(R.string.pf_restore_failed), e))
                }
            }
            refresh()
        }
    }

    /** Deletes trash entry [id] for good. */
    fun purge(id: String) {
        viewModelScope.launch {
            _opState.value = OpState.Busy(appContext.getString(R.string.pf_purging))
            _opState.value = withContext(Dispatchers.IO) { purgeProfileOp(id) }
            refresh()
        }
    }

    fun dismiss() {
        _opState.value = OpState.Idle
    }

    /** Reads a picked image and makes the 64×64 gamer picture of it (centre square). */
    internal suspend fun decodeAvatar(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
        val resolver = appContext.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error(appContext.getString(R.string.pf_image_unreadable))
        if (bounds.outWidth.toLong() * bounds.outHeight > MAX_PIXELS) error(appContext.getString(R.string.pf_image_too_large))
        var sample = 1
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= TILE) sample *= 2
        val full = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: error(appContext.getString(R.string.pf_image_unreadable))
        val side = minOf(full.width, full.height)
        val square = Bitmap.createBitmap(full, (full.width - side) / 2, (full.height - side) / 2, side, side)
        Bitmap.createScaledBitmap(square, TILE, TILE, true)
    }

    /** Writes [tile] as [xuidHex]'s gamer picture. */
    internal fun writeAvatar(xuidHex: String, tile: Bitmap) {
        val file = ProfilePaths.tile64Path(xuidHex)
        file.parentFile?.mkdirs()
        file.outputStream().use { check(tile.compress(Bitmap.CompressFormat.PNG, 100, it)) { "PNG" } }
    }

    /** Makes [xuid] player 1; "" clears it. */
    internal fun writeActiveXuid(xuid: String) {
        val slots = readSlots()
        writeSlots(if (xuid.isEmpty()) slots.toMutableList().also { it[0] = "" } else ProfileSlots.assign(slots, 0, xuid).map { it.orEmpty() })
    }

    internal fun activeXuid(): String? = readSlots()[0].ifEmpty { null }

    /** "[prefix]: why", or the storage-busy text when another holder has the storage. */
    internal fun reason(prefix: String, e: Throwable): String =
        if (StorageAccess.isBusy) appContext.getString(R.string.pf_reason_busy, prefix)
        else appContext.getString(R.string.pf_reason, prefix, e.message ?: e.javaClass.simpleName)

    private fun readSlots(): List<String> {
        val lines = prefs.getString("slots", null)?.split('\n').orEmpty()
        return List(ProfileSlots.COUNT) { lines.getOrNull(it).orEmpty() }
    }

    private fun writeSlots(slots: List<String>) {
        prefs.edit().putString("slots", slots.joinToString("\n")).commit()
    }

    private fun accountFile(xuid: String) = File(ProfilePaths.profileDir(xuid), ACCOUNT)

    private fun readAccount(file: File) = Properties().apply { if (file.isFile) file.inputStream().use { load(it) } }

    private fun readEntry(dir: File, active: String): ProfileEntry {
        val p = readAccount(File(dir, ACCOUNT))
        return ProfileEntry(
            xuid = dir.name,
            gamertag = p.getProperty("gamertag").orEmpty(),
            isActive = dir.name.equals(active, ignoreCase = true),
            hasAvatar = File(dir, ProfilePaths.tile64Path(dir.name).name).isFile,
            language = p.getProperty("language")?.toIntOrNull() ?: 1,
            country = p.getProperty("country")?.toIntOrNull() ?: 103,
        )
    }

    private companion object {
        /** The account file of a profile folder. */
        const val ACCOUNT = "account.properties"
        /** Side of the gamer picture in pixels. */
        const val TILE = 64
        /** Larger images are refused rather than decoded. */
        const val MAX_PIXELS = 64L * 1024 * 1024
    }
}
