/*
 * Pairs an integer message reference and optional text argument with an error flag.
 */
package fenlefen.compose.savestate

data class SaveStateBanner(
    val messageRes: Int,
    val arg: String? = null,
    val isError: Boolean,
)
