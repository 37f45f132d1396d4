/*
 * The app's Application. For now it only keeps the application context for the context-free
 * singletons of the core (content paths, session logs, the native log file) and names the folder
 * that holds user-installed GPU drivers.
 */
package fenlefen.compose

import android.content.Context
import java.io.File

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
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
