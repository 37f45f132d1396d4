/*
 * Bundles a failed launch's message, its Kind category and recent log lines into one value, with
 * the log empty by default.
 */
package fenlefen.compose.ui.ingame

/**
 * A launch that failed, shown to the user with [message]. [kind] classifies the failure and
 * [log] holds the recent launch log lines.
 */
data class LaunchFailure(val message: String, val kind: Kind, val log: List<String> = emptyList()) {
    enum class Kind { CORE, DRIVER, BUSY, RECOVERY, OTHER }
}
