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

/** The GPU load in percent: the direct file's number, else busy over total from the counter file; null when neither reads. */
internal fun GpuSource.load(): Int? =
    directPercentFile?.let { f -> runCatching { f.readText().trim().takeWhile { it.isDigit() }.toInt() }.getOrNull() }?.coerceIn(0, 100)
        ?: counterFile?.let { f -> runCatching { f.readText().trim().split(Regex("\\s+")).let { GpuCounter(it[0].toLong(), it[1].toLong()) } }.getOrNull() }
            ?.takeIf { it.total > 0 }?.let { (it.busy * 100 / it.total).toInt().coerceIn(0, 100) }
