/*
 * Wraps the interface options in an XdCard with the monitor icon and a localized title. It hands
 * the SettingsPanelState through to InterfaceLevelContent, which renders the card's body.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

/** The summary's interface `XdCard`. */
internal class InterfaceCardContent(private val panelLevel: SettingsPanelState) :
    (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // When the change flags match this pattern and the composer can skip, nothing is
        // recomposed and the previous card stays.
        if (changed and 0x11 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    217616174,
                    changed,
                    -1,
                    "fenlefen.compose.ui.settings.Summary.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:276)",
                )
            }
            XdCard(
                title = stringResource(R.string.xd_set_interface),
                icon = XdIcons.monitor,
                body = rememberComposableLambda(192741740, true, InterfaceLevelContent(panelLevel)),
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
