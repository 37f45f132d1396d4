/*
 * Generates and filters patch TOML text that changes a title's aspect ratio. Presets supply target
 * ratios, whose IEEE-754 bits become be32 hex values. buildUltrawideToml does one of two things:
 * it writes a single be32 entry at a caller-given address, or it copies the first source
 * `[[patch]]` block that holds a 16:9 value and swaps that value for the target. Each generated
 * document must parse through PatchFileCheck.read, or the result is null. matches and QuickFilter
 * filter patch lists, applying the quick filter before the free-text query.
 */
package fenlefen.compose.patches

import java.util.Locale

object AspectRatioPatchHelper {
    enum class QuickFilter {
        ALL,
        ENABLED,
        FPS_60,
        WIDESCREEN
    }

    enum class Preset(val label: String, val widthRatio: Float, val heightRatio: Float) {
        RATIO_19_5_9("19.5:9", 19.5f, 9f),
        RATIO_20_9("20:9", 20f, 9f),
        RATIO_21_9("21:9", 64f, 27f);

        /**
         * Computed on every access; for example, RATIO_20_9 gives 20 / 9 ≈ 2.2222.
         */
        val ratio: Float get() = widthRatio / heightRatio
        val be32Hex: String get() = floatToBe32Hex(ratio)
    }

    /**
     * The last digit may be 8, 9 or A, so three adjacent bit patterns match, in any letter case.
     */
    private val ASPECT_16_9_HEX = Regex("(?i)0x3fe38e3[89a]")
    // A 16:9 decimal literal (1.777...) that is not part of a longer number.
    private val ASPECT_16_9_FLOAT = Regex("(?<![0-9.])1\\.777[0-9]*")

    fun floatToBe32Hex(ratio: Float): String {
        // NaN, infinities and values outside 1..5 throw IllegalArgumentException, which also
        // escapes from be32Hex and buildUltrawideToml.
        require(ratio.isFinite() && ratio in 1f..5f) { "Aspect ratio must be finite between 1.0 and 5.0" }
        // The raw IEEE-754 bits of the ratio, formatted as a be32 patch value.
        val bits = java.lang.Float.floatToRawIntBits(ratio)
        // Formatted as eight zero-padded uppercase digits with Locale.US, so the output does not
        // depend on the device locale.
        return String.format(Locale.US, "0x%08X", bits)
    }

    fun matches(entry: PatchEntry, fileVariant: String, query: String, filter: QuickFilter): Boolean {
        // A null description or author becomes an empty string; the file variant is searched along
        // with the entry's own fields.
        val haystack = "${entry.name} ${entry.desc.orEmpty()} ${entry.author.orEmpty()} $fileVariant"
        val passesFilter = when (filter) {
            QuickFilter.ALL -> true
            QuickFilter.ENABLED -> entry.isEnabled
            QuickFilter.FPS_60 -> haystack.contains(Regex("(?i)(60\\s*fps|unlock\\s*fps|frame\\s*rate|framerate|vblank)"))
            QuickFilter.WIDESCREEN -> haystack.contains(Regex("(?i)(aspect|widescreen|ultrawide|16:9|20:9|21:9|fov)"))
        }
        // The filter is checked first; a blank or whitespace-only query then accepts every entry
        // that passed it.
        if (!passesFilter) return false
        val trimmed = query.trim()
        return trimmed.isEmpty() || haystack.contains(trimmed, ignoreCase = true)
    }

    /**
     * Builds a patch TOML for the target ratio. With a custom address in the
     * 0x80000000..0x9FFFFFFF range a single be32 write is generated; otherwise the
     * first `[[patch]]` block containing a 16:9 value is retargeted. Returns null
     * when nothing valid can be produced.
     */
    fun buildUltrawideToml(
        titleId: String,
        titleName: String,
        sourceTexts: List<String>,
        targetRatio: Float,
        ratioLabel: String,
        customAddress: String? = null
    ): String? {
        // After trimming and uppercasing, the ID must be exactly eight hex digits, so " abcd1234 "
        // becomes "ABCD1234"; anything else returns null.
        val normalizedTitleId = titleId.trim().uppercase(Locale.US)
        if (!normalizedTitleId.matches(Regex("[0-9A-F]{8}"))) return null
        // Backslashes are removed and double quotes become single quotes so the name cannot end
        // the TOML string early; if the result is empty, the ID is used instead.
        val safeName = titleName.replace("\\", "").replace("\"", "'").trim().ifEmpty { normalizedTitleId }

        val targetHex = floatToBe32Hex(targetRatio)
        // Seven decimals, so 20 / 9 is written as 2.2222222.
        val targetDecimal = String.format(Locale.US, "%.7f", targetRatio)

        val manualAddress = customAddress?.trim().orEmpty()
        if (manualAddress.isNotEmpty()) {
            // An optional 0x or 0X prefix is accepted; non-hex text returns null instead of
            // falling through to template retargeting.
            val parsed = manualAddress.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
                ?: return null
            if (parsed !in 0x80000000L..0x9FFFFFFFL) return null
            // Hashes come from the first parsable source that has any; if none does, a fixed
            // default list is used.
            val fallbackHash = extractFirstHashes(sourceTexts).ifEmpty { listOf("0000000000000000") }
            val hashText = fallbackHash.joinToString(", ") { "\"$it\"" }
            val address = String.format(Locale.US, "0x%08X", parsed)
            return buildString {
                appendLine("title_name = \"$safeName\"")
                appendLine("title_id = \"$normalizedTitleId\"")
                appendLine("hash = [$hashText]")
                appendLine()
                appendLine("[[patch]]")
                appendLine("    name = \"$ratioLabel Ultrawide Aspect Ratio\"")
                appendLine("    desc = \"Overrides aspect ratio float to $ratioLabel ($targetDecimal / $targetHex).\"")
                appendLine("    author = \"Fenlefen+ Aspect Helper\"")
                appendLine("    is_enabled = false")
                appendLine()
                appendLine("    [[patch.be32]]")
                appendLine("        address = $address")
                appendLine("        value = $targetHex")
            }.takeIf { it.runCatching { PatchFileCheck.read(this) }.isSuccess }
        }

        // Sources that fail to parse are skipped; the parsed header supplies the output's title
        // name, ID and hashes.
        sourceTexts.forEach { source ->
            val initial = source.runCatching { PatchFileCheck.read(this) }.getOrNull() ?: return@forEach
            // Only blocks containing a 16:9 hex or decimal value are rewritten; others are
            // skipped.
            splitPatchBlocks(source).forEach { block ->
                if (!ASPECT_16_9_HEX.containsMatchIn(block) && !ASPECT_16_9_FLOAT.containsMatchIn(block)) return@forEach
                // Every occurrence in the block is replaced, the hex form first and then the
                // decimal form.
                val replacedHex = block.replace(ASPECT_16_9_HEX, targetHex)
                val updated = replacedHex.replace(ASPECT_16_9_FLOAT, targetDecimal)
                // Appends the label to every name line in the block, so name = "Widescreen"
                // becomes name = "Widescreen (21:9)".
                val renamed = updated.replace(
                    Regex("""(?m)^(\s*name\s*=\s*")([^"]*)(".*)$"""),
                    "$1$2 ($ratioLabel)$3"
                )
                val hashText = initial.hashes.joinToString(", ") { "\"$it\"" }
                val toml = buildString {
                    appendLine("title_name = \"${initial.titleName.replace("\\", "").replace("\"", "'")}\"")
                    appendLine("title_id = \"${initial.titleId}\"")
                    appendLine("hash = [$hashText]")
                    appendLine()
                    appendLine(renamed.trimEnd())
                }
                // The first candidate that parses is returned; a candidate that fails moves on to
                // the next block instead of ending the search.
                if (toml.runCatching { PatchFileCheck.read(this) }.isSuccess) return toml
            }
        }
        // Reached when no source had a matching block that produced a parsable document.
        return null
    }

    /**
     * True when at least one source text contains a 16:9 aspect value.
     */
    fun hasAdaptableTemplate(sourceTexts: List<String>): Boolean =
        sourceTexts.any { source ->
            ASPECT_16_9_HEX.containsMatchIn(source) || ASPECT_16_9_FLOAT.containsMatchIn(source)
        }

    private fun extractFirstHashes(sourceTexts: List<String>): List<String> {
        for (source in sourceTexts) {
            val spec = source.runCatching { PatchFileCheck.read(this) }.getOrNull() ?: continue
            if (spec.hashes.isNotEmpty()) return spec.hashes
        }
        return emptyList()
    }

    /**
     * Splits a TOML document into standalone `[[patch]]` blocks. Lines before the
     * first header are dropped.
     */
    private fun splitPatchBlocks(toml: String): List<String> {
        // Allows whitespace around and inside the brackets and a trailing comment after the
        // header.
        val headerRegex = Regex("""^\s*\[\[\s*patch\s*]]\s*(#.*)?$""")
        // CRLF is converted to LF so every line is tested and copied without a stray carriage
        // return.
        val lines = toml.replace("\r\n", "\n").split('\n')
        val blocks = mutableListOf<String>()
        var current: StringBuilder? = null
        for (line in lines) {
            if (headerRegex.matches(line)) {
                current?.let { blocks += it.toString() }
                // Each block starts with its own header line, and the lines that follow belong to
                // the most recently opened block.
                current = StringBuilder(line).appendLine()
            } else {
                current?.appendLine(line)
            }
        }
        // Adds the last block; a document with no header returns an empty list.
        current?.let { blocks += it.toString() }
        return blocks
    }

}
