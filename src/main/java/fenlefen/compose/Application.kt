/*
 * The app's Application. It keeps the application context for the context-free singletons of the
 * core (content paths, session logs, the native log file), opens the session records, holds the
 * one AppContainer of the process, and names the folder that holds user-installed GPU drivers.
 * The emulator core is loaded off the main thread by its callers (EmulatorRuntime.ensureLoaded);
 * the library, the first screen, does it as it starts.
 */
package fenlefen.compose

import android.content.Context
import fenlefen.compose.sessions.SessionRuns
import java.io.File

class Application : android.app.Application() {

    /** The app's shared objects; made in [onCreate]. */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        SessionRuns.init(this)
        container = AppContainer(this)
    }

    companion object {
        @Volatile
        private var appContext: Context? = null

        /** The application context; set in [onCreate], before any activity runs. */
        fun context(): Context =
            checkNotNull(appContext) { "fenlefen.compose.Application has not been created yet" }

        /** Folder of the user-installed GPU driver packages, created on first use. */
        @JvmStatic
        fun get_custom_driver_dir(): File = File(context().filesDir, "drivers").apply { mkdirs() }
    }
}
