/*
 * Finds the separate executables inside a multi-program title so one can be picked to launch.
 * discover tries a local path first, either a folder or the folder holding a .xex file, and uses
 * scanDirectory on it. If that gives nothing, it looks up a fixed list by title ID. scanDirectory
 * walks the folder tree within depth and entry limits and ranks the paths it finds. An empty
 * modulePath always means the root default.xex.
 */
package fenlefen.compose.data

import java.io.File
import java.util.Locale

object MultiXexScanner {

    data class XexTarget(val modulePath: String, val displayLabel: String)

    /**
     * Content URIs are never scanned. A scan result is used only when it holds two or more
     * targets; otherwise the title-ID presets are tried, and the result is empty when neither
     * applies.
     */
    fun discover(launchUri: String?, titleId: String? = null): List<XexTarget> {
        val uri = launchUri?.trim().orEmpty()
        if (uri.isNotEmpty() && !uri.startsWith("content://")) {
            val file = File(uri)
            val targetDir = when {
                file.isDirectory -> file
                // A file is accepted only with a .xex suffix, in any case; any other file leaves
                // targetDir null, so the scan is skipped.
                file.isFile && file.name.endsWith(".xex", ignoreCase = true) -> file.parentFile
                else -> null
            }
            if (targetDir != null && targetDir.isDirectory) {
                val list = scanDirectory(targetDir)
                if (list.size > 1) return list
            }
        }

        if (titleId != null) {
            // Matching is case-insensitive after trimming, so " 4541080f" finds the same entry as
            // "4541080F".
            val cleanTid = titleId.trim().uppercase(Locale.US)
            COMPILATION_PRESETS[cleanTid]?.let { return it }
        }

        return emptyList()
    }

    /**
     * Returns an empty list unless at least two .xex files are found, so callers treat any
     * non-empty result as a real choice.
     */
    fun scanDirectory(rootDir: File): List<XexTarget> {
        if (!rootDir.isDirectory) return emptyList()

        val found = mutableListOf<String>()
        var visited = 0
        var capped = false

        // Collects .xex paths relative to rootDir, joined with backslashes, skipping hidden entries and *.data folders.
        fun walk(dir: File, prefix: String, depth: Int) {
            if (capped) return
            // listFiles gives null for an unreadable folder, which is then silently skipped.
            val children = dir.listFiles() ?: return
            for (child in children.sortedBy { it.name.lowercase(Locale.US) }) {
                // The counter covers every child seen, including hidden ones, and is shared across
                // the whole recursion. Once it passes the limit, all walking stops and only the
                // paths found so far are kept.
                if (++visited > MAX_VISITED) {
                    capped = true
                    return
                }
                if (child.name.startsWith(".")) continue
                val modulePath = if (prefix.isEmpty()) child.name else "$prefix\\${child.name}"
                when {
                    child.isFile && child.name.endsWith(".xex", ignoreCase = true) ->
                        found.add(modulePath)
                    // Recursion stops at MAX_DEPTH, so depths 0 to 3 are listed.
                    child.isDirectory && depth < MAX_DEPTH && !child.name.endsWith(".data", ignoreCase = true) ->
                        walk(child, modulePath, depth + 1)
                }
            }
        }

        walk(rootDir, "", depth = 0)
        if (found.size <= 1) return emptyList()

        // Example: Default.XEX, b\x.xex and a.xex sort to Default.XEX first, since false orders
        // before true. Then come shallower paths, giving a.xex before b\x.xex.
        found.sortWith(
            compareBy<String> { !it.equals("default.xex", ignoreCase = true) }
                .thenBy { it.count { char -> char == '\\' } }
                .thenBy { it.lowercase(Locale.US) }
        )

        return found.map { path ->
            when {
                // Only a root-level default.xex matches here, because nested paths contain a
                // backslash.
                path.equals("default.xex", ignoreCase = true) ->
                    XexTarget(modulePath = "", displayLabel = "default.xex")
                else ->
                    XexTarget(modulePath = path, displayLabel = path.replace('\\', '/'))
            }
        }
    }

    private val COMPILATION_PRESETS = mapOf(
        "4541080F" to listOf(
            XexTarget("", "Launcher Menu (default.xex)"),
            XexTarget("hl2_xbox.xex", "Half-Life 2 / Episodes (hl2_xbox.xex)"),
            XexTarget("portal_xbox.xex", "Portal (portal_xbox.xex)"),
            XexTarget("tf_xbox.xex", "Team Fortress 2 (tf_xbox.xex)")
        ),
        "4343081E" to listOf(
            XexTarget("", "Collection Launcher (default.xex)"),
            XexTarget("dmc1.xex", "Devil May Cry (dmc1.xex)"),
            XexTarget("dmc2.xex", "Devil May Cry 2 (dmc2.xex)"),
            XexTarget("dmc3.xex", "Devil May Cry 3: Special Edition (dmc3.xex)")
        ),
        "4B4E0840" to listOf(
            XexTarget("", "Collection Menu (default.xex)"),
            XexTarget("mgs2.xex", "Metal Gear Solid 2: Sons of Liberty (mgs2.xex)"),
            XexTarget("mgs3.xex", "Metal Gear Solid 3: Snake Eater (mgs3.xex)")
        )
    )

    private const val MAX_DEPTH = 3
    private const val MAX_VISITED = 1_500
}
