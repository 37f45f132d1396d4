/*
 * Renders one driver row of a lazy settings list and runs its install action. Each call reads
 * items[idx], decides from stored preferences whether the driver is already installed, then shows
 * its details and either a progress bar or a button. The button's coroutine downloads on the IO
 * dispatcher when needed, navigates to the action destination on the main thread, then hands the
 * file path to DriverRepository.use. The downloading and progress states are shared by all rows:
 * downloading holds the URL being fetched, or null when idle, and progress holds its percentage.
 */
package fenlefen.compose.ui.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import fenlefen.compose.R
import fenlefen.compose.driver.DriverInfo
import fenlefen.compose.driver.DriverRepository
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsHost

internal class DriverInfoItem(
    private val items: List<DriverInfo>,
    private val prefs: SharedPreferences,
    private val suggested: DriverInfo?,
    private val adreno: Int?,
    private val activity: Activity?,
    private val context: Context,
    private val current: String,
    private val previousDriver: MutableState<String>,
    private val selectedAt: MutableState<Long>,
    private val previousKey: String,
    private val selectedAtKey: String,
    private val host: SettingsHost,
    private val action: Setting.Action,
    private val scope: CoroutineScope,
    private val sources: MutableState<out List<*>>,
    private val downloading: MutableState<String?>,
    private val progress: MutableIntState,
) {

        /**
         * Draws the row for index idx; idx must lie within items, or the lookup throws.
         */
        @Composable
        operator fun invoke(
            itemScope: LazyItemScope,
            idx: Int,
        ) {
            val d = items[idx]
            // The driver counts as installed only if its file exists and, when a
            // SHA-256 is pinned, the stored digest for this release matches it.
            var installedPath = prefs.getString("installed_" + d.url, null)?.takeIf { File(it).isFile }
            // A missing digest reads as the empty default, which never equals a non-empty pinned
            // hash, so the row falls back to downloading. The stored digest is compared with the
            // lowercase pin, so a pin of "AB12" needs a stored "ab12".
            if (installedPath != null && d.sha256.isNotEmpty() &&
                prefs.getString("digest_" + d.url, "") != d.sha256.lowercase()
            ) installedPath = null

            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(d.name, style = MaterialTheme.typography.bodyLarge)
                // The suggestion line appears only for the row equal to suggested, and only when
                // adreno is known to fill the string.
                if (d == suggested && adreno != null) {
                    Text(stringResource(R.string.drv_suggested, adreno), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                }
                Text(d.version, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

                // Show which source this driver came from, only when more than one source is configured.
                if (d.source.isNotEmpty() && sources.value.size > 1) {
                    Text(
                        stringResource(R.string.drv_from, d.source),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // Integrity: whether a SHA-256 is pinned for this driver.
                Text(
                    if (d.sha256.isBlank()) stringResource(R.string.drv_no_checksum) else stringResource(R.string.drv_checksum),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )

                // Only the row whose URL is being downloaded shows progress; progress runs from 0
                // to 100, so 45 draws the bar at 0.45.
                if (downloading.value == d.url) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(progress = { progress.intValue / 100f }, modifier = Modifier.fillMaxWidth())
                    Text("${progress.intValue}%")
                } else {
                    // Any download in progress disables the buttons of every row, because
                    // downloading is shared state.
                    val busy = downloading.value != null
                    // The click lambda is rebuilt when any key changes, so it captures the current
                    // driver and installedPath; downloading and progress are read through their
                    // state objects when it runs.
                    val installAction = remember(scope, activity, context, d, installedPath, previousDriver, selectedAt, prefs, current, previousKey, selectedAtKey, host, action) {
                        {
                            // Without an activity nothing is launched, and the button is disabled
                            // in that case too.
                            if (activity != null) scope.launch(Dispatchers.IO) {
                                // An installed file is used directly; otherwise the value returned
                                // by fetchAndInstall becomes path.
                                val path = installedPath ?: run {
                                    // Set before fetching so this row switches to the progress bar
                                    // and the other rows disable at once.
                                    downloading.value = d.url
                                    progress.intValue = 0
                                    try {
                                        DriverRepository.fetchAndInstall(context, d) { progress.intValue = it }
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (e: Exception) {
                                        // The toast is shown on the main thread, and a null
                                        // message falls back to "error"; return@launch then skips
                                        // navigation and use.
                                        withContext(Dispatchers.Main) {
                                            android.widget.Toast.makeText(activity, e.message ?: "error", android.widget.Toast.LENGTH_LONG).show()
                                        }
                                        return@launch
                                    } finally {
                                        // Runs on success, failure and cancellation alike, so the
                                        // buttons re-enable and the progress view goes away.
                                        downloading.value = null
                                    }
                                }
                                // Navigation happens on the main thread before the driver is
                                // applied; use then continues on the IO dispatcher.
                                withContext(Dispatchers.Main) {
                                    host.navigate(action.destination)
                                }
                                DriverRepository.use(activity, path)
                            }
                        }
                    }
                    TextButton(onClick = installAction, enabled = !busy && activity != null) {
                        // The label follows installedPath: a valid install offers to use it,
                        // otherwise to download and install.
                        Text(if (installedPath != null) stringResource(R.string.drv_use) else stringResource(R.string.drv_download_install))
                    }
                }
                HorizontalDivider()
            }
        }
    }
