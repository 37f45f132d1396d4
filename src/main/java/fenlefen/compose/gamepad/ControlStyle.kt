/*
 * Maps each control style to its stored string and parses stored strings back, with null or
 * unknown values becoming MODERN.
 */
package fenlefen.compose.gamepad

/**
 * Control visual style, stored by [key]. [Companion.parse] falls back to MODERN
 * for unknown keys.
 */
enum class ControlStyle(
    val key: String,
) {
    MODERN("modern"),
    CLASSIC("classic"),
    ;

    companion object {
        fun parse(key: String?): ControlStyle = entries.firstOrNull { it.key == key } ?: MODERN
    }
}
