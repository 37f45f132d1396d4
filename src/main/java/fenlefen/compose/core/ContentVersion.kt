/*
 * The version a content package (a title update) carries in its header, as
 * major.minor.build.revision. The packed value holds major in 4 bits, minor in 4, build in 16 and
 * revision in 8.
 */
package fenlefen.compose.core

import java.io.File

object ContentVersion {
    fun ofPackage(file: File): String? {
        val v = StfsHeader.read(file)?.version ?: return null
        if (v == 0) return null
        return "${(v ushr 28) and 0xF}.${(v ushr 24) and 0xF}.${(v ushr 8) and 0xFFFF}.${v and 0xFF}"
    }
}
