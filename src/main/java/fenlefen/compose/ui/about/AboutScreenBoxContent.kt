/*
 * Builds the About screen inside a width-aware box: a full-width hero card on top, then a grid
 * with the device card on one side and the shortcut and credits cards on the other. It keeps no
 * state of its own. Callers pass in state holders and callbacks, which the cards read or write
 * directly. The only write made here is setting showLicenses to true. Because the width test reads
 * maxWidth from BoxWithConstraintsScope, it can only be called inside a BoxWithConstraints.
 */
package fenlefen.compose.ui.about

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.Pair
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.design.XdTwoColumns

/**
 * The device list and report are passed down as State objects rather than plain values, so
 * DeviceCard reads them itself and can flip showReport without a callback.
 */
@Composable
internal fun BoxWithConstraintsScope.AboutScreenBoxContent(
    c: XdColors,
    device: State<List<Pair<Int, String>>>,
    context: Context,
    toast: XdToastState,
    showReport: MutableState<Boolean>,
    report: State<CoreReport?>,
    onUpdates: () -> Unit,
    onDiagnostics: () -> Unit,
    onSetup: () -> Unit,
    showLicenses: MutableState<Boolean>
) {

    // Two columns side by side only when the box is wider than 640dp.
    val twoCol = maxWidth > 640.dp
    // The 12dp spacing separates the hero card from the grid below it.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Hero spans the full column; the grid then carries the rest.
        XdCard(Modifier.fillMaxWidth()) {
            // The hero card receives only the color set and takes no state or callbacks.
            AboutHero(c)
        }

        // The comparison is strict, so a box exactly 640dp wide gives twoCol false and only 641dp
        // or more gives true; left holds the device card and right holds the two remaining cards
        // in order.
        XdTwoColumns(
            wide = twoCol,
            left = {
                DeviceCard(
                    device = device,
                    context = context,
                    toast = toast,
                    showReport = showReport,
                    report = report
                )
            },
            right = {
                // Updates / diagnostics / setup shortcuts.
                XdCard(
                    Modifier.fillMaxWidth(),
                    title = stringResource(R.string.xd_ab_shortcuts_head),
                    icon = XdIcons.spark
                ) {
                    // Top arrangement adds no gaps, so the rows sit flush and any separation
                    // between them comes from their dividers.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        ShortcutRow(
                            label = stringResource(R.string.lib_menu_updates),
                            icon = XdIcons.download,
                            onClick = onUpdates
                        )
                        ShortcutRow(
                            label = stringResource(R.string.lib_menu_diagnostics),
                            icon = XdIcons.bug,
                            onClick = onDiagnostics
                        )
                        // divider = false only on this last row, so nothing is drawn under the
                        // final shortcut while the first two rows keep their default.
                        ShortcutRow(
                            label = stringResource(R.string.lib_menu_setup),
                            icon = XdIcons.spark,
                            onClick = onSetup,
                            divider = false
                        )
                    }
                }
                // Credits, with a button that opens the licenses.
                XdCard(
                    Modifier.fillMaxWidth(),
                    title = stringResource(R.string.xd_ab_credits_head),
                    icon = XdIcons.info
                ) {
                    // The credits text uses the secondary foreground color and the small body
                    // style.
                    Text(
                        text = stringResource(R.string.xd_ab_credits_line),
                        color = c.fg2,
                        style = XdText.bodySm
                    )
                    // Tapping only sets showLicenses to true and never sets it back to false, so
                    // closing the licenses view depends on whoever observes that state.
                    XdButton(
                        label = stringResource(R.string.ab_licenses_open),
                        kind = XdButtonKind.GHOST,
                        size = XdButtonSize.SM,
                        onClick = { showLicenses.value = true }
                    )
                }
            }
        )
    }
}
