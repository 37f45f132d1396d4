/*
 * Builds the installed-drivers card: a fixed row for the bundled system driver, followed by either
 * a loading placeholder or one row per entry of state.installed. For each package it works out
 * inUse by comparing the library's absolute path with current. It works out usedByGames by
 * scanning every settings map in games. Both flags go to the badge and action content classes.
 * current is a path string, and a blank value means the bundled driver.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.text.DateFormat
import java.util.Date
import fenlefen.compose.R
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.library.formatSize

/**
 * Content for the installed-drivers card: the built-in system driver row plus one
 * row per installed custom driver, with "Use" / "Remove" actions when not in use.
 */
internal class InstalledCardContent(
    private val state: DriversState,
    private val current: String,
    private val games: Map<String, Map<String, String>>,
    private val narrow: Boolean,
    private val onRemove: (InstalledDriverPackage) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        // The bundled system driver row.
        XdListRow(
            title = stringResource(R.string.drv_system),
            meta = stringResource(R.string.xd_drv_system_always),
            icon = XdIcons.cpu,
            badges = { with(InstalledSystemBadgeContent(current)) { Content() } },
            trailing = { with(InstalledUseButtonContent(current, state)) { Content() } },
        )

        val list = state.installed
        // A null list means the packages are not loaded yet. An empty list renders only the system
        // row.
        if (list == null) {
            XdEmpty(stringResource(R.string.xd_game_loading))
        } else {
            list.forEachIndexed { idx, d ->
                val path = d.library.absolutePath
                // This is plain string equality on absolute paths, so a row counts as in use only
                // when its path text matches current exactly.
                val inUse = path == current
                // Is this driver set as vulkan_lib_path by any game?
                val usedByGames = games.values.any {
                    // Each inner map is looked up by its "Vulkan|vulkan_lib_path" key. A map
                    // without that key yields null and never matches.
                    it["Vulkan|vulkan_lib_path"] == path
                }
                XdListRow(
                    title = listOfNotNull(d.name, d.version).joinToString(" "),
                    meta = listOf(formatSize(d.bytes), DateFormat
                        .getDateInstance(DateFormat.MEDIUM)
                        .format(Date(d.installedAt))).joinToString(" · "),
                    icon = XdIcons.chip,
                    divider = idx < list.lastIndex,
                    narrow = narrow,
                    badges = { with(InstalledBadgesContent(inUse, d, usedByGames)) { Content() } },
                    trailing = { with(InstalledActionsContent(inUse, state, path, current, onRemove, d)) { Content() } },
                )
            }
        }
    }
}
