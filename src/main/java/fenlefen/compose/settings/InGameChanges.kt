/*
 * The options a running game changed live through the in-game menu, and what to do with them when
 * the session ends: keep them as the title's overrides, make them the global values, or undo them
 * back to the title's values from before the session. Each call writes the files at once and may
 * throw an IOException.
 */
package fenlefen.compose.settings

class InGameChanges(
    private val store: ConfigStore,
    private val titleId: String,
    /** The title's own value of each changed option before the session; null when it had none. */
    private val before: Map<Setting, String?>,
    /** The live value of each changed option now. */
    private val now: Map<Setting, String>,
) {
    /** Writes the live values into the title's file. */
    fun keepAll() {
        val h = store.openGameConfig(titleId)
        for ((s, raw) in now) h.setString(s.section, s.name, raw)
        h.close()
    }

    /** Writes the live values into the global file, and lets the title inherit them. */
    fun makeGlobal() {
        val g = store.openGlobalConfig()
        for ((s, raw) in now) g.setString(s.section, s.name, raw)
        g.close()
        val h = store.openGameConfig(titleId)
        for (s in now.keys) h.remove(s.section, s.name)
        h.close()
    }

    /** Puts the title's file back as it was before the session. */
    fun undo() {
        val h = store.openGameConfig(titleId)
        for (s in now.keys) {
            val raw = before[s]
            if (raw == null) h.remove(s.section, s.name) else h.setString(s.section, s.name, raw)
        }
        h.close()
    }
}
