/*
 * Builds a description of a launch that failed and shows it in a Compose view laid over the
 * activity. The log tail and the driver check both run on the IO dispatcher, and their results go
 * into a LaunchFailure stored in launchFailureState. The overlay is created and attached only
 * once, guarded by failureView. Later calls only replace the state, which the composed screen
 * reads, so it redraws with the new failure.
 */
package fenlefen.compose

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import fenlefen.compose.ui.design.InputModeStore
import fenlefen.compose.ui.design.XdToastHost
import fenlefen.compose.ui.design.rememberControllerConnected
import fenlefen.compose.ui.ingame.LaunchFailure
import fenlefen.compose.ui.ingame.LaunchFailure.Kind
import fenlefen.compose.ui.ingame.LaunchFailureScreen
import fenlefen.compose.ui.theme.fenlefenTheme

/**
 * Builds the launch-failure state from the log tail and the configured driver, and shows the
 * failure screen over the host the first time it is needed.
 */
internal suspend fun EmulatorHostActivity.loadLaunchFailure(
    driverFromConfig: Boolean,
    kind: Kind,
    shown: String,
    title: String? = activeTitleState.value,
) {
    val tail = withContext(Dispatchers.IO) {
        runCatching {
            // A missing log file or any read error gives an empty tail instead of failing the
            // load, because runCatching turns it into null and orEmpty turns that into an empty
            // list.
            val log = File(Utils.get_log_file_path()).takeIf { it.isFile } ?: return@runCatching null
            RandomAccessFile(log, "r").use { raf ->
                // Only the last 4 KiB of the log are read.
                val offset = (raf.length() - 4096).coerceAtLeast(0L)
                raf.seek(offset)
                // The size always fits in an Int because it is at most 4096 bytes; for example, a
                // 10,000-byte log gives offset 5904, and 4096 bytes are read.
                val bytes = ByteArray((raf.length() - offset).toInt())
                raf.readFully(bytes)
                // Trailing whitespace and blank lines are dropped, then at most the last six lines
                // are kept, each cut to 160 characters.
                String(bytes, Charsets.UTF_8).lines().map { it.trimEnd() }.filter(String::isNotBlank)
                    .takeLast(6).map { it.take(160) }
            }
        }.getOrNull().orEmpty()
    }
    // Off the main thread: only checked when the driver came from the config, and true when the
    // active title has a non-blank custom driver path.
    val gpuReady = driverFromConfig &&
        withContext(Dispatchers.IO) {
            // A null title (not known before the launch) throws inside runCatching, so it counts
            // as having no custom driver.
            runCatching { inGameConfig.driverPath(title!!) }
                .getOrNull().isNullOrBlank() == false
        }
    // A core failure with a custom driver configured is reported as a driver failure.
    val drivers = if (kind == Kind.CORE && gpuReady) Kind.DRIVER else kind
    launchFailureState.value = LaunchFailure(shown, drivers, tail)
    // Later calls skip this block and only update the state above, which the delegate reads to
    // recompose the existing screen.
    if (failureView == null) {
        failureView = ComposeView(this).apply {
            setContent {
                // Input mode follows the stored setting and whether a controller is connected.
                val failure by launchFailureState
                // Nothing is drawn while the state holds null.
                failure?.let { boot ->
                    fenlefenTheme(mode = InputModeStore.read(this@loadLaunchFailure)
                        .resolve(rememberControllerConnected())) {
                        LaunchFailureScreen(
                            failure = boot,
                            art = loadingArt.value,
                            onBrowse = ::browseGames,
                            onRetry = ::tryAgain,
                            onShareLogs = { shareSessionLogs(null) },
                            onTryAgain = { tryAgain(createNewContext = true) },
                        )
                        // The buttons' messages show over the failure screen, not under it.
                        XdToastHost(toast, Modifier.fillMaxSize())
                    }
                }
            }
        }
        addContentView(
            failureView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }
}
