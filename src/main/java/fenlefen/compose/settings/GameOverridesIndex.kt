/*
 * Lists the per-game config directory, keeps files named by an eight-hex-digit title id, reads
 * each title's own setting values and drops titles with none. The directory and reader are
 * injected, and the secondary constructor wires both to a ConfigStore. byKey inverts the result.
 */
package fenlefen.compose.settings

import java.io.File

/**
 * Discovers which titles have their own override file and surfaces each one's OWN values. One-shot
 * scan + read. No caching, no recursion.
 */
class GameOverridesIndex(
    private val dir: () -> File,
    private val valuesOf: (titleId: String) -> Map<String, String>,
) {
    constructor(store: ConfigStore) : this(
        dir = store::perGameConfigDir,
        valuesOf = { id -> ownValues(store, id) },
    )

    /** titleId (uppercase hex) -> its own key->value overrides. Empty games dropped. */
    fun read(): Map<String, Map<String, String>> =
        dir()
            .listFiles()
            .orEmpty()
            .mapNotNull { FILE.matchEntire(it.name)?.groupValues?.get(1)?.uppercase() }
            .filter { it != "00000000" }
            .distinct()
            .sorted()
            .associateWith {
                // A failing read becomes an empty map, which filterValues then drops, so one bad
                // file never aborts the scan.
                try {
                    valuesOf(it)
                } catch (e: Exception) {
                    emptyMap()
                }
            }
            .filterValues { it.isNotEmpty() }

    companion object {
        /**
         * Case-insensitive whole-name match: "abcdef01.config.toml" yields "ABCDEF01" after
         * uppercase().
         */
        private val FILE = Regex("""(?i)([0-9a-f]{8})\.config\.toml""")

        private fun ownValues(
            store: ConfigStore,
            titleId: String,
        ): Map<String, String> {
            val h = store.openGameConfig(titleId)
            return try {
                // Keeps only schema settings present in this title's file, keyed by each setting's
                // key.
                SettingsSchema.allSettings
                    .mapNotNull { s -> h.getString(s.section, s.name)?.let { s.key to it } }
                    .toMap()
            } finally {
                // Runs even when reading throws, so the handle always closes.
                h.closeDiscard()
            }
        }

        /** Invert a read() result into setting key -> titleIds that override it, each list sorted. */
        fun byKey(games: Map<String, Map<String, String>>): Map<String, List<String>> =
            games.entries
                .flatMap { (id, kv) -> kv.keys.map { it to id } }
                .groupBy({ it.first }, { it.second })
                .mapValues { it.value.sorted() }
    }
}
