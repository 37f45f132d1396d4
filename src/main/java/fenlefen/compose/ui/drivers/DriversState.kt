/*
 * The drivers screen's state: the installed packages, the drivers the sources list, the download
 * in progress, and the global driver choice with the one before it. A choice is written to the
 * global setting "Vulkan|vulkan_lib_path" ("" = the system driver) through the settings model;
 * the previous value and the time of the choice are kept in the "drivers" preferences. A custom
 * driver is first loaded by DriverProbeActivity in its own process, and selected only when that
 * probe passes.
 */
package fenlefen.compose.ui.drivers

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fenlefen.compose.Application
import fenlefen.compose.R
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.driver.DriverInfo
import fenlefen.compose.driver.DriverPackageIO
import fenlefen.compose.driver.DriverProbeActivity.ProbeOutcome
import fenlefen.compose.driver.DriverRepository
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.driver.InstalledDrivers
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.settings.DRIVER_KEY

@Stable
class DriversState(
    private val context: Context,
    private val model: SettingsViewModel,
    private val scope: CoroutineScope,
    private val message: (String) -> Unit,
) {
    private val prefs = DriverRepository.prefs(context)

    /** Null while loading. */
    var installed by mutableStateOf<List<InstalledDriverPackage>?>(null)
        private set
    var sources by mutableStateOf(DriverRepository.sources(context))
        private set
    /** The GPU the core reports, null when unknown. */
    val gpu: String? get() = EmulatorRuntime.gpuDeviceName
    /** Null until the sources were read. */
    var available by mutableStateOf<List<DriverInfo>?>(null)
        private set
    var failures by mutableStateOf<List<Pair<String, String>>>(emptyList())
        private set
    /** The url being downloaded. */
    var downloading by mutableStateOf<String?>(null)
        private set
    var progress by mutableIntStateOf(0)
        private set
    var selectedAt by mutableStateOf(prefs.getLong(SELECTED_AT, 0L).takeIf { it > 0L })
        private set
    var previous by mutableStateOf(prefs.getString(PREVIOUS, null))
        private set

    /** Launches the probe for a library path; set by the screen once its launcher exists. */
    internal var launchProbe: ((String) -> Unit)? = null
    private var probing: Pair<String, String>? = null

    /** The installed library of [info], when its digest still matches the pinned one. */
    fun installedPath(info: DriverInfo): String? {
        val path = prefs.getString("installed_${info.url}", null)?.takeIf { File(it).isFile } ?: return null
        return path.takeIf { prefs.getString("digest_${info.url}", "") == info.sha256.lowercase() || info.sha256.isBlank() }
    }

    fun refresh() {
        scope.launch {
            installed = withContext(Dispatchers.IO) {
                runCatching { InstalledDrivers.list(Application.get_custom_driver_dir()) }.getOrDefault(emptyList())
            }
        }
    }

    /** Reads the sources again. */
    fun look() {
        available = null
        scope.launch {
            val listing = DriverRepository.list(context, sources)
            available = listing.drivers
            failures = listing.failures
        }
    }

    /** Uses [info] when it is installed; otherwise downloads, installs and then selects it. */
    fun download(info: DriverInfo, current: String?) {
        installedPath(info)?.let { probeAndSelect(it, current.orEmpty()); return }
        if (downloading != null) return
        downloading = info.url
        progress = 0
        scope.launch {
            val path = try {
                DriverRepository.fetchAndInstall(context, info) { p -> scope.launch { progress = p } }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(context.getString(R.string.drv_install_failed, e.message))
                null
            } finally {
                downloading = null
            }
            refresh()
            if (path != null) {
                message(context.getString(if (info.sha256.isNotBlank()) R.string.drv_installed_verified else R.string.drv_installed_unverified))
                probeAndSelect(path, current.orEmpty())
            }
        }
    }

    /** Writes [path] as the global driver, remembering [current] as the previous one. */
    fun select(path: String, current: String) {
        val setting = SettingsSchema.byKey[DRIVER_KEY] ?: return
        model.set(setting, path)
        model.flush()
        val now = System.currentTimeMillis()
        prefs.edit().putString(PREVIOUS, current).putLong(SELECTED_AT, now).apply()
        previous = current
        selectedAt = now
        message(context.getString(R.string.drv_selected))
    }

    /** Loads [path] in the probe first; selects it when the probe passes. */
    fun probeAndSelect(path: String, current: String) {
        val launch = launchProbe ?: return select(path, current)
        probing = path to current
        launch(path)
    }

    internal fun onProbeResult(outcome: ProbeOutcome) {
        val (path, current) = probing ?: return
        probing = null
        when (outcome) {
            is ProbeOutcome.Passed -> {
                message(context.getString(R.string.drv_probe_passed, outcome.deviceName))
                select(path, current)
            }
            is ProbeOutcome.Failed -> message(context.getString(R.string.drv_probe_failed, outcome.reason))
        }
    }

    /** Deletes an installed package's folder. */
    fun remove(pkg: InstalledDriverPackage) {
        scope.launch {
            val ok = withContext(Dispatchers.IO) { pkg.library.parentFile?.deleteRecursively() == true }
            message(context.getString(if (ok) R.string.xd_drv_removed else R.string.xd_drv_remove_failed))
            refresh()
        }
    }

    /** Installs a driver zip the user picked. */
    fun import(uri: Uri) {
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { DriverPackageIO.import(context, uri) } }
                .onSuccess { message(context.getString(R.string.drv_imported)) }
                .onFailure { message(context.getString(R.string.drv_import_failed, it.message)) }
            refresh()
        }
    }

    fun changeSources(list: List<String>) {
        DriverRepository.setSources(context, list)
        sources = list
        look()
    }

    private companion object {
        const val PREVIOUS = "previous_driver"
        const val SELECTED_AT = "driver_selected_at"
    }
}
