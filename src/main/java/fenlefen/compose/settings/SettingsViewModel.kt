/*
 * Edits the global config. Values load from the global TOML off the main thread; edits are staged
 * in memory and written by flush(), which the screens call on pause and when they leave.
 * onResume() reloads the file (the in-game menu or a data import may have changed it) and keeps the
 * staged edits on top.
 */
package fenlefen.compose.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The value an option has in the global scope and where it comes from. */
data class SettingValue(val raw: String, val source: Source) {
    enum class Source { DEFAULT, SAVED, STAGED }

    /** Whether the global file sets the option (or will, once flushed). */
    val isSet: Boolean get() = source != Source.DEFAULT
}

/** Edits staged over the values a config file holds ([saved]); [flush] writes them to the file [open] gives. */
abstract class StagedConfigViewModel(private val open: () -> ConfigStore.Handle) : ViewModel() {
    protected val lock = Any()
    protected var saved: Map<String, String> = emptyMap()
    /** Key to raw value, or to null for "remove from the file". */
    protected val staged = LinkedHashMap<String, String?>()

    protected val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    /** The message of the last failed read or write, until cleared. */
    protected val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun set(s: Setting, raw: String) {
        synchronized(lock) { staged[s.key] = raw }
        publish()
    }

    fun reset(s: Setting) {
        synchronized(lock) { staged[s.key] = null }
        publish()
    }

    /** Writes the staged edits to the file. */
    fun flush() {
        val edits = synchronized(lock) { LinkedHashMap(staged) }
        if (edits.isEmpty()) return
        try {
            val h = open()
            for ((key, raw) in edits) {
                val s = SettingsSchema.byKey[key] ?: continue
                if (raw == null) h.remove(s.section, s.name) else h.setString(s.section, s.name, raw)
            }
            h.close()
            synchronized(lock) {
                saved = saved.toMutableMap().apply {
                    for ((key, raw) in edits) if (raw == null) remove(key) else put(key, raw)
                }
                // Only the edits written here are dropped; one made meanwhile stays staged.
                for ((key, raw) in edits) if (staged[key] == raw && staged.containsKey(key)) staged.remove(key)
            }
        } catch (e: Exception) {
            _error.value = e.message ?: e.javaClass.simpleName
        }
        publish()
    }

    fun clearError() {
        _error.value = null
    }

    protected abstract fun publish()
}

class SettingsViewModel(
    private val store: ConfigStore,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : StagedConfigViewModel(store::openGlobalConfig) {
    private val _values = MutableStateFlow<Map<String, SettingValue>>(emptyMap())
    val values: StateFlow<Map<String, SettingValue>> = _values.asStateFlow()

    init {
        reload()
    }

    fun onResume() = reload()

    /** The titles with their own settings and each one's values (reads the per-game folder). */
    fun gameOverrides(): Map<String, Map<String, String>> = GameOverridesIndex(store).read()

    private fun reload() {
        viewModelScope.launch(io) {
            try {
                val h = store.openGlobalConfig()
                val read = try {
                    SettingsSchema.allSettings
                        .mapNotNull { s -> h.getString(s.section, s.name)?.let { s.key to it } }
                        .toMap()
                } finally {
                    h.closeDiscard()
                }
                synchronized(lock) { saved = read }
            } catch (e: Exception) {
                _error.value = e.message ?: e.javaClass.simpleName
            }
            publish()
            _ready.value = true
        }
    }

    override fun publish() {
        _values.value = synchronized(lock) {
            SettingsSchema.allSettings.associate { s ->
                val value = when {
                    staged.containsKey(s.key) ->
                        staged[s.key]?.let { SettingValue(it, SettingValue.Source.STAGED) }
                            ?: SettingValue(s.defaultRaw, SettingValue.Source.DEFAULT)
                    s.key in saved -> SettingValue(saved.getValue(s.key), SettingValue.Source.SAVED)
                    else -> SettingValue(s.defaultRaw, SettingValue.Source.DEFAULT)
                }
                s.key to value
            }
        }
    }
}
