/*
 * Builds the driver XdCard with the chip icon and a localized title. Its four dependencies pass
 * unchanged to DriverCardBody, which draws the card's contents. The body's group key matches the
 * number DriverCardBody reports in its own trace event.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

/** The summary's driver `XdCard`. */
internal class DriverCardContent(
    private val links: SettingsLinks,
    private val context: Context,
    private val editing: SettingsEditing,
    private val lastDriver: MutableState<String?>,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Matching change flags together with a skipping composer leave the card as it was,
        // without running XdCard again.
        if (changed and 0x11 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1985821585,
                    changed,
                    -1,
                    "fenlefen.compose.ui.settings.Summary.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:282)",
                )
            }
            // A trace started above is closed only after XdCard returns and only while tracing is
            // in progress. Any new exit added inside this branch must still reach the
            // traceEventEnd call.
            XdCard(
                title = stringResource(R.string.xd_set_driver),
                icon = XdIcons.chip,
                body =
                    rememberComposableLambda(
                        -2010696019,
                        true,
                        DriverCardBody(links, context, editing, lastDriver),
                    ),
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
