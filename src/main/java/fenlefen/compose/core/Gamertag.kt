/*
 * Gamertag rules: 1 to 15 characters of ASCII letters, digits and single spaces, starting with a
 * letter and not ending with a space.
 */
package fenlefen.compose.core

object Gamertag {
    const val MAX_LENGTH = 15

    private val PATTERN = Regex("[A-Za-z](?:[A-Za-z0-9]| (?! ))*")

    fun isValid(tag: String): Boolean =
        tag.length in 1..MAX_LENGTH && !tag.endsWith(' ') && PATTERN.matches(tag)
}
