/*
 * Suspends the caller until both setup steps finish, and the runtime is always loaded before the
 * default profile is checked.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.ProfileBootstrap

/**
 * Loads the emulator runtime and makes sure a default profile exists.
 */
internal suspend fun GameLibraryViewModel.refreshOnceNext() {
    EmulatorRuntime.ensureLoaded()
    ProfileBootstrap.ensureDefaultProfile(appContext)
}
