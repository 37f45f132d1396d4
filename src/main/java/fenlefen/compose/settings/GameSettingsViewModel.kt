/*
 * Edits one title's overrides, the <TITLEID>.config.toml in ConfigStore.perGameConfigDir. The file
 * holds only the title's own values; every other option is inherited: the global value, else the
 * default. Edits are staged and written by flush() (on pause, on leaving the page). Recommended
 * profiles come from the compatibility catalog; applying one is previewed first and can be undone
 * with "restore previous".
 */
package fenlefen.compose.settings

import androidx.lifecycle.viewModelScope
import fenlefen.compose.community.CommunityConfig
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.SettingsPreset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameSettingsViewModel(
    val titleId: String,
    private val store: ConfigStore,
    /** Whether this device can load a custom Vulkan driver (driver.CustomDrivers.supported). */
    val isCustomDriverSupported: Boolean = false,
    private val catalog: CompatCatalogStore? = null,
    private val io: CoroutineDispatcher = Dispatchers.IO,
    /** The community server client (CommunityConfigs.fromSettings); null when the feature is off. */
    private val community: CommunityConfigs? = null,
) : StagedConfigViewModel({ store.openGameConfig(titleId) }) {
    /** The recommended profiles for this title, and the one applied (by name) if any. */
    data class ProfilesState(
        val recommended: List<LoadedProfile> = emptyList(),
        val applied: String? = null,
        /** The overrides from before the applied profile, for "restore previous". */
        val previous: Map<String, String>? = null,
    ) {
        fun isEmpty(): Boolean = recommended.isEmpty() && applied == null
    }

    /**
     * What applying [profile] would do. [changes]: key to (current, new) for the values that
     * differ; [same]: how many already match; [skipped]: keys this app does not know. A restore
     * preview has [restore] set and targets the saved previous overrides.
     */
    data class ProfilePreview(
        val profile: LoadedProfile,
        val changes: Map<String, Pair<String, String>>,
        val same: Int,
        val skipped: List<String>,
        val restore: Boolean = false,
    )

    sealed interface ProfileMessage {
        data class Applied(val name: String, val count: Int) : ProfileMessage
        data object Restored : ProfileMessage
        /** A profile is applied: restore the previous values before applying another. */
        data object RestoreFirst : ProfileMessage
        /** Nothing in the profile differs from the current values. */
        data object Stale : ProfileMessage
    }

    /** The community configs of this title; [server] is the address the share dialog names. */
    data class CommunityState(
        val server: String,
        val busy: Boolean = false,
        /** When the list was fetched; null before the first search. */
        val fetchedAt: Long? = null,
        val entries: List<CommunityConfig> = emptyList(),
        val error: CommunityConfigs.Failure? = null,
        val message: CommunityMessage? = null,
        /** This phone, which each config's device is matched against. */
        val device: CommunityConfig.Device = CommunityConfig.Device(),
    )

    enum class CommunityMessage { SHARED, DELETED }

    private var global: Map<String, String> = emptyMap()

    private val _overrides = MutableStateFlow<Map<String, String>>(emptyMap())
    /** The title's own values (key to raw), staged edits included. */
    val overrides: StateFlow<Map<String, String>> = _overrides.asStateFlow()

    private val _inheritedRevision = MutableStateFlow(0)
    /** Grows each time the inherited (global) values are read again. */
    val inheritedRevision: StateFlow<Int> = _inheritedRevision.asStateFlow()

    private val _profilesState = MutableStateFlow(ProfilesState())
    val profilesState: StateFlow<ProfilesState> = _profilesState.asStateFlow()

    private val _profilePreview = MutableStateFlow<ProfilePreview?>(null)
    val profilePreview: StateFlow<ProfilePreview?> = _profilePreview.asStateFlow()

    private val _profileMessage = MutableStateFlow<ProfileMessage?>(null)
    val profileMessage: StateFlow<ProfileMessage?> = _profileMessage.asStateFlow()

    private val _communityState = MutableStateFlow(community?.let { CommunityState(it.server, device = it.device) })
    /** Null when the community feature is switched off. */
    val communityState: StateFlow<CommunityState?> = _communityState.asStateFlow()

    private val _shareStart = MutableStateFlow<CommunityConfigs.Draft?>(null)
    /** The draft being shared, set by [prepareShare]; null while no share dialog is open. */
    val shareStart: StateFlow<CommunityConfigs.Draft?> = _shareStart.asStateFlow()

    init {
        community?.let { c ->
            viewModelScope.launch(io) {
                val listing = c.cached(titleId) ?: return@launch
                _communityState.update { it?.copy(fetchedAt = listing.fetchedAt, entries = listing.entries) }
            }
        }
        load(ownToo = true)
        loadProfiles()
    }

    /** Reads the title's recommended profiles from the catalog; again once the library's refresh of it lands. */
    fun loadProfiles() {
        catalog?.let { c ->
            viewModelScope.launch(io) {
                val profiles = runCatching { c.title(titleId)?.profiles }.getOrNull().orEmpty()
                _profilesState.update { it.copy(recommended = profiles) }
            }
        }
    }

    /** The value the title gets when it does not override [s]: the global value, else the default. */
    fun inheritedRaw(s: Setting): String? = synchronized(lock) { global[s.key] } ?: s.defaultRaw

    /** Drops every override; returns the values removed, for [restore]. */
    fun resetAll(): Map<String, String> {
        val before = overrides.value
        synchronized(lock) { for (key in before.keys) staged[key] = null }
        publish()
        return before
    }

    /** Makes the title's overrides exactly [before] again. */
    fun restore(before: Map<String, String>) {
        synchronized(lock) {
            for (key in _overrides.value.keys - before.keys) staged[key] = null
            for ((key, raw) in before) staged[key] = raw
        }
        publish()
    }

    /** Sets the preset's values that differ from what [editing] shows; returns the overrides from before. */
    fun applyPreset(preset: SettingsPreset, editing: SettingsEditing): Map<String, String> {
        val before = overrides.value
        for ((key, raw) in preset.values) {
            val s = SettingsSchema.byKey[key] ?: continue
            if (editing.raw(s) != raw) set(s, raw)
        }
        return before
    }

    /** Reads the title's file and the global values again. */
    fun onResume() = load(ownToo = true)

    /** Reads the global values again (after global edits were flushed). */
    fun reloadInherited() = load(ownToo = false)

    // ── profiles ─────────────────────────────────────────────────────

    /** Removes [profile] from the list offered for this title. */
    fun deleteProfile(profile: LoadedProfile) {
        _profilesState.update { st -> st.copy(recommended = st.recommended - profile) }
    }

    fun previewProfile(profile: LoadedProfile) {
        if (_profilesState.value.applied != null) {
            _profileMessage.value = ProfileMessage.RestoreFirst
            return
        }
        _profilePreview.value = preview(profile)
    }

    /** Previews going back to the overrides from before the applied profile. */
    fun previewRestore() {
        val state = _profilesState.value
        val previous = state.previous ?: return
        val current = overrides.value
        val keys = current.keys + previous.keys
        // A key the game did not set shows the value it falls back to, as in preview().
        val fallback = { key: String -> SettingsSchema.byKey[key]?.let { inheritedRaw(it) } ?: "" }
        val changes = keys.filter { current[it] != previous[it] }
            .associateWith { (current[it] ?: fallback(it)) to (previous[it] ?: fallback(it)) }
        _profilePreview.value = ProfilePreview(
            LoadedProfile(state.applied ?: "", previous),
            changes,
            keys.size - changes.size,
            emptyList(),
            restore = true,
        )
    }

    fun confirmPreview() {
        val p = _profilePreview.value ?: return
        _profilePreview.value = null
        if (p.restore) {
            restore(p.profile.values)
            _profilesState.update { it.copy(applied = null, previous = null) }
            _profileMessage.value = ProfileMessage.Restored
        } else {
            apply(p)
        }
    }

    fun dismissPreview() {
        _profilePreview.value = null
    }

    fun clearProfileMessage() {
        _profileMessage.value = null
    }

    private fun preview(profile: LoadedProfile): ProfilePreview {
        val known = profile.values.filterKeys { it in SettingsSchema.byKey }
        val changes = known.mapNotNull { (key, raw) ->
            val now = overrides.value[key] ?: inheritedRaw(SettingsSchema.byKey.getValue(key)) ?: ""
            if (now == raw) null else key to (now to raw)
        }.toMap()
        return ProfilePreview(profile, changes, known.size - changes.size, profile.values.keys.filterNot { it in known })
    }

    private fun apply(p: ProfilePreview) {
        if (p.changes.isEmpty()) {
            _profileMessage.value = ProfileMessage.Stale
            return
        }
        val before = overrides.value
        for ((key, change) in p.changes) set(SettingsSchema.byKey.getValue(key), change.second)
        _profilesState.update { it.copy(applied = p.profile.name, previous = before) }
        _profileMessage.value = ProfileMessage.Applied(p.profile.name, p.changes.size)
    }

    // ── community ────────────────────────────────────────────────────

    fun searchCommunity() = communityCall { c ->
        val listing = c.search(titleId)
        _communityState.update { it?.copy(fetchedAt = listing.fetchedAt, entries = listing.entries) }
    }

    /** Votes -1, 0 or 1 on [configId]. */
    fun voteCommunity(configId: String, vote: Int) = communityCall { c ->
        val voted = c.vote(configId, vote)
        _communityState.update { st -> st?.copy(entries = st.entries.map { if (it.id == configId) voted else it }) }
    }

    /** Deletes this install's shared config [configId]. */
    fun deleteShared(configId: String) = communityCall { c ->
        c.delete(configId)
        _communityState.update { st ->
            st?.copy(entries = st.entries.filterNot { it.id == configId }, message = CommunityMessage.DELETED)
        }
    }

    /** Opens sharing with a draft of the title's own overrides. */
    fun prepareShare() {
        if (community == null) return
        _shareStart.value = CommunityConfigs.draft(titleId, overrides.value)
    }

    /** Closes sharing without sending. */
    fun cancelShare() {
        _shareStart.value = null
    }

    /** Sends the open draft as [name] with [note] and the [result] reached. */
    fun share(name: String, note: String, result: CompatStatus) {
        val draft = _shareStart.value ?: return
        communityCall { c ->
            val shared = c.share(draft, name, note, result)
            _shareStart.value = null
            _communityState.update { st ->
                st?.copy(entries = listOf(shared) + st.entries, message = CommunityMessage.SHARED)
            }
        }
    }

    /** Runs [block] off the main thread while the state shows busy; one request at a time. */
    private fun communityCall(block: (CommunityConfigs) -> Unit) {
        val c = community ?: return
        var started = false
        _communityState.update { st ->
            started = st != null && !st.busy
            if (started) st?.copy(busy = true, error = null, message = null) else st
        }
        if (!started) return
        viewModelScope.launch(io) {
            try {
                block(c)
            } catch (e: CommunityConfigs.Failure) {
                _communityState.update { it?.copy(error = e) }
            } finally {
                _communityState.update { it?.copy(busy = false) }
            }
        }
    }

    // ── files ────────────────────────────────────────────────────────

    private fun load(ownToo: Boolean) {
        viewModelScope.launch(io) {
            try {
                val g = read(store.openGlobalConfig())
                val o = if (ownToo) read(store.openGameConfig(titleId)) else null
                synchronized(lock) {
                    global = g
                    if (o != null) saved = o
                }
            } catch (e: Exception) {
                _error.value = e.message ?: e.javaClass.simpleName
            }
            publish()
            _inheritedRevision.update { it + 1 }
            _ready.value = true
        }
    }

    private fun read(h: ConfigStore.Handle): Map<String, String> =
        try {
            SettingsSchema.allSettings
                .mapNotNull { s -> h.getString(s.section, s.name)?.let { s.key to it } }
                .toMap()
        } finally {
            h.closeDiscard()
        }

    override fun publish() {
        _overrides.value = synchronized(lock) {
            saved.toMutableMap().apply {
                for ((key, raw) in staged) if (raw == null) remove(key) else put(key, raw)
            }
        }
    }
}
