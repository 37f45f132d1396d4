/*
 * Builds the loading screen shown while a game boots: colors derived from the cover tint the whole
 * screen, the cover or a placeholder fills the middle, an optional details block follows, and a
 * list of boot steps closes it. GameLoadingScreen records the elapsed seconds at which each
 * BootStatus stage first appears into a state map. Steps reads that map to turn those offsets into
 * per-step durations. Whether a step counts as done, current or pending comes only from comparing
 * enum ordinals, so the declaration order of BootStatus.Stage must match the real boot order.
 */
package fenlefen.compose.ui.ingame

import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.WithCoverColors
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.rememberCoverColors

/**
 * Loading screen shown while a game boots.
 *
 * The screen is tinted with colors taken from the game's cover art and lists
 * the boot steps together with the time each finished step took.
 */
@Composable
fun GameLoadingScreen(
    status: BootStatus,
    cover: File?,
    systemName: String?,
    modifier: Modifier = Modifier,
    onCancel: (() -> Unit)? = null,
    details: LoadingDetails? = null,
) {
    // coverColors may be null, and then WithCoverColors receives null roles and accent.
    val coverColors = rememberCoverColors(cover)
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
    // True for covers whose decoded width is between 1 and 160 px.
    val portrait =
        remember(cover) {
            if (cover != null) {
                // inJustDecodeBounds reads only the image header, so no pixels are allocated. On a
                // decode failure BitmapFactory leaves outWidth at -1, and a thrown exception maps
                // to 0. Both fall outside 1..160, so portrait is false; for example, a width of
                // 120 gives true and 300 gives false. The result is remembered per cover, so the
                // header is read once per file.
                val width =
                    runCatching {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(cover.path, options)
                        options.outWidth
                    }.getOrDefault(0)
                width in 1..160
            } else {
                false
            }
        }

    WithCoverColors(roles = coverColors?.dyn, accent = coverColors?.accent) {
        XdBackdrop(
            modifier = modifier.fillMaxSize(),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Xd.spacing._10),
                modifier =
                    Modifier
                        .fillMaxSize()
                        .safeDrawingPadding()
                        .padding(horizontal = Xd.spacing._8, vertical = Xd.spacing._6),
            ) {
                // Top: close button
                Box(Modifier.fillMaxWidth()) {
                    if (onCancel != null) {
                        CloseButtonBorderThin(onClick = onCancel)
                    }
                }

                // Middle: cover fills remaining space, weighted so the
                // step list below gets the bottom slice.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    if (cover != null) {
                        // The loading and error slots show the same placeholder as the no-cover
                        // branch, so an unreadable file looks the same as a missing cover.
                        SubcomposeAsyncImage(
                            model = cover,
                            contentDescription = null,
                            filterQuality = FilterQuality.High,
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxSize(),
                            loading = {
                                PlaceholderAura(
                                    systemName = systemName,
                                    isPortrait = portrait,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            },
                            error = {
                                PlaceholderAura(
                                    systemName = systemName,
                                    isPortrait = portrait,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            },
                        )
                    } else {
                        PlaceholderAura(
                            systemName = systemName,
                            isPortrait = portrait,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }

                // Bottom: game info + steps block
                if (details != null) {
                    // Shown only when details are given. The glyph falls back to seal_gearwheel,
                    // and only the title line is accented and start-aligned.
                    DocumentRulesContainer(
                        glyph = details.glyph ?: Glyph.seal_gearwheel,
                        rules =
                            listOf(
                                {
                                    CaptionThin(
                                        text = details.title,
                                        font = HeptaCon,
                                        accent = true,
                                        textAlign = TextAlign.Start,
                                    )
                                },
                                { CaptionThin(text = details.destination) },
                                {
                                    CaptionThin(
                                        text = details.callingCards,
                                        painter = Glyph.seal_authenticity.captionPainter,
                                    )
                                },
                                {
                                    CaptionThin(
                                        text = details.api,
                                        painter = Glyph.seal_interface.captionPainter,
                                    )
                                },
                            ),
                        showDivider = true,
                        statBlock = true,
                    )
                }

                // Always rendered, even without details, and it shares the same offsets map that
                // the LaunchedEffect above fills.
                Steps(
                    status = status,
                    offsets = offsets,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun Steps(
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
