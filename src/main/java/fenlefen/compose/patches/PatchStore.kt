/*
 * The patch files on disk: one folder of `<TITLEID> - <label>.patch.toml` files that the core
 * reads at boot. Catalog files come from PatchAssets; syncAll copies new ones in and brings
 * changed ones up to date while keeping the user's switches. The catalog text a file was last
 * synced from is kept in `.catalog/`, so a copy the user changed beyond its switches is not
 * overwritten: its update waits (updates) until the user picks update or keep mine. Files not in
 * the catalog are the user's own. All calls block on disk IO.
 */
package fenlefen.compose.patches

import java.io.File

class PatchStore(private val assets: PatchAssets, private val dir: File) {

    /** A title's files, the names that did not parse, and the catalog updates waiting. */
    class Listing(val files: List<PatchFile>, val unreadable: List<String>, val updates: List<PatchUpdate>)

    private val catalogDir: File get() = File(dir, CATALOG)

    /** Copies the catalog into the folder; returns how many files were written. */
    @Synchronized
    fun syncAll(): Int {
        catalogDir.mkdirs()
        var count = 0
        for (name in assets.list()) {
            if (!name.endsWith(SUFFIX)) continue
            val fresh = assets.read(name)
            val local = File(dir, name)
            val seen = File(catalogDir, name)
            val seenText = if (seen.isFile) seen.readText() else null
            if (local.exists() && seenText == fresh) continue
            if (local.exists()) {
                val mine = local.readText()
                // A copy changed beyond its switches keeps its text; its update waits.
                if (!sameBesidesSwitches(mine, seenText ?: fresh)) continue
                val next = carrySwitches(mine, fresh)
                if (next != mine) {
                    local.writeText(next)
                    count++
                }
            } else {
                local.writeText(fresh)
                count++
            }
            seen.writeText(fresh)
        }
        return count
    }

    /** The patch files of [titleId], catalog copies first. */
    @Synchronized
    fun files(titleId: String): Listing {
        val bundled = assets.list().toSet()
        val names = dir.listFiles { f -> f.isFile && f.name.endsWith(SUFFIX) && f.name.startsWith(titleId, ignoreCase = true) }
            .orEmpty().map { it.name }.sortedWith(compareBy({ it !in bundled }, { it.lowercase() }))
        val files = mutableListOf<PatchFile>()
        val unreadable = mutableListOf<String>()
        val updates = mutableListOf<PatchUpdate>()
        for (name in names) {
            val spec = runCatching { PatchFileCheck.read(File(dir, name).readText()) }.getOrNull()
            if (spec == null) {
                unreadable += name
                continue
            }
            val entries = spec.patches.mapIndexed { i, p -> PatchEntry(p.name, p.desc, p.author, p.isEnabled, i, p.addresses) }
            files += PatchFile(name, spec.titleId, spec.titleName, spec.hashes, entries, mine = name !in bundled)
            if (name in bundled) {
                val fresh = assets.read(name)
                val seen = File(catalogDir, name)
                if (!seen.isFile || seen.readText() != fresh) {
                    val count = runCatching { PatchFileCheck.read(fresh).patches.size }.getOrDefault(0)
                    updates += PatchUpdate(name, count)
                }
            }
        }
        return Listing(files, unreadable, updates)
    }

    fun text(fileName: String): String = File(dir, fileName).readText()

    /** Turns the [index]th patch of [fileName] on or off, in place in its text. */
    @Synchronized
    fun setEnabled(fileName: String, index: Int, enabled: Boolean) {
        val file = File(dir, fileName)
        file.writeText(setEnabledInText(file.readText(), index, enabled))
    }

    /** Takes the catalog's copy of [fileName] (keeping the switches), or keeps the user's text. */
    @Synchronized
    fun resolveUpdate(fileName: String, update: Boolean) {
        val fresh = assets.read(fileName)
        if (update) {
            val local = File(dir, fileName)
            local.writeText(if (local.exists()) carrySwitches(local.readText(), fresh) else fresh)
        }
        catalogDir.mkdirs()
        File(catalogDir, fileName).writeText(fresh)
    }

    /** Saves [text] as a new file of the user's, named after [label]; returns the file name. */
    @Synchronized
    fun add(text: String, label: String): String {
        val spec = PatchFileCheck.read(text)
        dir.mkdirs()
        val base = "${spec.titleId} - ${label.replace(Regex("""[/\\:*?"<>|]"""), "_").trim().ifEmpty { spec.titleId }}"
        val bundled = assets.list().toSet()
        var name = base + SUFFIX
        var n = 2
        while (File(dir, name).exists() || name in bundled) name = "$base ($n)${SUFFIX}".also { n++ }
        File(dir, name).writeText(text)
        return name
    }

    /** Puts back a removed file's [text]. */
    @Synchronized
    fun restore(fileName: String, text: String) {
        dir.mkdirs()
        File(dir, fileName).writeText(text)
    }

    /** Deletes one of the user's files; catalog copies are kept. */
    @Synchronized
    fun remove(fileName: String): Boolean =
        fileName !in assets.list() && File(dir, fileName).delete()

    companion object {
        const val SUFFIX = ".patch.toml"
        private const val CATALOG = ".catalog"
        private val PATCH_HEADER = Regex("""^\s*\[\[\s*patch\s*]]\s*(#.*)?$""")
        private val ENABLED = Regex("""^(\s*)is_enabled\s*=\s*(true|false)(.*)$""")

        /** [text] with the [index]th `[[patch]]` switched; a missing is_enabled line is added. */
        fun setEnabledInText(text: String, index: Int, enabled: Boolean): String {
            val lines = text.replace("\r\n", "\n").split('\n').toMutableList()
            val start = lines.indices.filter { PATCH_HEADER.matches(lines[it]) }.getOrNull(index)
                ?: throw IllegalArgumentException("no patch $index")
            var k = start + 1
            // is_enabled belongs to the patch only before its first sub-table.
            while (k < lines.size && !lines[k].trimStart().startsWith("[")) {
                val m = ENABLED.matchEntire(lines[k])
                if (m != null) {
                    lines[k] = "${m.groupValues[1]}is_enabled = $enabled${m.groupValues[3]}"
                    return lines.joinToString("\n")
                }
                k++
            }
            lines.add(start + 1, "    is_enabled = $enabled")
            return lines.joinToString("\n")
        }

        private fun normalized(text: String): List<String> =
            text.replace("\r\n", "\n").split('\n').map { it.trim() }
                .filter { it.isNotEmpty() && !ENABLED.matches(it) }

        private fun sameBesidesSwitches(a: String, b: String) = normalized(a) == normalized(b)

        /** [fresh] with each patch switched as the patch of the same name in [old]. */
        private fun carrySwitches(old: String, fresh: String): String {
            val before = runCatching { PatchFileCheck.read(old) }.getOrNull() ?: return fresh
            val switches = before.patches.associate { it.name to it.isEnabled }
            val next = runCatching { PatchFileCheck.read(fresh) }.getOrNull() ?: return fresh
            var text = fresh
            next.patches.forEachIndexed { i, p ->
                val want = switches[p.name]
                if (want != null && want != p.isEnabled) text = setEnabledInText(text, i, want)
            }
            return text
        }
    }
}
