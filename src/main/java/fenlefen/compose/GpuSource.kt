package fenlefen.compose

import java.io.File

/**
 * Files from which GPU load can be read.
 *
 * @param directPercentFile a file holding a 0–100 load, or null.
 * @param counterFile a file holding raw busy/total counters, or null.
 */
internal data class GpuSource(
    val directPercentFile: File? = null,
    val counterFile: File? = null,
)
