package fenlefen.compose

/** A raw GPU busy/total counter sample. */
internal data class GpuCounter(val busy: Long, val total: Long)
