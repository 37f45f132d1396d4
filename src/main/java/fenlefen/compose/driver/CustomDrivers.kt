/*
 * Decides whether the device's GPU belongs to a supported vendor family. supported returns the
 * forced value when set; otherwise it classifies vendorFamily, which probes GPU device nodes and a
 * sysfs model file, reads the runtime GPU name and the SoC model, and passes them to detectVendor.
 * Any exception while probing yields OTHER, the only unsupported family.
 */
package fenlefen.compose.driver

import android.os.Build
import java.io.File
import fenlefen.compose.core.EmulatorRuntime

object CustomDrivers {
    @Volatile
    var forced: Boolean? = null

    val supported: Boolean
        get() {
            forced?.let { return it }
            return isSupportedVendor(vendorFamily)
        }

    val vendorFamily: VendorFamily
        get() {
            return runCatching {
                val kgsl = File("/dev/kgsl-3d0").exists()
                val mali = File("/dev/mali0").exists() || File("/sys/class/misc/mali0").exists()
                val xclipse = File("/dev/sgpu").exists() || runCatching {
                    val gpuModel = File("/sys/kernel/gpu/gpu_model").takeIf { it.canRead() }
                        ?.readText()
                        .orEmpty()
                    gpuModel.contains("Xclipse", true)
                }.getOrDefault(false)
                detectVendor(
                    gpuName = EmulatorRuntime.gpuDeviceName,
                    hasKgsl = kgsl,
                    hasMaliNode = mali,
                    hasXclipseNode = xclipse,
                    socModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE
                )
            }.getOrDefault(VendorFamily.OTHER)
        }

    fun detectVendor(
        gpuName: String?,
        hasKgsl: Boolean = false,
        hasMaliNode: Boolean = false,
        hasXclipseNode: Boolean = false,
        socModel: String? = null
    ): VendorFamily {
        val resolved = gpuName.orEmpty()
        val soc = socModel.orEmpty()
        // Checks run in order, so Adreno wins over Xclipse and Xclipse wins over Mali. For
        // example, gpuName "Mali-G78" with hasKgsl true gives ADRENO.
        return when {
            hasKgsl || resolved.contains("Adreno", true) || resolved.contains("Turnip", true) -> VendorFamily.ADRENO
            hasXclipseNode ||
                resolved.contains("Xclipse", true) ||
                Regex("(?i)^s5e(9925|9945|9955|8825|8835|8845|8855)").containsMatchIn(soc) -> VendorFamily.XCLIPSE
            hasMaliNode ||
                resolved.contains("Mali", true) ||
                resolved.contains("Immortalis", true) ||
                resolved.contains("PanVK", true) -> VendorFamily.MALI
            else -> VendorFamily.OTHER
        }
    }

    fun isSupportedVendor(family: VendorFamily): Boolean = family != VendorFamily.OTHER

    enum class VendorFamily {
        ADRENO,
        MALI,
        XCLIPSE,
        OTHER
    }
}
