/*
 * Builds the install card by passing three step strings to Steps, then laying out the pick button
 * and free-space note in a wrapping FlowRow.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdColors

internal class InstallCard(
    private val all: Boolean,
    private val onPick: () -> Unit,
    private val busy: Boolean,
    private val free: Long?,
    private val size: (Long) -> String,
    private val c: XdColors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Only steps two and three depend on all; false picks the _game strings.
        Steps(
            listOf(
                stringResource(R.string.xd_cm_step1),
                stringResource(if (all) R.string.xd_cm_step2 else R.string.xd_cm_step2_game),
                stringResource(if (all) R.string.xd_cm_step3 else R.string.xd_cm_step3_game),
            ),
        )

        // FlowRow moves children to a new line when width runs out, with 12dp between items and
        // 8dp between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            with(InstallFlowRowContent(onPick, busy, free, size, c)) { invoke() }
        }
    }
}
