/*
 * Maps integer result codes to named save-state outcomes, where only OK counts as success.
 */
package fenlefen.compose.savestate

enum class SaveStateOpStatus(val code: Int) {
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
         * Any code without a matching entry, such as 9 or -1, falls back to IO_OR_INTERNAL_ERROR
         * instead of throwing.
         */
        fun fromCode(code: Int): SaveStateOpStatus =
            entries.firstOrNull { it.code == code } ?: IO_OR_INTERNAL_ERROR
    }
}
