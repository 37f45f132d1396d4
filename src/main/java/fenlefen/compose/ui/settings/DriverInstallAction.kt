/*
 * Acts as the click handler for one driver card and holds every piece of state the card shares
 * with the settings screen. When the card already has an installed path, it checks the file and
 * selects it synchronously. Otherwise it marks the card as downloading, zeroes progress, and
 * launches downloadAndInstallDriver in the given scope. That function clears those markers when it
 * finishes.
 */
package fenlefen.compose.ui.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import fenlefen.compose.R
import fenlefen.compose.driver.DriverInfo
import fenlefen.compose.driver.DriverPackageInstaller
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsHost

/** The install/select action wired to one card's button: a driver already on disk is
 *  checked and selected, anything else is downloaded and installed first. */
@Suppress("LongParameterList")
internal class DriverInstallAction(
    private val activity: Activity?,
    private val installedPath: String?,
    private val thisColumn: ColumnScope,
    private val context: Context,
    private val driver: DriverInfo,
    private val scope: CoroutineScope,
    private val current: String,
    private val prefs: SharedPreferences,
    private val previousKey: String,
    private val selectedAtKey: String,
    private val host: SettingsHost,
    private val action: Setting.Action,
    private val previousDriver: MutableState<String>,
    private val selectedAt: MutableState<Long>,
    private val downloading: MutableState<String?>,
    private val progress: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // With no activity the click does nothing, not even a toast.
        activity ?: return
        val path = installedPath
        if (path != null) {
            // The file on disk must still be a valid arm64 library before it is selected.
            runCatching { DriverPackageInstaller.validateArm64Library(File(path)) }
                .onFailure {
                    Toast.makeText(context, context.getString(R.string.drv_damaged), Toast.LENGTH_LONG).show()
                    // This returns from invoke, so a damaged file is never selected and no
                    // download is started in its place.
                    return
                }
            selectDriver(current, prefs, previousKey, selectedAtKey, host, action,
                previousDriver, selectedAt, path)
            // Only the existing-file path shows this short toast; the download path reports
            // through its own toasts.
            Toast.makeText(context, context.getString(R.string.drv_selected), Toast.LENGTH_SHORT).show()
        } else {
            // Setting this before the launch lets the UI show this card's progress at once; the
            // value is the URL of the card being downloaded.
            downloading.value = driver.url
            // Zeroing here drops any value left over from an earlier download.
            progress.intValue = 0
            scope.launch {
                downloadAndInstallDriver(context, driver, progress, prefs, current, previousKey,
                    selectedAtKey, host, action, previousDriver, selectedAt, downloading)
            }
        }
    }
}
