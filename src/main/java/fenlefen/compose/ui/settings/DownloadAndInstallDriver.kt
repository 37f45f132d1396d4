/*
 * Runs the download, install and select steps for one driver card inside a coroutine. The download
 * reports its percentage into the shared int state. The install checks against the card's hash
 * when one is given. The result is recorded in preferences and selected. A failure at either stage
 * ends in a long toast that carries the exception message instead of being thrown. After the
 * stages complete, the downloading marker and progress are reset.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import fenlefen.compose.R
import fenlefen.compose.driver.DriverInfo
import fenlefen.compose.driver.DriverPackageIO
import fenlefen.compose.driver.DriverRepository
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsHost

/** Downloads then installs a card's driver, then selects the result.
 *  `progress` reports the download. */
@Suppress("LongParameterList")
internal suspend fun downloadAndInstallDriver(
    context: Context,
    driver: DriverInfo,
    progress: MutableIntState,
    prefs: SharedPreferences,
    current: String,
    previousKey: String,
    selectedAtKey: String,
    host: SettingsHost,
    action: Setting.Action,
    previousDriver: MutableState<String>,
    selectedAt: MutableState<Long>,
    downloading: MutableState<String?>,
) {
    // Progress flows through DriverProgressListener into `progress`. The install step runs only on
    // a successful download. A blank `driver.sha256` is passed to install as null.
    runCatching { DriverRepository.downloadDriver(context, driver, DriverProgressListener(progress)) }
        .onSuccess { file ->
            runCatching { DriverPackageIO.install(file, driver.sha256.ifBlank { null }) }
                .onSuccess { installed ->
                    prefs.edit()
                        .putString("installed_${driver.url}", installed.library.absolutePath)
                        .putString("digest_${driver.url}", installed.sha256)
                        .apply()
                    // Selection happens only after the library path and digest are saved under
                    // keys built from `driver.url`, for example `installed_<url>`. Installing the
                    // same URL again overwrites both entries.
                    selectDriver(current, prefs, previousKey, selectedAtKey, host, action,
                        previousDriver, selectedAt, installed.library.absolutePath)
                    // The toast wording depends on `installed.verifiedDownload` as reported by the
                    // install step.
                    Toast.makeText(context,
                        context.getString(
                            if (installed.verifiedDownload) R.string.drv_installed_verified
                            else R.string.drv_installed_unverified),
                        Toast.LENGTH_SHORT).show()
                }.onFailure { e ->
                    if (e is CancellationException) throw e
                    // A cancellation during install is rethrown just above, so it skips this toast
                    // and the reset below.
                    Toast.makeText(context, context.getString(R.string.drv_install_failed, e.message), Toast.LENGTH_LONG).show()
                }
        }.onFailure { e ->
            if (e is CancellationException) throw e
            Toast.makeText(context, context.getString(R.string.drv_download_failed, e.message), Toast.LENGTH_LONG).show()
        }
    // Clearing this takes the card out of its downloading state; DriverInstallAction set these
    // values before launching.
    downloading.value = null
    progress.intValue = 0
}
