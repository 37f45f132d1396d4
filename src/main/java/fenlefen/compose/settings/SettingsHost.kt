/*
 * What a settings page offers to the rows it shows: opening another page, and writing a value.
 */
package fenlefen.compose.settings

interface SettingsHost {
    /** Opens the page named by a [Setting.Action]'s destination. */
    fun navigate(destination: String)

    /** Sets [s] to [raw] in the scope the page edits. */
    fun set(s: Setting, raw: String)
}
