/*
 * Where one package install stands, as InstallContentViewModel reports it.
 */
package fenlefen.compose.ui.content

sealed class ContentInstallState {
    object Idle : ContentInstallState()
    data class Working(val message: String) : ContentInstallState()
    /** The same package is installed already; installing again replaces it. */
    data class ConfirmOverwrite(val path: String, val name: String) : ContentInstallState()
    data class Done(val message: String) : ContentInstallState()
    data class Failed(val message: String) : ContentInstallState()
}
