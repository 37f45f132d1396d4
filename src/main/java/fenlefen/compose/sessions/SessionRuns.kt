/*
 * Entry point of the session records. The app calls init(context) once at start (the Application's
 * onCreate, in every process), after which store() hands out the run store kept under
 * filesDir/sessions. Also reads the fates of earlier processes from Android and describes this
 * device for run reports.
 */
package fenlefen.compose.sessions

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.io.File

object SessionRuns {
    @Volatile
    private var store: RunStore? = null

    /** Opens the store under the app's files dir; later calls keep the first store. */
    fun init(context: Context) {
        if (store != null) return
        synchronized(this) {
            if (store == null) store = RunStore(File(context.applicationContext.filesDir, "sessions"))
        }
    }

    /** The run store; [init] must have run. */
    fun store(): RunStore = checkNotNull(store) { "SessionRuns.init(context) has not run" }

    /**
     * How this app's earlier processes ended, as Android recorded them (Android 11 and later;
     * empty before).
     */
    fun fates(context: Context): List<RunFate> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptyList()
        val am = context.getSystemService(ActivityManager::class.java) ?: return emptyList()
        return am.getHistoricalProcessExitReasons(context.packageName, 0, 0).map { info ->
            RunFate(info.pid, info.reason, info.timestamp, info.description?.takeIf { it.isNotBlank() })
        }
    }

    /** This device and [appVersion], for a run report. */
    fun reportDevice(appVersion: String): ReportDevice = ReportDevice(
        appVersion = appVersion,
        manufacturer = Build.MANUFACTURER.orEmpty(),
        model = Build.MODEL.orEmpty(),
        androidRelease = Build.VERSION.RELEASE.orEmpty(),
        sdk = Build.VERSION.SDK_INT,
        abis = Build.SUPPORTED_ABIS?.toList().orEmpty(),
    )
}
