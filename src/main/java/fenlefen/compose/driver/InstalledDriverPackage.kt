/*
 * One installed custom Vulkan driver as the lists show it: its library, the name and version from
 * the package's metadata when it had any, its size and install time, and whether its folder still
 * matches the installation record written when it was unpacked.
 */
package fenlefen.compose.driver

import java.io.File

data class InstalledDriverPackage(
    val library: File,
    val name: String?,
    val version: String?,
    val bytes: Long,
    /** Epoch ms. */
    val installedAt: Long,
    /** True when the installation record is there and every file still matches it; false for older imports. */
    val verifiedLayout: Boolean,
)
