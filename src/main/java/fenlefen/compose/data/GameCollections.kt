/*
 * Rules for the user's game collections: how long a name may be and how many there may be.
 */
package fenlefen.compose.data

object GameCollections {
    const val MAX_COLLECTIONS = 50
    const val MAX_NAME_LENGTH = 40

    /** [name] trimmed, or null when it is empty, too long or holds control characters. */
    fun cleanName(name: String): String? {
        val clean = name.trim()
        return clean.takeIf { it.isNotEmpty() && it.length <= MAX_NAME_LENGTH && it.none(Char::isISOControl) }
    }
}
