/*
 * Navigation callbacks for the game screen. Every target except onBack defaults to a no-op.
 * onDrivers instead defaults to null, and GameSettingsPanel passes it through unchanged as the
 * drivers callback.
 */
package fenlefen.compose.ui.game

class GameScreenLinks(
    val onBack: () -> Unit,
    /** Patches sub-page. */
    val onPatches: () -> Unit = {},
    /** Content page. */
    val onContent: () -> Unit = {},
    /** Save data page. */
    val onSaves: () -> Unit = {},
    /** Diagnostics page. */
    val onDiagnostics: () -> Unit = {},
    /** Compare page. */
    val onCompare: () -> Unit = {},
    /** Installed drivers; may be absent. */
    val onDrivers: (() -> Unit)? = null,
    /** Install from disc for the given target key. */
    val onInstallFromDisc: (target: String) -> Unit = {},
)
