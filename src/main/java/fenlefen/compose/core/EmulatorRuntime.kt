/*
 * Loads the native emulator core once per process and hands out the Emulator and its sessions.
 * When the library cannot be loaded (no .so for this ABI, a host without the core), the plain
 * stand-in core takes its place, so the app still runs without emulating anything.
 */
package fenlefen.compose.core

import android.content.Context
import fenlefen.compose.Emulator
import fenlefen.compose.core.standin.StandInEmulator
import fenlefen.compose.core.standin.StandInSession

object EmulatorRuntime {

    /** The native core, `libfenlefen.so`. */
    private const val LIBRARY = "fenlefen"

    @Volatile
    private var loaded = false

    /** The loaded core; null only until [ensureLoaded] has run. */
    @Volatile
    var emulator: Emulator? = null
        private set

    /** The Vulkan device name the core reports, null when it has none. */
    @Volatile
    var gpuDeviceName: String? = null
        private set

    /** True when the stand-in runs in place of the native core. */
    val isStandIn: Boolean get() = emulator is StandInEmulator

    /** Loads the core once; blocking and safe to call again from any thread. */
    fun ensureLoaded() {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            val native = try {
                System.loadLibrary(LIBRARY)
                NativeEmulator()
            } catch (_: UnsatisfiedLinkError) {
                null
            } catch (_: SecurityException) {
                null
            }
            if (native != null) {
                emulator = native
                gpuDeviceName = runCatching { native.gpuDeviceName() }.getOrNull()?.takeIf { it.isNotBlank() }
            } else {
                emulator = StandInEmulator()
                gpuDeviceName = StandInEmulator.GPU_NAME
            }
            loaded = true
        }
    }

    /** A new session of the loaded core for one game run. */
    fun openSession(context: Context): EmulatorSession {
        ensureLoaded()
        return when (val core = emulator) {
            is NativeEmulator -> NativeSession(context.applicationContext)
            else -> StandInSession(context.applicationContext, core as StandInEmulator)
        }
    }
}
