/*
 * The state of the one-shot launch form and the choices it offers. Every field is snapshot state,
 * so the form redraws on edits; options() turns the fields into the LaunchOptions of one launch.
 */
package fenlefen.compose.ui.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fenlefen.compose.core.LaunchOptions
import fenlefen.compose.data.MultiXexScanner
import fenlefen.compose.data.PlayableProfile
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.ui.settings.DRIVER_KEY

/** Profiles (with the current P1), installed drivers and XEX modules the form can pick from. */
data class LaunchChoices(
    val profiles: List<PlayableProfile>,
    val p1: String?,
    val drivers: List<InstalledDriverPackage>,
    val xexTargets: List<MultiXexScanner.XexTarget>,
)

/** One launch's options as the form edits them. */
class LaunchFormState {
    /** XUID that plays as P1; null keeps the configured slots. */
    var profile by mutableStateOf<String?>(null)
    /** null = the configured driver, "" = the system driver, else a driver library path. */
    var driver by mutableStateOf<String?>(null)
    var module by mutableStateOf("")
    var noPatches by mutableStateOf(false)
    var ignoreGameSettings by mutableStateOf(false)
    var commandLine by mutableStateOf("")

    /**
     * The options of this launch. The system driver ("") has no argument of its own, so when the
     * configured value ([overrides], unless ignored, else [inherited]) names a custom driver, the
     * path is cleared by an explicit empty override.
     */
    fun options(overrides: Map<String, String>, inherited: (key: String) -> String?): LaunchOptions {
        val configured = (if (ignoreGameSettings) null else overrides[DRIVER_KEY]) ?: inherited(DRIVER_KEY)
        val forceSystem = driver == "" && !configured.isNullOrEmpty()
        return LaunchOptions(
            profileXuid = profile,
            driver = driver,
            module = module.trim().takeIf { it.isNotEmpty() },
            noPatches = noPatches,
            ignoreGameSettings = ignoreGameSettings,
            commandLine = commandLine,
            overrides = if (forceSystem) mapOf(DRIVER_KEY.substringAfter('|') to "") else emptyMap(),
        )
    }
}
