/*
 * Fills an installed-driver row's badge slot with up to three badges from flags the caller works
 * out: an optional in-use badge, then exactly one provenance badge, then an optional games badge.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge

/** Provenance + usage badge content inside each installed-driver row. */
internal class InstalledBadgesContent(
    private val inUse: Boolean,
    private val d: InstalledDriverPackage,
    private val usedByGames: Boolean,
) {
    @Composable
    fun RowScope.Content() {
        if (inUse) {
            XdBadge(text = stringResource(R.string.xd_drv_in_use), tone = BadgeTone.ACCENT)
        }
        // verifiedLayout chooses between an OK "checked" badge and a WARN "older import" badge, so
        // every row always carries one of them.
        if (d.verifiedLayout) {
            XdBadge(text = stringResource(R.string.xd_drv_badge_checked), tone = BadgeTone.OK)
        } else {
            XdBadge(text = stringResource(R.string.xd_drv_older_import), tone = BadgeTone.WARN)
        }
        // usedByGames comes from the card's scan of per-game settings, and this badge keeps the
        // default tone.
        if (usedByGames) {
            XdBadge(text = stringResource(R.string.xd_drv_badge_games))
        }
    }
}
