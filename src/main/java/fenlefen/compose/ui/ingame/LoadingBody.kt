/*
 * The body of the loading screen: the cover beside the game's name, what it starts with (profile,
 * title id, own settings, options, badges) and the boot steps, with a "still working" line once a
 * stage has taken long.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.delay
import fenlefen.compose.R
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

/**
 * Needs the BoxWithConstraintsScope receiver for maxWidth, which sizes the cover. The started map
 * is only passed on to Steps, together with status.
 */
@Composable
internal fun BoxWithConstraintsScope.LoadingBody(
    art: File?,
    name: String,
    smart: Boolean,
    status: BootStatus,
    colors: XdColors,
    details: LoadingDetails,
    started: SnapshotStateMap<BootStatus.Stage, Long>,
) {
    // The "still working" line shows after 20 s in the same stage.
    var slow by remember { mutableStateOf(false) }
    // Keyed on the stage alone, so each new stage cancels the pending delay, hides the line and
    // starts a fresh 20 s wait. Updates to seconds or pipelines within the same stage do not
    // restart it.
    LaunchedEffect(status.stage) {
        slow = false
        delay(20_000)
        slow = true
    }
    // 22% of the available width, clamped to 96–220dp. For example, 800dp gives 176dp, 300dp gives
    // 66dp raised to 96dp, and 1200dp gives 264dp lowered to 220dp.
    val coverWidth = (maxWidth * 0.22f).coerceIn(96.dp, 220.dp)
    Row(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GameCover(art, name, smart, Modifier.width(coverWidth))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.xd_boot_title), color = colors.fg3, style = XdText.cardHead)
            Text(name, color = colors.fg, style = XdText.h2)
            // The profile and title id lines appear only when those details are non-null.
            details.profile?.let { Text(stringResource(R.string.xd_boot_signs_in, it), color = colors.fg2, style = XdText.bodySm) }
            details.titleId?.let { Text(it, color = colors.fg3, style = XdText.monoSm) }
            // The count is passed twice: once to pick the plural form and once as the format
            // argument. The line is hidden at zero.
            if (details.ownSettings > 0) {
                Text(pluralStringResource(R.plurals.xd_boot_own_settings, details.ownSettings, details.ownSettings), color = colors.fg2, style = XdText.bodySm)
            }
            if (details.withOptions) Text(stringResource(R.string.xd_boot_with_options), color = colors.fg2, style = XdText.bodySm)
            // The badges share one line, separated by a middle dot, in the accent colour.
            if (details.badges.isNotEmpty()) Text(details.badges.joinToString(" · "), color = colors.acc, style = XdText.small)
            Steps(status, started, Modifier.padding(top = 8.dp))
            if (slow) Text(stringResource(R.string.boot_still_working), color = colors.fg3, style = XdText.small)
        }
    }
}
