/*
 * Loads stored benchmark runs grouped by title on the IO dispatcher, lets the user pick a title
 * and tag each of its runs as side A or B, and shows the comparison that Benchmark.compare derives
 * from those tags. Data flows from load() into byTitle, then into titles sorted by most recent
 * run, then the current title, whose runs feed both RunsCard and ResultCard. The labels map, keyed
 * by run id and holding only 'A' or 'B', is the shared state: RunRow writes it, ResultCard and
 * Bars read it, and choosing another title clears it. HowSheet is a modal opened from the trailing
 * header button.
 */
package fenlefen.compose.ui.benchmark

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.data.MissingTitles
import fenlefen.compose.sessions.Benchmark
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText

/** A/B side colours — fixed, theme-independent. */
private val SIDE_A = Color(0xFF4F8EF0)
private val SIDE_B = Color(0xFFE5873E)

/**
 * Only 'A' and 'B' have a colour; null (an unlabelled run) or any other char gives null, so
 * callers fall back to a theme surface colour.
 */
private fun sideColor(c: Char?): Color? = when (c) {
    'A' -> SIDE_A
    'B' -> SIDE_B
    else -> null
}

/**
 * **Compare Runs** screen. Pick the A/B side of stored runs of a game,
 * then compare: bar chart + per-pair deltas + a verdict.
 *
 * [load], [links] and [labels] can be injected; by default runs come from [BenchmarkRuns].
 */
@Composable
fun BenchmarkScreen(
    onBack: () -> Unit,
    /** Title to select initially, if any. */
    initialTitle: String? = null,
    links: BenchmarkLinks = BenchmarkLinks(),
    labels: SnapshotStateMap<String, Char> = remember { mutableStateMapOf() },
    load: suspend () -> Map<String, List<BenchCandidate>> = { BenchmarkRuns.load() },
) {
    // Null means loading is still in progress, which is kept apart from an empty map (no runs at
    // all, shown as EmptyCard); plain remember means the data is loaded again whenever the screen
    // re-enters composition.
    var byTitle by remember { mutableStateOf<Map<String, List<BenchCandidate>>?>(null) }

    // Selected title; starts as the preselected one, upper-cased.
    var selected by rememberSaveable { mutableStateOf(initialTitle?.uppercase()) }
    // Saveable so the how-to sheet stays open across activity recreation.
    var howOpen by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so load() runs once per entry into composition; assigning the result to
    // byTitle triggers the recomposition that leaves the loading state.
    LaunchedEffect(Unit) {
        byTitle = withContext(Dispatchers.IO) { load() }
    }
    // Titles are ordered by the newest startedAt among their runs, so the game benchmarked last
    // comes first: a title with runs at 100 and 300 sorts ahead of one with a single run at 200.
    val titles = byTitle.orEmpty().entries.sortedByDescending { (_, runs) -> runs.maxOf { it.run.startedAt } }

    // Never let a stored title point at a game with no runs.
    val current = selected?.takeIf { byTitle?.containsKey(it) == true } ?: titles.firstOrNull()?.key

    // Fallback chain for a title's label: the name from links, then a name derived from the first
    // run's gamePath, then the raw title id.
    val displayName: (String) -> String = { titleId ->
        links.gameNameFor(titleId)
            ?: byTitle?.get(titleId)?.firstOrNull()?.let { MissingTitles.nameFromPath(it.run.gamePath, titleId) }
            ?: titleId
    }

    // The trailing ghost button only flips howOpen; the sheet itself is drawn after the scaffold.
    XdSingleScreen(
        title = stringResource(R.string.lib_menu_compare_runs),
        subtitle = stringResource(R.string.xd_bm_sub),
        onBack = onBack,
        icon = XdIcons.ab,
        headerActions = {
            XdButton(
                stringResource(R.string.xd_bm_how),
                onClick = { howOpen = true },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                icon = XdIcons.info,
            )
        },
    ) {
        // Three states in order: still loading, loaded with no titles, or loaded with at least one
        // title, which guarantees current is non-null in the last branch.
        when {
            byTitle == null -> LoadingCard()
            titles.isEmpty() -> EmptyCard(stringResource(R.string.bm_none))
            else -> {
                // Labels are cleared on every selection so A/B picks from one game never carry
                // over into another game's comparison.
                GamePicker(
                    selectedName = current?.let(displayName) ?: "",
                    candidates = titles.map { it.key to displayName(it.key) },
                    onSelect = { selected = it; labels.clear() },
                )
                // Falls back to an empty list when there is no current title or it has no entry.
                val runs = byTitle?.get(current).orEmpty()
                RunsCard(
                    title = current?.let(displayName) ?: "",
                    runs = runs,
                    labels = labels,
                )
                // Keying on labels.toMap() takes a copy compared by content and also reads the
                // snapshot map, so compare re-runs when a label changes or new data arrives, not
                // on every recomposition.
                ResultCard(
                    result = remember(byTitle, labels.toMap()) { Benchmark.compare(runs, labels) },
                    runs = runs,
                    labels = labels,
                )
            }
        }
    }

    // Shown on top of the screen while howOpen is true; dismissing either way resets the flag.
    if (howOpen) HowSheet(onDismiss = { howOpen = false })
}

/**
 * Formats epoch milliseconds as short date and time in the device's default locale and time zone.
 */
private fun whenText(millis: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(millis))

/* -------------------------------------------------------------------------- */
/* Runs card — per-row A/B selectors                                           */
/* -------------------------------------------------------------------------- */

@Composable
private fun RunsCard(
    title: String,
    runs: List<BenchCandidate>,
    labels: SnapshotStateMap<String, Char>,
) {
    // The meta text passes runs.size both as the plural selector and as the format argument, so "1
    // run" and "N runs" get the correct wording.
    XdCard(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(R.string.xd_bm_runs_of, title),
        icon = XdIcons.timeline,
        meta = pluralStringResource(R.plurals.xd_bm_runs_n, runs.size, runs.size),
    ) {
        Column {
            // i is zero-based; the row shows i + 1 as its run number.
            runs.forEachIndexed { i, cand ->
                val ch = labels[cand.run.runId]
                RunRow(
                    index = i + 1,
                    cand = cand,
                    ch = ch,
                    onChange = { new ->
                        if (new == null) {
                            // Choosing the middle option removes the entry instead of storing a
                            // placeholder, so the map only ever holds 'A' or 'B' and a missing key
                            // means unlabelled.
                            labels.remove(cand.run.runId)
                        } else {
                            labels[cand.run.runId] = new
                        }
                    },
                )
                // Dividers go between rows only, never after the last, and are skipped in
                // controller mode where each row is its own rounded tile.
                if (i < runs.lastIndex && !Xd.colors.controller) {
                    HorizontalDivider(thickness = 1.dp, color = Xd.colors.line)
                }
            }
        }
    }
}

@Composable
private fun RunRow(index: Int, cand: BenchCandidate, ch: Char?, onChange: (Char?) -> Unit) {
    // Builds a one-run summary: a title line with time and median FPS, and a details line joined
    // with " · " in which optional items appear only when the bench carries them.
    val c = Xd.colors
    val b = cand.bench
    val off = stringResource(R.string.bm_off)
    // The p99 frame time is shown as an upper bound, such as "< 18 ms", or as the n/a string when
    // it was not recorded.
    val timing = stringResource(
        R.string.xd_bm_run_details,
        b.pctLowFps,
        b.frameTimeP99Ms?.let { "< $it ms" } ?: stringResource(R.string.bm_na),
    )
    val startedAt = whenText(cand.run.startedAt)
    val stamp = stringResource(R.string.xd_bm_run_title, startedAt, b.medianFps)
    // Driver name and info from the run, else the bench's own driver field.
    val driver = cand.run.driver?.let { d ->
        listOf(d.driverName, d.driverInfo).filter { it.isNotBlank() }.joinToString(" ").ifBlank { null }
    } ?: b.gpuDriver ?: stringResource(R.string.bm_driver_unknown)
    // Order of items is fixed: timing, sampled seconds and driver always appear, then frame
    // generation, start battery temperature, limits, refresh cap, display rates and markers when
    // present.
    val details = buildList {
        add(timing)
        add("${b.sampledSeconds} s")
        add(driver)
        if (b.fgActive) add("FG")
        b.startBatteryC?.let { add(stringResource(R.string.bm_started_at, it)) }
        // A limit of 0 means no limit.
        b.fpsLimits.takeIf { it.isNotEmpty() }?.let { limits ->
            add(stringResource(R.string.bm_limit, limits.joinToString("/") { if (it == 0) off else it.toString() }))
        }
        // refreshCap is three-state: true and false pick capped or uncapped wording, null adds
        // nothing.
        b.guestRefreshCap?.let { add(stringResource(if (it) R.string.bm_vblank_capped else R.string.bm_vblank_uncapped)) }
        // Several rates are joined with slashes before the unit, such as "60/120 Hz".
        b.displayHz.takeIf { it.isNotEmpty() }?.let { add(it.joinToString("/") + " " + "Hz") }
        // Zero markers adds nothing; a positive count uses the plural resource with the count as
        // argument.
        b.markers.takeIf { it > 0 }
            ?.let { add(pluralStringResource(R.plurals.bm_markers, it, it)) }
    }.joinToString(" · ")
    // Content description of the A/–/B selector.
    val sideLabel = stringResource(R.string.xd_bm_side_cd, startedAt)

    // In controller mode the row gets its own rounded s1 background, wider horizontal padding and
    // a bottom gap, replacing the dividers used otherwise.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (c.controller) Modifier
                    .padding(bottom = 6.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.s1)
                else Modifier,
            )
            .padding(horizontal = if (c.controller) 12.dp else 2.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Badge shows the side letter, or the run number when unlabelled.
        SideBadge(ch, index)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(stamp, color = c.fg, style = XdText.label)
            Text(details, color = c.fg3, style = XdText.small)
        }
        // '-' stands for unlabelled inside the control only; it is mapped to null before onChange,
        // so it never reaches the labels map.
        XdSegmented(
            options = listOf('A' to "A", '-' to "–", 'B' to "B"),
            value = ch ?: '-',
            onChange = { onChange(if (it == '-') null else it) },
            modifier = Modifier.semantics { contentDescription = sideLabel },
            compact = true,
        )
    }
}

/**
 * An unlabelled run shows its number on the neutral s3 surface; a labelled run shows its letter in
 * white on the side colour.
 */
@Composable
private fun SideBadge(ch: Char?, index: Int) {
    val c = Xd.colors
    Box(
        modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(sideColor(ch) ?: c.s3),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = ch?.toString() ?: index.toString(),
            color = if (ch != null) Color.White else c.fg2,
            style = XdText.label.copy(fontSize = 13.sp),
        )
    }
}

/* -------------------------------------------------------------------------- */
/* Result card + bars                                                          */
/* -------------------------------------------------------------------------- */

@Composable
private fun ResultCard(
    result: Benchmark.Result,
    runs: List<BenchCandidate>,
    labels: SnapshotStateMap<String, Char>,
) {
    val c = Xd.colors
    XdCard(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.xd_bm_result), icon = XdIcons.ab) {
        // With no labels at all and too little for a verdict, only a prompt is shown and the rest
        // of the card is skipped; once any run is labelled, the verdict and notes appear even if
        // they still say there is not enough.
        if (result.outcome == Benchmark.Verdict.NotEnough && labels.isEmpty()) {
            XdNote(stringResource(R.string.xd_bm_pick), tone = NoteTone.INFO)
            return@XdCard
        }
        // Verdict first, warnings listed below it.
        XdNote(
            verdictText(result.outcome),
            tone = when (result.outcome) {
                // Warning-type verdicts use the warn tone, decisive or equal results use the OK
                // tone, and any other verdict, such as NotEnough, falls back to info.
                Benchmark.Verdict.FixWarnings, is Benchmark.Verdict.Disagree -> NoteTone.WARN

                is Benchmark.Verdict.Faster, is Benchmark.Verdict.Slower,
                Benchmark.Verdict.Same -> NoteTone.OK

                else -> NoteTone.INFO
            },
        )
        // Each note gets a small warn-tinted icon aligned to the top of its text, so multi-line
        // notes stay readable.
        if (result.notes.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                result.notes.forEach { note ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            XdIcons.warn,
                            null,
                            Modifier
                                .padding(top = 2.dp)
                                .size(14.dp),
                            tint = c.warn,
                        )
                        Text(warningText(note), color = c.fg2, style = XdText.bodySm)
                    }
                }
            }
        }

        // Bars and per-side summary only when both sides have a result.
        val labelled = runs.filter { labels[it.run.runId] != null }
        // a and b are the per-side summaries from compare; the chart, legend, summaries and
        // key-value rows need both, so nothing below is drawn when either side is null.
        val a = result.a
        val b = result.b
        if (a != null && b != null) {
            // Only labelled runs are drawn, in their original list order, so bar positions follow
            // run order rather than side.
            Bars(labelled, labels)
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Legend("A", SIDE_A)
                Legend("B", SIDE_B)
                Text(
                    stringResource(R.string.xd_bm_legend),
                    color = c.fg3,
                    style = XdText.small,
                    modifier = Modifier.weight(1f),
                )
            }

            // Per-side summary: median FPS, low FPS and run count.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Sides are always shown A then B, each in an equal-width tile tinted with its
                // side colour.
                listOf('A' to a, 'B' to b).forEach { (ch, s) ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.s2)
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // String.format uses the default locale, so the decimal separator can
                        // differ, such as 59,5 instead of 59.5.
                        Text(
                            "%.1f FPS".format(s.medianFps),
                            color = sideColor(ch) ?: c.fg,
                            style = XdText.kpi.copy(fontSize = 20.sp),
                        )
                        // s.runs picks the plural form and is also a format argument; the p99
                        // clause is appended only when the side has a p99 value.
                        val sideText = pluralStringResource(
                            R.plurals.bm_side, s.runs,
                            ch.toString(), s.runs, s.medianFps, s.lowFps,
                        ) + (
                            s.frameTimeP99Ms
                                ?.let { ", " + stringResource(R.string.bm_side_p99, it) }
                                ?: ""
                            )
                        Text(
                            sideText,
                            color = c.fg3,
                            style = XdText.small,
                            modifier = Modifier.padding(top = 3.dp),
                        )
                    }
                }
            }

            // listOfNotNull drops absent rows: order is always present, the changed row only when
            // exactly one change was found (singleOrNull gives null for zero or several), and
            // pairs only when there is at least one pair delta.
            XdKv(
                listOfNotNull(
                    stringResource(R.string.xd_bm_k_order) to
                        (result.order.toList().joinToString(" ") + if (result.balanced) " ${stringResource(R.string.bm_balanced)}" else ""),
                    result.changes.singleOrNull()?.let {
                        stringResource(R.string.xd_bm_k_changed) to changeText(it)
                    },
                    result.pairDeltas.takeIf { it.isNotEmpty() }?.let {
                        // Positive deltas get an explicit plus sign while negatives keep their
                        // own, so [3, -2, 0] reads "+3, -2, 0".
                        stringResource(R.string.xd_bm_k_pairs) to
                            stringResource(
                                R.string.xd_bm_v_pairs,
                                it.joinToString { d -> if (d > 0) "+$d" else "$d" },
                            )
                    },
                ),
            )
        }
    }
}

@Composable
private fun Bars(runs: List<BenchCandidate>, labels: SnapshotStateMap<String, Char>) {
    val c = Xd.colors
    // The floor of 1 avoids division by zero when the list is empty or every median is 0; 4 is
    // added for headroom, and 0.78 leaves room for the value and letter labels. Example: with a
    // maximum of 60 the scale is 64, so a 60-FPS bar takes 60 / 64 × 0.78 ≈ 0.73 of the available
    // height and a 30-FPS bar ≈ 0.37.
    val maxFps = (runs.maxOfOrNull { it.bench.medianFps } ?: 1).coerceAtLeast(1)
    val scale = maxFps + 4
    Row(
        Modifier
            .fillMaxWidth()
            .height(132.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(c.s2)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each run gets a fixed 38 dp column holding its value, its bar and its side letter, and
        // the group is centred horizontally.
        runs.forEach { cand ->
            val ch = labels[cand.run.runId]
            Column(
                Modifier
                    .width(38.dp)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Bottom,
            ) {
                Text(cand.bench.medianFps.toString(), color = c.fg, style = XdText.monoNum)
                Box(
                    Modifier
                        .padding(vertical = 4.dp)
                        .width(26.dp)
                        .fillMaxHeight(cand.bench.medianFps.toFloat() / scale * 0.78f)
                        .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                        .background(sideColor(ch) ?: c.s4),
                )
                // Callers pass labelled runs only, so the letter is normally present; an
                // unlabelled run would get an empty label and the neutral s4 bar colour.
                Text(ch?.toString() ?: "", color = c.fg3, style = XdText.small, textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun Legend(label: String, color: Color) {
    // A 10 dp rounded swatch followed by its label, matching the bar colours for one side.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.size(10.dp).clip(RoundedCornerShape(3.dp)).background(color))
        Text(label, color = Xd.colors.fg2, style = XdText.small)
    }
}

/* -------------------------------------------------------------------------- */
/* How-to sheet                                                                */
/* -------------------------------------------------------------------------- */

@Composable
private fun HowSheet(onDismiss: () -> Unit) {
    val c = Xd.colors
    // The four steps are numbered from 1 by their list position; only the third resource takes a
    // format argument.
    val steps = listOf(
        stringResource(R.string.xd_bm_how_1),
        stringResource(R.string.xd_bm_how_2),
        stringResource(R.string.xd_bm_how_3, 30),
        stringResource(R.string.xd_bm_how_4),
    )
    XdSheet(
        title = stringResource(R.string.xd_bm_how),
        onDismiss = onDismiss,
        footer = { XdButton(stringResource(R.string.xd_bm_got_it), onClick = onDismiss, kind = XdButtonKind.PRIMARY) },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            steps.forEachIndexed { i, step ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .background(c.s3),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text((i + 1).toString(), color = c.fg2, style = XdText.monoNum)
                    }
                    Text(
                        step,
                        color = c.fg2,
                        style = XdText.bodySm,
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 1.dp),
                    )
                }
            }
        }
        // The fifth text sits below the numbered list as an info note and gets no step number.
        XdNote(stringResource(R.string.xd_bm_how_5), tone = NoteTone.INFO)
    }
}
