/*
 * The TU_DEBUG flags of the Turnip driver, edited as the comma-separated text of the option
 * Vulkan|turnip_debug.
 */
package fenlefen.compose.settings

object TurnipFlags {
    /** A flag the editor offers: its TU_DEBUG name and a line of help. */
    data class Flag(val name: String, val help: String)

    /** Adds [name] to the comma-separated [draft], or removes it when present; order and other names are kept. */
    fun toggle(draft: String, name: String): String {
        val names = draft.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return (if (name in names) names - name else names + name).joinToString(",")
    }
}
