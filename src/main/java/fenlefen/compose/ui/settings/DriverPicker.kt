/*
 * Shows a sheet for choosing the graphics driver stored in one setting. The installed driver
 * packages are loaded once off the main thread. The sheet then lists an optional inherit-global
 * row, a System row that stores an empty path, and one row per package that stores its library's
 * absolute path. Every row writes through editing.set or editing.reset and then dismisses the
 * sheet. Which row is checked comes from comparing editing.raw with each row's value, and no
 * System or package row is checked while a game override has no change of its own.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.Application
import fenlefen.compose.R
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.driver.InstalledDrivers
import fenlefen.compose.settings.Setting
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdMenuItem
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.library.formatSize

/**
 * Per-field graphics driver picker as a sheet — the installed drivers plus
 * the "System" default, and a reset row when editing under a game override.
 * The manage action dismisses the sheet, then calls [onManage].
 */
@Composable
fun DriverPickerSheet(
    s: Setting,
    editing: SettingsEditing,
    onManage: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val colors = Xd.colors
    // Null means still loading and is kept apart from an empty list, which is what shows the
    // none-installed note.
    var installed by remember {
        mutableStateOf<List<InstalledDriverPackage>?>(null)
    }
    // Keyed on Unit, so the list is read once while the sheet stays composed. Any Throwable from
    // listing becomes an empty list, so the sheet shows the none-installed note instead of
    // failing.
    LaunchedEffect(Unit) {
        installed = withContext(Dispatchers.IO) {
            try { InstalledDrivers.list(Application.get_custom_driver_dir()) }
            catch (_: Throwable) { emptyList() }
        }
    }
    val current = editing.`raw`(s)
    // Keyed on editing, s and onDismiss, so every row's click handler keeps its identity across
    // recompositions. It stores the chosen value before closing the sheet.
    val pick = remember(editing, s, onDismiss) {
        { path: String -> editing.set(s, path); onDismiss() }
    }

    XdSheet(
        onDismiss = onDismiss,
        title = settingTitle(s),
        subtitle = stringResource(
            if (editing.forGame) R.string.xd_drv_pick_sub_game
            else R.string.xd_drv_pick_sub_global
        ),
        footer = {
            if (onManage != null) {
                val label = stringResource(R.string.xd_drv_manage)
                // Dismisses the sheet first, so onManage runs after the sheet has been asked to
                // close.
                val go = remember(onDismiss, onManage) {
                    { onDismiss(); onManage() }
                }
                XdButton(label, go, icon = XdIcons.chip)
            }
            XdButton(
                stringResource(R.string.xd_done), onDismiss,
                kind = XdButtonKind.PRIMARY,
            )
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // ── Inherit global — override-only ──
            if (editing.forGame) {
                // The global value of the setting is resolved to a driver name so the inherit row
                // can show what the game would fall back to.
                val gv = editing.globalRaw(s)
                val gsub = stringResource(
                    R.string.xd_drv_use_global,
                    driverName(context, gv),
                )
                // Resetting drops the game's own value for s. After that, editing.changed(s) is
                // false, and this row becomes the checked one.
                val inherit = remember(editing, s, onDismiss) {
                    { editing.reset(s); onDismiss() }
                }
                XdMenuItem(
                    label = gsub,
                    onClick = inherit,
                    icon = if (!editing.changed(s)) XdIcons.checkCircle
                    else XdIcons.reset,
                    tint = if (!editing.changed(s)) colors.acc else null,
                )
            }

            // ── System default ──
            val noOverride = editing.forGame && !editing.changed(s)
            // Example: editing a game with no change gives noOverride true, so System is not
            // checked even when current is blank. Editing globally with a blank current checks
            // System.
            val sysActive = !noOverride && current.isBlank()
            val sysName = stringResource(R.string.drv_system)
            val sysSub = stringResource(R.string.xd_drv_system_sub)
            // System stores an empty string, which is the blank value that sysActive tests for.
            val sys = remember(pick) { { pick("") } }
            XdMenuItem(
                label = sysName,
                onClick = sys,
                sub = sysSub,
                icon = if (sysActive) XdIcons.checkCircle else XdIcons.cpu,
                tint = if (sysActive) colors.acc else null,
            )

            // ── Installed drivers ──
            for (pkg in installed.orEmpty()) {
                // This absolute path is both the stored value and the value compared with current,
                // so the check mark needs an exact string match.
                val path = pkg.library.getAbsolutePath()
                val active = !noOverride && path == current
                // Null parts are dropped, so a package with name "X" and no version is titled just
                // "X".
                val name = listOfNotNull(
                    pkg.name, pkg.version,
                ).joinToString(" ")
                // Packages without a verified layout are still listed,
                // flagged as an older import.
                val sub = listOfNotNull(
                    formatSize(pkg.bytes),
                    if (pkg.verifiedLayout) null
                    else stringResource(R.string.xd_drv_older_import),
                ).joinToString(" · ")
                val select = remember(pick, path) { { pick(path) } }
                XdMenuItem(
                    label = name,
                    onClick = select,
                    sub = sub,
                    icon = if (active) XdIcons.checkCircle else XdIcons.chip,
                    tint = if (active) colors.acc else null,
                )
            }
        }

        // This is true only after loading finishes with no packages. While the list is still null,
        // the comparison is false and the note stays hidden.
        if (installed?.isEmpty() == true) {
            XdNote(stringResource(R.string.xd_drv_none_installed), icon = XdIcons.info)
        }
        // Footnote: the choice applies from the next launch.
        XdNote(stringResource(R.string.xd_drv_next_launch), icon = XdIcons.restart)
    }
}
