/*
 * Maps integer result codes to named save-state outcomes, with OK as the only success.
 */
package fenlefen.compose.core

enum class XsavStatus(val code: Int) {
    OK(0),
    NOT_READY(1),
    INVALID_PATH(2),
    UNSUPPORTED_RESOLUTION_SCALE(3),
    TITLE_MISMATCH(4),
    CORRUPT_OR_TRUNCATED(5),
    UNRELOCATABLE_COLD_START(6),
    AUDIO_PAUSE_TIMEOUT(7),
    IO_OR_INTERNAL_ERROR(8);

    val isOk: Boolean get() = this == OK

    companion object {
        /**
         * Unknown codes, such as -1 or 9, fall back to IO_OR_INTERNAL_ERROR instead of throwing.
         */
        fun fromCode(code: Int): XsavStatus =
            entries.firstOrNull { it.code == code } ?: IO_OR_INTERNAL_ERROR
    }
}
