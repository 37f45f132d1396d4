/*
 * Installs one content package picked by the user or handed over by an intent, or the content on
 * a disc image: it reads the package header, asks before installing over the same package, lets
 * the core install it, and reports the outcome as ContentInstallState.
 */
package fenlefen.compose.ui.content

import android.content.Context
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
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.GameMetadataSource
import fenlefen.compose.data.GameFormat

class InstallContentViewModel(context: Context) : ViewModel() {
    private val appContext = context.applicationContext
    private val metadata = GameMetadataSource()

    private val _state = MutableStateFlow<ContentInstallState>(ContentInstallState.Idle)
    val state: StateFlow<ContentInstallState> = _state.asStateFlow()

    /** Installs [path], first asking when the same package is installed already. */
    fun install(path: String) {
        if (_state.value is ContentInstallState.Working) return
        _state.value = ContentInstallState.Working(appContext.getString(R.string.ci_installing))
        viewModelScope.launch {
            val header = withContext(Dispatchers.IO) { metadata.readContentHeader(path) }
            val titleId = header?.titleId
            // A disc image goes to the core whole: it installs the content on the disc.
            if (header == null && GameFormat.of(File(path)).let { it == GameFormat.ISO || it == GameFormat.ZAR }) {
                return@launch run(path, File(path).name)
            }
            if (header == null || titleId == null) {
                _state.value = ContentInstallState.Failed(appContext.getString(R.string.ci_not_package))
                return@launch
            }
            val name = header.displayName.ifBlank { File(path).name }
            val target = File(ContentPaths.contentDir(titleId, header.contentType), File(path).name)
            if (withContext(Dispatchers.IO) { target.exists() }) {
                _state.value = ContentInstallState.ConfirmOverwrite(path, name)
            } else {
                run(path, name)
            }
        }
    }

    /** Installs the package the overwrite question was about. */
    fun confirmOverwrite() {
        val ask = _state.value as? ContentInstallState.ConfirmOverwrite ?: return
        viewModelScope.launch { run(ask.path, ask.name) }
    }

    fun dismiss() {
        if (_state.value !is ContentInstallState.Working) _state.value = ContentInstallState.Idle
    }

    private suspend fun run(path: String, name: String) {
        _state.value = ContentInstallState.Working(appContext.getString(R.string.ci_installing))
        val status = withContext(Dispatchers.IO) {
            EmulatorRuntime.ensureLoaded()
            runInstallStatus(path)
        }
        _state.value = when (status) {
            0 -> ContentInstallState.Done(appContext.getString(R.string.cm_installed, name))
            -1 -> ContentInstallState.Failed(appContext.getString(R.string.pf_no_emulator))
            STATUS_DISK_FULL -> ContentInstallState.Failed(appContext.getString(R.string.ci_disk_full))
            else -> ContentInstallState.Failed(appContext.getString(R.string.ci_failed_code, "0x%08X".format(status)))
        }
    }

    private companion object {
        /** NTSTATUS STATUS_DISK_FULL. */
        const val STATUS_DISK_FULL = 0xC000007F.toInt()
    }
}
