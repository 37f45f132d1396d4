/*
 * Checks that a GPU driver library sits inside the app's custom driver store, then probes it
 * natively with Vulkan and returns the outcome to the caller as an activity result. A caller
 * launches it through Contract with a driver path. onCreate checks the path, calls the native
 * probe and turns its text reply into a ProbeOutcome. finishWithResult writes that outcome into
 * extras, and Contract.parseResult reads them back. Both sides share the EXTRA_* keys and the same
 * fallback strings.
 */
package fenlefen.compose.driver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import fenlefen.compose.Application
import fenlefen.compose.core.EmulatorRuntime

/**
 * Isolated driver validation activity.
 *
 * Runs a Vulkan instance/device probe against a third-party GPU driver (.so)
 * and returns the outcome as an activity result, read back through [Contract].
 */
class DriverProbeActivity : ComponentActivity() {
    /**
     * Keys shared by finishWithResult, which writes the result extras, and Contract, which reads
     * them, so renaming one side alone breaks the round trip.
     */
    companion object {
        const val EXTRA_DRIVER_PATH = "driver_path"
        const val EXTRA_PROBE_OK = "probe_ok"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_API_VERSION = "api_version"
        const val EXTRA_ERROR_REASON = "error_reason"

        /**
         * Returns the text that parseNativeProbeReply decodes. It needs the path already checked
         * by isAllowedDriverFile.
         */
        @JvmStatic
        private external fun nativeProbeVulkanDriver(driverPath: String, nativeLibDir: String): String

        /**
         * Parses the native probe reply, which is either "OK|device|api" or "ERR|reason".
         * Any other reply is reported as a failure carrying its first 200 characters.
         */
        fun parseNativeProbeReply(raw: String?): ProbeOutcome = when {
            raw == null || raw.isBlank() -> ProbeOutcome.Failed(
                reason = "Empty response from native Vulkan probe",
            )
            else -> {
                // With limit 3, any extra '|' stays inside the last part: "OK|Adreno|1.3|x" gives
                // device "Adreno" and API "1.3|x".
                val parts = raw.split('|', limit = 3)
                // The tag must match exactly. "OK||" gives Passed("Vulkan GPU", "1.0"), while
                // "ok|..." falls into the raw-text branch.
                when (parts.firstOrNull()) {
                    "OK" -> ProbeOutcome.Passed(
                        deviceName = parts.getOrNull(1)?.trim().orEmpty().ifEmpty { "Vulkan GPU" },
                        apiVersion = parts.getOrNull(2)?.trim().orEmpty().ifEmpty { "1.0" },
                    )
                    "ERR" -> ProbeOutcome.Failed(
                        reason = parts.getOrNull(1)?.trim().orEmpty().ifEmpty { "Vulkan probe failed" },
                    )
                    else -> ProbeOutcome.Failed(reason = raw.take(200))
                }
            }
        }

        /**
         * Verifies that the path names a .so file which, once canonicalized, is a regular
         * file strictly beneath the driver store; the root itself is never accepted.
         */
        fun isAllowedDriverFile(path: String, driverRoot: File?): Boolean {
            // The cheap suffix check runs before any filesystem access.
            if (driverRoot == null || !path.endsWith(".so")) return false

            return runCatching {
                val file = File(path)
                // Canonicalizing resolves ".." and symlinks before the prefix test, so
                // "root/../x.so" or a link out of the store is rejected.
                val canonicalFile = file.canonicalFile
                // Path.startsWith compares whole name elements, so "/drv2/a.so" is not treated as
                // being under "/drv". Any exception from resolving becomes false.
                val canonicalRoot = driverRoot.canonicalFile
                // Fail closed: reject nonexistent/non-regular files rather than treating
                // missing as safe, and reject the root itself.
                canonicalFile.isFile &&
                    canonicalFile.toPath().startsWith(canonicalRoot.toPath()) &&
                    canonicalFile != canonicalRoot
            }.getOrDefault(false)
        }
    }

    /**
     * The only shape a probe can take. Passed fields are never empty, because both the parser and
     * Contract fill in defaults.
     */
    sealed interface ProbeOutcome {
        data class Passed(
            val deviceName: String,
            val apiVersion: String,
        ) : ProbeOutcome

        data class Failed(
            val reason: String,
        ) : ProbeOutcome
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val driverPath = intent?.getStringExtra(EXTRA_DRIVER_PATH).orEmpty()
        // If finding the store throws, the root is null, and isAllowedDriverFile rejects every
        // path.
        val externalDriverDir = runCatching { Application.get_custom_driver_dir() }.getOrNull()
        if (driverPath.isBlank() || !isAllowedDriverFile(driverPath, externalDriverDir)) {
            finishWithResult(
                probeResult = ProbeOutcome.Failed(
                    reason = "Driver library is outside the verified driver store",
                ),
            )
            return
        }

        // The runtime setup runs before the native call inside the same runCatching, so a thrown
        // error from any step becomes a Failed outcome instead of crashing the activity.
        val probeResult = runCatching {
            EmulatorRuntime.ensureLoaded()
            // When emulator is null, setup_context is skipped and the probe still runs.
            EmulatorRuntime.emulator?.setup_context(applicationContext)
            parseNativeProbeReply(
                nativeProbeVulkanDriver(
                    driverPath,
                    applicationInfo?.nativeLibraryDir.orEmpty(),
                ),
            )
        }.getOrElse { throwable ->
            ProbeOutcome.Failed(throwable.message ?: throwable.javaClass.simpleName)
        }

        finishWithResult(probeResult)
    }

    /**
     * Takes the driver path as input and turns the activity's result intent back into a
     * ProbeOutcome.
     */
    class Contract : ActivityResultContract<String, ProbeOutcome>() {
        override fun createIntent(context: Context, input: String): Intent {
            return Intent(context, DriverProbeActivity::class.java)
                .putExtra(EXTRA_DRIVER_PATH, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ProbeOutcome {
            // finishWithResult always sets RESULT_OK with an intent, so any other code means the
            // activity ended without reaching it. This is reported as a crash in the probe.
            if (resultCode != android.app.Activity.RESULT_OK || intent == null) {
                return ProbeOutcome.Failed(
                    reason = "Driver crashed during isolated Vulkan probe (vkCreateInstance/vkCreateDevice)",
                )
            }

            // A missing flag reads as false, so an intent without extras is reported as a failure.
            val success = intent.getBooleanExtra(EXTRA_PROBE_OK, false)
            return if (success) {
                ProbeOutcome.Passed(
                    deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty().ifBlank { "Vulkan GPU" },
                    apiVersion = intent.getStringExtra(EXTRA_API_VERSION).orEmpty().ifBlank { "1.0" },
                )
            } else {
                ProbeOutcome.Failed(
                    reason = intent.getStringExtra(EXTRA_ERROR_REASON).orEmpty().ifBlank {
                        "Vulkan device creation failed"
                    },
                )
            }
        }
    }

    /**
     * The result code is always RESULT_OK. Pass or fail travels only in EXTRA_PROBE_OK.
     */
    private fun finishWithResult(probeResult: ProbeOutcome) {
        setResult(
            android.app.Activity.RESULT_OK,
            Intent().apply {
                putExtra(EXTRA_PROBE_OK, probeResult is ProbeOutcome.Passed)
                when (probeResult) {
                    is ProbeOutcome.Passed -> {
                        putExtra(EXTRA_DEVICE_NAME, probeResult.deviceName)
                        putExtra(EXTRA_API_VERSION, probeResult.apiVersion)
                    }
                    is ProbeOutcome.Failed -> putExtra(EXTRA_ERROR_REASON, probeResult.reason)
                }
            },
        )
        finish()
        // Zero resources turn off the closing animation.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }
}
