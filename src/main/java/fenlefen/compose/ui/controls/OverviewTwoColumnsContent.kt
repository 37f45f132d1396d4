/*
 * Builds the motion summary card for the controls overview. The card shows one key-value table and
 * a small button that asks the caller to open the "motion" section. The table rows are built in a
 * fixed order: the global rumble setting, then one row per pad that has its own rumble override,
 * then gyro aim and unbuffered input.
 */
package fenlefen.compose.ui.controls

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv

/** Motion card shown in the overview's two-column layout. */
@Composable
internal fun ColumnScope.OverviewTwoColumnsContent(
    pads: List<TestedDevice>,
    options: ControlOptions,
    onSection: (String) -> Unit,
    rumble: PadRumbleState,
) {
    XdCard(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(R.string.xd_ctl_card_motion),
        icon = XdIcons.vibrate,
    ) {
        // The global rumble row always comes first, and it is a one-element list so it can be
        // joined with the other row lists.
        val rumbleRow = listOf(
            stringResource(R.string.xd_ctl_kv_rumble) to rumbleLabel(options.rumble)
        )
        // mapNotNull drops every pad for which rumble.own returns null, so only pads with an
        // override get a row. For example, with three pads where just one has an override, only
        // that one pad appears, labelled with the pad name.
        val ownRows = pads.mapNotNull { pad ->
            rumble.own(pad.descriptor)?.let { pad.name to it }
        }.map { (name, intensity) ->
            name to stringResource(R.string.xd_ctl_kv_own, rumbleLabel(intensity))
        }
        val moreRows = listOf(
            stringResource(R.string.xd_mo_gyro_aim) to aimLabel(options.gyroAim),
            stringResource(R.string.xd_mo_unbuffered) to
                stringResource(if (options.unbufferedInput) R.string.xd_on else R.string.xd_off),
        )
        // List concatenation keeps the order global, per-pad, then extra rows; if there are no
        // pads, the table holds just the three fixed rows.
        XdKv(rows = rumbleRow + ownRows + moreRows)
        // onSection receives the literal key "motion", so the caller must recognise that string.
        XdButton(
            label = stringResource(R.string.xd_open),
            onClick = { onSection("motion") },
            size = XdButtonSize.SM,
        )
    }
}
