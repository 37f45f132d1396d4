/*
 * Builds the pre-launch options UI for a game. LaunchForm loads profile, driver and multi-XEX
 * choices in a background effect, then renders pickers and inputs that write directly into the
 * shared LaunchFormState. LaunchSheet hosts that form in a sheet whose Play button turns the same
 * state, plus the per-game overrides, into LaunchOptions. Until loading finishes, the
 * choice-dependent pickers are hidden because their lists are empty.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.Application
import fenlefen.compose.R
import fenlefen.compose.core.LaunchOptions
import fenlefen.compose.data.MultiXexScanner
import fenlefen.compose.driver.InstalledDrivers
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSheetOption
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.settings.driverName

/**
 * Pre-launch options form bound to [state].
 */
@Composable
fun LaunchForm(
    state: LaunchFormState,
    library: GameLibraryViewModel,
    settings: GameSettingsViewModel?,
    overrides: Map<String, String>,
    patchesOn: Int?,
    modifier: Modifier = Modifier,
    gameLaunchUri: String? = null,
    gameTitleId: String? = null,
) {
    val colors = Xd.colors

    // Holds the asynchronously loaded choices; it stays null until the effect below completes, so
    // the first compositions render with empty lists.
    val choices = remember { mutableStateOf<LaunchChoices?>(null) }
    // Keyed on the game's URI and title id, so switching games reloads the choices; a restarted
    // LaunchedEffect cancels the previous run.
    LaunchedEffect(gameLaunchUri, gameTitleId) {
        // Profiles and p1 come back as a pair and are fetched before the switch to Dispatchers.IO.
        val (profiles, p1) = library.launchProfiles()
        val (drivers, xexTargets) = withContext(Dispatchers.IO) {
            // Each lookup falls back to an empty list on its own failure, so an unreadable driver
            // directory does not also hide the XEX targets.
            val d = runCatching {
                InstalledDrivers.list(Application.get_custom_driver_dir())
            }.getOrDefault(emptyList())
            val t = runCatching {
                MultiXexScanner.discover(gameLaunchUri, gameTitleId)
            }.getOrDefault(emptyList())
            d to t
        }
        choices.value = LaunchChoices(profiles, p1, drivers, xexTargets)
    }
    val loadedChoices = choices.value

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val profiles = loadedChoices?.profiles.orEmpty()
        // With zero or one profile there is nothing to choose, so the picker is omitted entirely.
        if (profiles.size > 1) {
            // The match ignores case, but the profile's own xuid is kept so the selected value
            // equals an option key exactly.
            val primaryXuid = profiles.firstOrNull { it.xuid.equals(loadedChoices?.p1, ignoreCase = true) }?.xuid
            XdSheetOption(
                title = stringResource(R.string.xd_launch_profile),
                sub = stringResource(R.string.xd_launch_profile_sub),
            ) {
                // A blank gamertag falls back to the xuid as the visible label.
                val options = profiles.map { it.xuid to it.gamertag.ifBlank { it.xuid } }
                // While no profile has been picked, the primary profile is shown as selected
                // without being written into state.
                val profileValue = state.profile ?: primaryXuid
                // Three or fewer profiles fit a segmented control; four or more switch to a
                // dropdown.
                if (options.size <= 3) {
                    XdSegmented(options, profileValue, { state.profile = it })
                } else {
                    XdSelect(options, profileValue, { state.profile = it })
                }
            }
        }

        // Driver picker, keyed by library path. `null` means no override, "" the system driver.
        if (settings != null && settings.isCustomDriverSupported) {
            val context = LocalContext.current
            // Resolves the effective Vulkan library path: the per-game override wins, otherwise
            // the inherited value. An unknown schema key yields an empty string, and the result
            // only feeds the subtitle's driver name.
            val resolver = SettingsSchema.byKey["Vulkan|vulkan_lib_path"]?.let { s ->
                overrides[s.key] ?: settings.inheritedRaw(s)
            }.orEmpty()
            val drivers = loadedChoices?.drivers.orEmpty()
            // Two fixed entries come first, then one per installed driver keyed by absolute path.
            // For example, two installed drivers give four options.
            val driverValues: List<String?> = listOf(null, "") + drivers.map { it.library.absolutePath }
            XdSheetOption(
                title = stringResource(R.string.xd_launch_driver),
                sub = stringResource(
                    R.string.xd_launch_driver_sub,
                    driverName(context, resolver),
                ),
            ) {
                XdSelect(
                    options = driverValues.map { v ->
                        val label = when (v) {
                            // Installed-driver labels join name and version with a space, skipping
                            // whichever is null. The lookup searches the same drivers list the
                            // values were built from.
                            null -> stringResource(R.string.xd_launch_driver_configured)
                            "" -> stringResource(R.string.drv_system)
                            else -> drivers.first { it.library.absolutePath == v }.let { p ->
                                listOfNotNull(p.name, p.version).joinToString(" ")
                            }
                        }
                        v to label
                    },
                    value = state.driver,
                    onChange = { state.driver = it },
                    width = 220.dp,
                )
            }
        }

        val xexTargets = loadedChoices?.xexTargets.orEmpty()
        // Shown only when more than one executable was discovered. Picking one writes its
        // modulePath into state.module, the same field the text input below edits, so the choice
        // appears there.
        if (xexTargets.size > 1) {
            XdSheetOption(
                title = stringResource(R.string.xd_launch_xex_pick),
                sub = stringResource(R.string.xd_launch_xex_pick_sub),
            ) {
                XdSelect(
                    options = xexTargets.map { it.modulePath to it.displayLabel },
                    value = state.module,
                    onChange = { state.module = it },
                    width = 240.dp,
                )
            }
        }

        XdSheetOption(stringResource(R.string.xd_launch_module), sub = stringResource(R.string.xd_launch_module_sub)) {
            // Input is cut to 260 characters on every change, so longer pasted text is silently
            // truncated.
            XdTextInput(state.module, { state.module = it.take(260) }, placeholder = "default.xex", width = 180.dp)
        }

        XdSheetOption(
            title = stringResource(R.string.xd_launch_no_patches),
            sub = if (patchesOn != null && patchesOn > 0) {
                pluralStringResource(R.plurals.xd_launch_no_patches_sub, patchesOn, patchesOn)
            } else {
                stringResource(R.string.xd_launch_no_patches_none)
            },
        ) {
            XdSwitch(state.noPatches, { state.noPatches = it }, label = stringResource(R.string.xd_launch_no_patches))
        }

        // Without a settings view model there are no game settings to ignore, so the toggle is not
        // shown.
        if (settings != null) {
            XdSheetOption(
                title = stringResource(R.string.xd_launch_ignore),
                sub = if (overrides.isEmpty()) {
                    stringResource(R.string.xd_launch_ignore_none)
                } else {
                    // The subtitle counts override entries; two overrides pass 2 as both the
                    // plural selector and the format argument.
                    pluralStringResource(R.plurals.xd_launch_ignore_sub, overrides.size, overrides.size)
                },
            ) {
                XdSwitch(
                    state.ignoreGameSettings,
                    { state.ignoreGameSettings = it },
                    // No overrides => nothing to ignore; a toggle would be a silent no-op.
                    enabled = overrides.isNotEmpty(),
                    label = stringResource(R.string.xd_launch_ignore),
                )
            }
        }

        XdSheetOption(title = stringResource(R.string.xd_launch_cl), sub = stringResource(R.string.xd_launch_cl_sub)) {
            // Command-line text is capped at 512 characters on each edit, and the placeholder
            // shows when it is empty.
            XdTextInput(
                state.commandLine,
                { state.commandLine = it.take(512) },
                placeholder = stringResource(R.string.xd_launch_cl_none),
                width = 180.dp,
            )
        }

        // The informational note always closes the form, whatever options are visible.
        XdNote(
            text = stringResource(R.string.xd_launch_note),
            icon = XdIcons.info,
        )
    }
}

/**
 * [LaunchForm] wrapped in a sheet with a Cancel/Play footer.
 */
@Composable
fun LaunchSheet(
    gameName: String,
    state: LaunchFormState,
    library: GameLibraryViewModel,
    settings: GameSettingsViewModel?,
    overrides: Map<String, String>,
    patchesOn: Int?,
    onPlay: (LaunchOptions) -> Unit,
    onDismiss: () -> Unit,
    gameLaunchUri: String? = null,
    gameTitleId: String? = null,
) {
    // The sheet's footer holds Cancel, which simply dismisses, and Play, which builds the options.
    // Both Cancel and sheet dismissal route to onDismiss.
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.xd_game_sec_launch),
        subtitle = stringResource(R.string.xd_launch_sub, gameName),
        footer = {
            XdButton(stringResource(R.string.xd_cancel), onDismiss, kind = XdButtonKind.GHOST)
            // Resolve inherited settings at play time, not per recomposition.
            val onChange = remember(onPlay, state, overrides, settings) {
                {
                    // state.options receives the overrides and a key lookup. The lookup maps each
                    // settings key through the schema to its inherited raw value, returning null
                    // for unknown keys or when settings is absent.
                    onPlay(state.options(overrides) { key ->
                        SettingsSchema.byKey[key]?.let { s ->
                            settings?.inheritedRaw(s)
                        }
                    })
                }
            }
            XdButton(
                stringResource(R.string.lib_play),
                onChange,
                kind = XdButtonKind.PRIMARY,
                icon = XdIcons.play,
            )
        },
    ) {
        // The same state instance is passed down, so the edits made in the form are exactly what
        // Play reads.
        LaunchForm(
            state = state,
            library = library,
            settings = settings,
            overrides = overrides,
            patchesOn = patchesOn,
            gameLaunchUri = gameLaunchUri,
            gameTitleId = gameTitleId,
        )
    }
}
