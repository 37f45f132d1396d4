/*
 * One emulator option as the app knows it: the core's section and option name, the kind of value
 * it takes and its default. Values travel as raw strings ("true", "2", "/path/lib.so"), the way
 * the TOML files hold them.
 */
package fenlefen.compose.settings

sealed class Setting(
    val section: String,
    val name: String,
) {
    /** "Section|name", the key of an option in every map of values. */
    val key: String get() = "$section|$name"

    /** The raw value the core uses when no file sets the option. */
    abstract val defaultRaw: String

    /** An on/off option. */
    class Toggle(section: String, name: String, val default: Boolean) : Setting(section, name) {
        override val defaultRaw: String get() = default.toString()
    }

    /** A whole number in [min]..[max]. */
    class IntRange(
        section: String,
        name: String,
        val default: Int,
        val min: Int,
        val max: Int,
        val step: Int = 1,
    ) : Setting(section, name) {
        override val defaultRaw: String get() = default.toString()
    }

    /** A decimal number in [min]..[max]. */
    class FloatRange(
        section: String,
        name: String,
        val default: Double,
        val min: Double,
        val max: Double,
        val step: Double,
    ) : Setting(section, name) {
        override val defaultRaw: String get() = default.toString()
    }

    /** One value out of a fixed list. */
    class ListChoice(
        section: String,
        name: String,
        val options: List<Option>,
        val default: String,
    ) : Setting(section, name) {
        override val defaultRaw: String get() = default
    }

    /** Free text: a path, a module name, a command line, a comma-separated list. */
    class Text(section: String, name: String, val default: String = "") : Setting(section, name) {
        override val defaultRaw: String get() = default
    }

    /** An option edited on its own page, reached through [destination]. */
    class Action(
        section: String,
        name: String,
        val destination: String,
        val default: String = "",
    ) : Setting(section, name) {
        override val defaultRaw: String get() = default
    }

    /** One choice of a [ListChoice]: the raw value and its plain label. */
    data class Option(val value: String, val label: String)

    /** Whether the TOML file holds this option as a quoted string. */
    val isText: Boolean get() = this is Text || this is Action

    override fun toString(): String = key
}
