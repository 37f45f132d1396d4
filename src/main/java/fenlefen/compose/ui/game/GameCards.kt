/*
 * The cards of the per-game page: hero, overview, performance, content, data and compatibility.
 * One instance holds the page's state for a composition; each card is a composable member that
 * reads it. The small card pieces (GameCardsContent*, GameCardsData*, PatchesCardRow, runs and
 * timeline parts) live in their own files and take this class.
 */
package fenlefen.compose.ui.game

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.patches.PatchFile
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.RunState
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdLink
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdStatusPill
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.library.CoverArt
import fenlefen.compose.ui.library.GameActions
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.LibraryData
import fenlefen.compose.ui.library.compatShortText
import fenlefen.compose.ui.library.formatSize
import fenlefen.compose.ui.library.tone

/** The page's cards for [game]; [onSection] jumps to another section by key. */
class GameCards(
    val game: Game,
    val data: LibraryData,
    val info: GameLibraryViewModel.GameDetails?,
    val art: CoverArt,
    val actions: GameActions,
    val library: GameLibraryViewModel,
    val patches: GamePatchesViewModel?,
    val patchesState: GamePatchesViewModel.UiState,
    val links: GameScreenLinks,
    val activeProfile: String,
    val onSection: (String) -> Unit,
    val quick: @Composable () -> Unit,
    val overrideCount: Int,
) {
    /** The last run of the game, if any. */
    val run: SessionRun? get() = info?.run

    /** A patch file's short name: its variant, else the file name. */
    fun fileLabel(file: PatchFile): String =
        file.variantLabel.trim(' ', '-').ifEmpty { file.fileName.removeSuffix(".patch.toml") }

    /** When [run] started, as date and time. */
    @Composable
    fun runWhen(run: SessionRun): String = DateUtils.formatDateTime(
        LocalContext.current,
        run.startedAt,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH,
    )

    /** How [run] ended, when it did not end normally. */
    @Composable
    fun runEnding(run: SessionRun): String? = when (run.state) {
        RunState.FAILED -> run.exitDescription ?: stringResource(R.string.xd_perf_crash)
        RunState.INTERRUPTED -> run.exitDescription ?: stringResource(R.string.xd_dg_interrupted)
        else -> null
    }

    /** Updates, DLC and patch counts; [compact] leaves out the patch row. */
    @Composable
    fun ContentFacts(compact: Boolean) {
        val none = stringResource(R.string.xd_game_none)
        val rows = buildList {
            add(stringResource(R.string.xd_game_tu) to (info?.updates?.takeIf { it.isNotEmpty() }?.joinToString() ?: none))
            add(stringResource(R.string.xd_game_dlc) to (info?.dlc?.takeIf { it > 0 }?.toString() ?: none))
            if (!compact) {
                val patchesText = info?.patchesTotal?.let { "${info.patchesEnabled ?: 0}/$it" } ?: none
                add(stringResource(R.string.xd_game_patches) to patchesText)
            }
        }
        XdKv(rows)
    }

    /** Cover, name, last play and the Play button. */
    @Composable
    fun Hero(onPlay: () -> Unit) {
        val c = Xd.colors
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.size(96.dp)) { GameCover(art.model, game.name, art.smart, radius = 6.dp) }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(game.name, style = XdText.cardHead, color = c.fg)
                run?.let { Text(stringResource(R.string.xd_game_hero_last, runWhen(it)), style = XdText.small, color = c.fg3) }
                XdStatusPill(compatShortText(data.status(game)), tone(data.status(game)))
                XdButton(
                    stringResource(R.string.lib_play),
                    onPlay,
                    kind = XdButtonKind.PRIMARY,
                    size = XdButtonSize.LG,
                    icon = XdIcons.play,
                    enabled = !actions.preparing,
                )
            }
        }
    }

    /** Touch landing page: hero, pinned settings, facts and compatibility. */
    @Composable
    fun Overview() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Hero { actions.play(game) }
            XdCard(title = stringResource(R.string.xd_game_sec_quick), icon = XdIcons.pin) { quick() }
            XdCard(title = stringResource(R.string.xd_game_tu_dlc), icon = XdIcons.box) { ContentFacts(false) }
            Compatibility()
            XdLink(stringResource(R.string.xd_game_ov_perf_link), { onSection(GameSections.PERF) })
        }
    }

    /** KPIs of a run, its settings and events, the runs list and report actions. */
    @Composable
    fun Performance() {
        val c = Xd.colors
        var chosen by remember(run?.runId) { mutableStateOf(run) }
        var showRuns by remember { mutableStateOf(false) }
        val shown = chosen
        val events = produceState<RunEventLog?>(info?.events, shown?.runId) {
            ProduceRunEvents(shown, this@GameCards, info?.events)
        }
        val allEvents = remember(shown?.runId) { mutableStateOf(false) }
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            XdCard(title = stringResource(R.string.xd_game_sec_perf), icon = XdIcons.chart, meta = shown?.let { runWhen(it) }) {
                val perf = shown?.performance
                if (perf == null) {
                    Text(stringResource(R.string.xd_perf_none_yet), style = XdText.note, color = c.fg3)
                } else {
                    BoxWithConstraints(Modifier.fillMaxWidth()) {
                        PerfBodyBoxContent(perf.fpsPercentile(0.5), perf.fpsPercentile(0.05), perf.frameTimeUpperMs(0.99), perf)(this)
                    }
                }
                GameCardsPerformanceActions(shown, this@GameCards, events)
                if ((info?.runs?.size ?: 0) > 1) {
                    XdLink(stringResource(R.string.xd_perf_sessions_title), { showRuns = true })
                }
            }
            if (shown != null) {
                XdCard(title = stringResource(R.string.xd_perf_settings_title), icon = XdIcons.sliders) {
                    val lines = shown.settingsAtBoot?.map { (k, v) -> "$k = $v" }
                    SettingsInEffectContent(lines, c).run { Content() }
                }
            }
            events.value?.let { log ->
                XdCard(title = stringResource(R.string.lib_timeline), icon = XdIcons.timeline) {
                    TimelineEvents(log, c, allEvents)
                }
            }
        }
        if (showRuns) {
            XdSheet(onDismiss = { showRuns = false }, title = stringResource(R.string.xd_perf_sessions_title)) {
                RunsSheetContent(info?.runs.orEmpty(), this@GameCards, shown) { chosen = it; showRuns = false }.run { Content() }
            }
        }
    }

    /** File facts, updates/DLC and the patch switches. */
    @Composable
    fun Content() {
        val c = Xd.colors
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            GameCardsContentFileColumn(this@GameCards).run { invoke() }
            GameCardsContentDlcColumn(this@GameCards).run { invoke() }
            XdCard(title = stringResource(R.string.xd_game_patches_title), icon = XdIcons.patch) {
                val loaded = patchesState as? GamePatchesViewModel.UiState.Loaded
                val files = loaded?.files.orEmpty()
                if (files.isEmpty()) {
                    Text(stringResource(R.string.xd_game_patches_none), style = XdText.note, color = c.fg3)
                } else {
                    val row = PatchesCardRow(c, this@GameCards, null)
                    val multi = files.size > 1
                    for (file in files) for (entry in file.entries) row(file, entry, multi)
                }
                XdButton(
                    stringResource(R.string.xd_game_patches_manage),
                    links.onPatches,
                    size = XdButtonSize.SM,
                )
            }
        }
    }

    /** Saves, cover, collections and the shader cache. */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun Data() {
        val c = Xd.colors
        val cache = info?.shaders
        val custom = remember(game.identityKey, art) { library.hasCustomCover(game) }
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            XdCard(title = stringResource(R.string.xd_data_saves_open), icon = XdIcons.save) {
                Row { GameCardsDataSaves(this@GameCards).run { invoke() } }
            }
            XdCard(title = stringResource(R.string.xd_data_cover), icon = XdIcons.image) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GameCardsDataCover(custom, this@GameCards).run { invoke() }
                    GameCardsDataEdit(this@GameCards).run { invoke() }
                }
            }
            XdCard(
                title = stringResource(R.string.xd_data_cache),
                icon = XdIcons.chip,
                meta = cache?.let { formatSize(it.second) },
            ) {
                Row { GameCardsDataClear(cache, this@GameCards).run { invoke() } }
            }
        }
    }

    /** The latest compatibility report and the rate action, then what the catalog says of the title. */
    @Composable
    fun Compatibility() {
        val c = Xd.colors
        val latest = info?.compatibility?.latest
        XdCard(title = stringResource(R.string.xd_game_sec_compat), icon = XdIcons.shield) {
            XdStatusPill(compatShortText(latest?.status), tone(latest?.status))
            latest?.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = XdText.note, color = c.fg2) }
            XdButton(
                stringResource(R.string.xd_compat_rate),
                { actions.rate(game) },
                size = XdButtonSize.SM,
                kind = XdButtonKind.GHOST,
                enabled = game.titleId != null,
            )
        }
        val catalog = info?.catalog ?: return
        // This GPU's reports when there are any, else all of them.
        val shown = catalog.onThisDevice.ifEmpty { catalog.title.reports }
        XdCard(title = stringResource(R.string.lib_catalog), icon = XdIcons.shield) {
            Text(catalog.message, style = XdText.small, color = c.fg3)
            if (shown.isEmpty()) Text(stringResource(R.string.lib_catalog_empty), style = XdText.note, color = c.fg3)
            if (catalog.onThisDevice.isNotEmpty()) Text(stringResource(R.string.lib_catalog_this, catalog.device.orEmpty()), style = XdText.small, color = c.fg3)
            for (report in shown) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    XdStatusPill(compatShortText(report.status), tone(report.status))
                    Text(listOf(report.gpuDevice, report.note).filter { it.isNotBlank() }.joinToString(" · "), style = XdText.note, color = c.fg2)
                }
            }
            val more = catalog.title.reports.size - shown.size
            if (more > 0) Text(pluralStringResource(R.plurals.lib_catalog_more, more, more), style = XdText.small, color = c.fg3)
        }
    }
}
