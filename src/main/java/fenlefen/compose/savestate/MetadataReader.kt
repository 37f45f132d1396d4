/*
 * Declares how save-state slot metadata is read from a file; implementations decide the parsing.
 */
package fenlefen.compose.savestate

import java.io.File

fun interface MetadataReader {
    fun read(xsavFile: File): XsavSlotMetadata?
}
