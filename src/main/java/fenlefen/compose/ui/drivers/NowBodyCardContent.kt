/*
 * Renders the body of the current-driver card in a column: the driver's display name with a status
 * badge, a key-value list of when the driver was chosen and what the last session ran, a note
 * comparing the two, and buttons to switch drivers. All data comes from the parameters, and every
 * switch goes through state.select, passing the new path and the current one. A blank current path
 * gets the system badge and hides the button that selects the empty path.
 */
package fenlefen.compose.ui.drivers

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlin.collections.listOfNotNull
import fenlefen.compose.R
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.settings.driverName

/* ── card BODY ─────────────────────────────────────────────────────────────
   Body of the "now" card: name + badge · chosen/last · effective note · actions. ─────────────────────── */
@Composable internal fun ColumnScope.NowBodyCardContent(
    state: DriversState, last: SessionRun?, current: String,
    context: Context, colors: XdColors, pkg: InstalledDriverPackage?,
) {
    // An installed package goes by its own name and version, not by its folder's.
    val name = { path: String ->
        state.installed?.firstOrNull { it.library.absolutePath == path }?.let { listOfNotNull(it.name, it.version).joinToString(" ") }
            ?: driverName(context, path)
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            name(current), color = colors.fg, style = XdText.h2,
            modifier = Modifier.align(Alignment.CenterVertically),
        )
        // The first matching branch wins: blank current, then a package with a verified layout,
        // then any other package, which gets a warning badge. Only when pkg is null but
        // state.installed is set does the error badge show, and with neither there is no badge at
        // all.
        when {
            current.isBlank() -> XdBadge(
                stringResource(R.string.xd_drv_badge_system),
                modifier = Modifier.align(Alignment.CenterVertically),
            )
            pkg?.verifiedLayout == true -> XdBadge(
                stringResource(R.string.xd_drv_badge_checked),
                tone = BadgeTone.OK,
                icon = XdIcons.check,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
            pkg != null -> XdBadge(
                stringResource(R.string.xd_drv_older_import),
                tone = BadgeTone.WARN,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
            state.installed != null -> XdBadge(
                stringResource(R.string.xd_drv_badge_missing),
                tone = BadgeTone.ERROR,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }
    }
    // listOfNotNull drops the chosen-at row when selectedAt is null, leaving only the last-driver
    // row, which shows a dash if no session has run. selectedAt is read as epoch milliseconds by
    // Date(Long).
    XdKv(listOfNotNull(
        state.selectedAt?.let {
            stringResource(R.string.xd_drv_chosen_at) to
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(Date(it))
        },
        stringResource(R.string.xd_set_driver_last) to (last?.driver?.label ?: "—"),
    ))

    // compare the configured driver with the one the last session actually ran
    val effective = DriverIdentity.effective(
        current, last?.driver, last?.startedAt, state.selectedAt,
    )
    // A null result from effective shows no note. NOT_RUN_YET without a last run only says when
    // the choice applies.
    when (effective) {
        DriverIdentity.Companion.Effective.NOT_RUN_YET -> XdNote(
            last?.driver?.label?.let { stringResource(R.string.xd_drv_eff_not_yet, it) } ?: stringResource(R.string.xd_drv_next_launch),
            tone = NoteTone.INFO,
        )
        DriverIdentity.Companion.Effective.CUSTOM_DID_NOT_LOAD -> XdNote(
            stringResource(R.string.xd_drv_eff_not_loaded), tone = NoteTone.WARN,
        )
        // Only the final path segment is shown, so a current value of "/x/y/z.so" yields "z.so",
        // and a value without a slash is shown whole.
        DriverIdentity.Companion.Effective.OTHER_LIBRARY -> XdNote(
            stringResource(R.string.xd_drv_eff_other, current.substringAfterLast('/')),
            tone = NoteTone.WARN,
        )
        DriverIdentity.Companion.Effective.CUSTOM_THEN -> XdNote(
            stringResource(R.string.xd_drv_eff_custom_then), tone = NoteTone.INFO,
        )
        DriverIdentity.Companion.Effective.RAN -> XdNote(
            stringResource(R.string.xd_drv_eff_ran), tone = NoteTone.OK,
        )
        null -> {}
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // going back is offered only for a previous driver other than the current one;
        // it is disabled once that driver's file no longer exists
        state.previous?.takeIf { prev -> prev != current }?.let { prev ->
            val gone = prev.isNotEmpty() && !File(prev).isFile
            XdButton(
                label = if (gone) stringResource(R.string.drv_previous_gone)
                       else stringResource(R.string.xd_drv_back_to, name(prev)),
                onClick = { state.select(prev, current) }, size = XdButtonSize.SM,
                icon = XdIcons.reset, enabled = !gone,
            )
        }
        // Selecting the empty path is pointless when current is already blank, so the button is
        // left out rather than disabled.
        if (!current.isBlank()) {
            XdButton(
                stringResource(R.string.xd_drv_use_system), { state.select("", current) },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
            )
        }
    }
}
