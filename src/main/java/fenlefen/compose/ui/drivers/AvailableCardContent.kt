/*
 * Renders one row per available driver inside a column, with the suggested driver first and the
 * others after it. Each row's subtitle, badges and action come from the shared DriversState: the
 * installed path per driver, the URL being downloaded, the progress percentage and the GPU. The
 * row button calls state.download with the current path, and the state decides what that means.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.driver.DriverInfo
import fenlefen.compose.driver.DriverSuggestion
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdBar
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText

/** The available drivers: the suggested row pinned to the top, flagged with a GPU badge
 *  in accent tone, then everything else in list order. */
internal class AvailableCardContent(
    private val suggested: DriverInfo?,
    private val list: List<DriverInfo>,
    private val state: DriversState,
    private val narrow: Boolean,
    private val current: String?,
    private val colors: XdColors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The suggested entry is removed from the rest by equality, so it appears once; with
        // suggested B and list [A, B, C] the order is [B, A, C]. A null suggestion leaves the list
        // unchanged.
        val available = listOfNotNull(suggested) + list.filter { it != suggested }
        for ((index, info) in available.withIndex()) {
            // A non-null path means this driver is already installed; it picks the button label
            // and is compared with current to enable the button.
            val installedPath = state.installedPath(info)
            val isSuggested = info == suggested
            // The subtitle joins the version, the source (only when the source is non-empty and
            // more than one source exists) and the first 10 characters of publishedAt (dropped
            // when empty) with " · ". Every row except the last gets a divider.
            XdListRow(
                title = info.name,
                meta = listOfNotNull(
                    info.version,
                    if (info.source.isEmpty() || state.sources.size <= 1) null
                    else stringResource(R.string.drv_from, info.source),
                    info.publishedAt.take(10).ifEmpty { null },
                ).joinToString(" · "),
                icon = XdIcons.download,
                divider = index < available.lastIndex,
                narrow = narrow,
                badges = {
                    // Suggested row: accent badge with the GPU label.
                    if (isSuggested) {
                        // The accent badge appears only when gpuBadgeLabel returns a name for the
                        // state's GPU.
                        DriverSuggestion.gpuBadgeLabel(state.gpu)?.let { gpuName ->
                            XdBadge(
                                stringResource(R.string.drv_suggested_gpu, gpuName),
                                tone = BadgeTone.ACCENT,
                            )
                        }
                    }
                    if (info.sha256.isNotBlank()) {
                        // A non-blank sha256 gets an OK badge, and a blank or whitespace-only one
                        // gets a WARN badge instead.
                        XdBadge(stringResource(R.string.xd_drv_badge_sha), tone = BadgeTone.OK)
                    } else {
                        XdBadge(stringResource(R.string.drv_no_checksum), tone = BadgeTone.WARN)
                    }
                },
                trailing = {
                    val downloading = state.downloading == info.url
                    if (downloading) {
                        // Only the row whose url equals state.downloading shows this progress
                        // block in place of its button.
                        Column(modifier = Modifier.width(120.dp)) {
                            // Progress is read as a percentage, so 45 becomes a bar fraction of
                            // 0.45.
                            XdBar(fraction = state.progress / 100f)
                            Text("${state.progress}%", style = XdText.tiny, color = colors.fg3)
                        }
                    } else {
                        // Both labels call the same download call. The button is disabled while
                        // any download runs or when this driver's installed path equals current.
                        // The click lambda is remembered on state, info and current, so it is
                        // rebuilt only when one of them changes.
                        XdButton(
                            label = stringResource(
                                if (installedPath != null) R.string.drv_use
                                else R.string.drv_download_install,
                            ),
                            onClick = remember(state, info, current) { { state.download(info, current) } },
                            size = XdButtonSize.SM,
                            enabled = state.downloading == null && installedPath != current,
                        )
                    }
                },
            )
        }
    }
}
