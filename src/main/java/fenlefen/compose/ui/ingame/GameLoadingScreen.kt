/*
 * The loading screen shown while a game boots. GameLoadingScreen records the elapsed seconds at
 * which each BootStatus stage first appears into a state map and hands everything to
 * GameLoadingScreenContent. Steps reads that map to turn those offsets into per-step durations.
 * Whether a step counts as done, current or pending comes only from comparing enum ordinals, so
 * the declaration order of BootStatus.Stage must match the real boot order.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

/** Loading screen shown while a game boots: the cover, the game's name, its details and the boot steps. */
@Composable
fun GameLoadingScreen(
    status: BootStatus,
    backdropFile: File?,
    label: String,
    onCancel: (() -> Unit)?,
    details: LoadingDetails?,
    modifier: Modifier = Modifier,
) {
    // Remembered without a key, so offsets survive recomposition for the life of this screen and
    // are never cleared. Each entry maps a stage to the status.seconds value seen when that stage
    // first became current.
    val offsets = remember { mutableStateMapOf<BootStatus.Stage, Long>() }
    // Record the elapsed seconds at which each stage was first reached.
    LaunchedEffect(status.stage) {
        // Keeps only the first offset. If status returns to a stage it already reached, the
        // original time stays. A stage that is skipped over never gets an entry.
        if (!offsets.containsKey(status.stage)) {
            offsets[status.stage] = status.seconds
        }
    }
    GameLoadingScreenContent(
        modifier = modifier,
        art = backdropFile,
        onCancel = onCancel,
        name = label,
        smart = false,
        status = status,
        details = details ?: LoadingDetails(),
        started = offsets,
    )
}

@Composable
internal fun Steps(
    status: BootStatus,
    offsets: Map<BootStatus.Stage, Long>,
    modifier: Modifier = Modifier,
) {
    val colors = Xd.colors
    Column(
        modifier = modifier.widthIn(max = 560.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Iterates in enum declaration order. Stages before the current one are done, the current
        // one is in progress, and later ones are pending.
        BootStatus.Stage.entries.forEach { stage ->
            val isDone = stage.ordinal < status.stage.ordinal
            val isCurrent = stage == status.stage

            val label =
                when (stage) {
                    BootStatus.Stage.EMULATOR -> stringResource(R.string.xd_boot_step_emulator)

                    BootStatus.Stage.GAME -> stringResource(R.string.xd_boot_step_game)

                    BootStatus.Stage.GRAPHICS -> {
                        if (isDone || isCurrent) {
                            // The plural quantity must be an Int, so the Long pipeline count is
                            // clamped to Int.MAX_VALUE rather than truncated. The unclamped Long
                            // is still passed as the format argument that is displayed.
                            pluralStringResource(
                                R.plurals.xd_boot_step_graphics_n,
                                status.pipelines.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                                status.pipelines,
                            )
                        } else {
                            stringResource(R.string.xd_boot_step_graphics)
                        }
                    }

                    BootStatus.Stage.FIRST_FRAME -> {
                        stringResource(R.string.xd_boot_step_first_frame)
                    }
                }

            val timing =
                if (isDone) {
                    // A done stage's duration is the next recorded offset minus its own. For
                    // example, with EMULATOR at 0, GAME at 3 and current GRAPHICS at 10, EMULATOR
                    // shows 3 and GAME shows 7. Later stages that have no entry are skipped to
                    // find the next recorded one. If none is found, the current seconds are used
                    // instead. A missing base counts as 0, so that step shows the total elapsed
                    // time.
                    val base = offsets[stage] ?: 0L
                    val nextOffset =
                        BootStatus.Stage.entries
                            .drop(stage.ordinal + 1)
                            .firstNotNullOfOrNull { offsets[it] }
                            ?: status.seconds
                    // Clamping at zero keeps an out-of-order offset from showing a negative
                    // duration.
                    stringResource(R.string.xd_boot_seconds, (nextOffset - base).coerceAtLeast(0L))
                } else {
                    null
                }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val iconVector =
                    when {
                        isDone -> XdIcons.checkCircle
                        isCurrent -> XdIcons.refresh
                        else -> XdIcons.clock
                    }
                val iconTint =
                    when {
                        isDone -> colors.acc
                        isCurrent -> colors.fg
                        else -> colors.fg3
                    }

                Icon(
                    imageVector = iconVector,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.size(20.dp),
                )

                // weight with fill = false lets a long label take up the free space, and shrink if
                // needed, without forcing the row wider, so the timing text stays visible.
                Text(
                    text = label,
                    style = XdText.body.copy(fontSize = 15.sp),
                    color = if (isDone || isCurrent) colors.fg else colors.fg3,
                    modifier = Modifier.weight(1f, fill = false),
                )

                // Only finished steps carry a timing. The running step shows none until a later
                // stage begins.
                if (timing != null) {
                    Text(
                        text = timing,
                        style = XdText.monoSm,
                        color = colors.fg3,
                    )
                }
            }
        }
    }
}
