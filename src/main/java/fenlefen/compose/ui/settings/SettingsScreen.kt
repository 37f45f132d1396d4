/*
 * The settings hub: a summary (changed global settings, games with their own settings, interface,
 * driver, about), one tab per settings group editing the global config, the app's own preferences
 * (with the community and catalog servers, the data bundle and the logs export)
 * and the diagnostics links. Global edits are staged in SettingsViewModel and flushed on pause and
 * when the hub leaves; the sheets show the global TOML and the games that override one option.
 */
package fenlefen.compose.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.AppContainer
import fenlefen.compose.R
import fenlefen.compose.bundle.DataBundle
import fenlefen.compose.bundle.ImportPlan
import fenlefen.compose.community.CommunitySettings
import fenlefen.compose.settings.GameOverridesIndex
import fenlefen.compose.settings.PinnedSettings
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.settings.SettingLevel
import fenlefen.compose.settings.SettingLevelStore
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSectionedScreen
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.design.XdToml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the settings hub as a sectioned screen whose sections are keyed by string ids held in
 * saveable state: "sum" for the summary, "set:<group name>" for each catalog group, "app" and
 * "diag". Every group section edits the global scope through one GlobalSettingsEditing built from
 * the view model's values flow, and all of them share one SettingsPanelState. A lifecycle observer
 * invokes a flush action on each pause and a resume action on each resume. Each resume also bumps
 * a counter that re-runs the game overrides read and the driver label lookup. The TOML and
 * overriding sheets are drawn after the screen, opened through two state holders that the sections
 * set.
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit, links: SettingsLinks) {
    val context = LocalContext.current
    val values by viewModel.values.collectAsStateWithLifecycle()
    val ready by viewModel.ready.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    // Rebuilt whenever values emits a new map, so raw and changed always read the latest snapshot;
    // a different view model also gets its own overlay.
    val editing = remember(viewModel, values) { GlobalSettingsEditing(viewModel, values) }
    // The level is read from the store once, when the hub first enters composition; changes made
    // later live only in this panel state.
    val panel = remember { SettingsPanelState(SettingLevelStore.read(context)) }
    val pinnedState = remember { mutableStateOf(PinnedSettings.read(context)) }
    // Remembered once so every recomposition passes the same lambda; it sets the state first, so
    // rows recompose with the new list, then persists the same list.
    val onPinned = remember { { keys: List<String> -> pinnedState.value = keys; PinnedSettings.write(context, keys) } }
    val tomlOpen = remember { mutableStateOf(false) }
    // The setting whose "games overriding it" sheet is open; null means the sheet is closed.
    val overridingOf = remember { mutableStateOf<Setting?>(null) }
    // Re-read when the hub resumes, as a game page may have changed its overrides meanwhile.
    var resumes by remember { mutableStateOf(0) }
    // Restarts whenever viewModel or resumes changes, cancelling any read still running. The read
    // runs on IO, and a thrown failure yields an empty map, so the games card and the overriding
    // sheet show nothing instead of failing. The map stays empty until the first read completes.
    val gameValues by produceState(emptyMap<String, Map<String, String>>(), viewModel, resumes) {
        value = withContext(Dispatchers.IO) { runCatching { viewModel.gameOverrides() }.getOrDefault(emptyMap()) }
    }
    val lastDriver = remember { mutableStateOf<String?>(null) }
    // Also keyed on resumes, so the label is looked up again after each resume; it stays null
    // until the first lookup finishes.
    LaunchedEffect(resumes) { lastDriver.value = withContext(Dispatchers.IO) { driverLabel() } }

    val owner = LocalLifecycleOwner.current
    // Keyed on owner and viewModel: if either changes, this effect is disposed and a new observer
    // is registered with fresh resume and flush actions.
    DisposableEffect(owner, viewModel) {
        val resume = SettingsResumeRef(viewModel)
        val flush = FlushAction(viewModel)
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> flush()
                Lifecycle.Event.ON_RESUME -> {
                    resume()
                    // resume() is called before the counter changes; the increment re-keys the
                    // produceState and LaunchedEffect above, so overrides and the driver label are
                    // read again.
                    resumes++
                }
                else -> Unit
            }
        }
        // When the owner is already resumed, the lifecycle replays ON_RESUME to a newly added
        // observer, so resume() runs and resumes goes from 0 to 1 right after the first
        // composition, which starts a second overrides read.
        owner.lifecycle.addObserver(observer)
        // The returned object is this effect's dispose result; it is given the owner, the observer
        // and the view model.
        SettingsDisposable(owner, observer, viewModel)
    }

    // Saveable, so the open section survives configuration changes; "sum" opens the summary first.
    var selected by rememberSaveable { mutableStateOf("sum") }
    // Builds the same id the group sections are registered under below, so calling it switches
    // tabs; for example, SettingGroup.DEBUG selects "set:DEBUG".
    val jump: (SettingGroup) -> Unit = { selected = "set:${it.name}" }
    val grpGeneral = stringResource(R.string.xd_set_group_general)
    val grpEmulation = stringResource(R.string.xd_set_group_emulation)
    val grpApp = stringResource(R.string.xd_set_group_app)
    // The list is rebuilt on every recomposition, so titles and section contents follow the
    // current state and resources.
    val sections = buildList {
        add(XdSection("sum", stringResource(R.string.xd_set_summary), XdIcons.chart, grpGeneral) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                error?.let { message ->
                    XdNote(stringResource(R.string.set_config_failed, message), tone = NoteTone.ERROR)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The error is cleared before the retry, so a failure from this flush can
                        // show again.
                        XdButton(stringResource(R.string.set_retry_save), { viewModel.clearError(); viewModel.flush() }, size = XdButtonSize.SM)
                        XdButton(stringResource(R.string.common_close), remember(viewModel) { SettingsClearErrorRef(viewModel) }, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
                    }
                }
                // Until the view model is ready, nothing is listed, so the card never shows a
                // changed list computed from values that have not loaded yet.
                val changed = if (ready) SettingsSchema.allSettings.filter { editing.changed(it) } else emptyList()
                XdCard(title = stringResource(R.string.xd_set_summary_changed), icon = XdIcons.globe) {
                    SummaryCardContent(changed, Xd.colors, { tomlOpen.value = true }, editing)
                }
                XdCard(title = stringResource(R.string.xd_set_summary_games), icon = XdIcons.gamepad) {
                    GameSummaryContent(gameValues, Xd.colors, links)
                }
                InterfaceCardContent(panel)
                DriverCardContent(links, context, editing, lastDriver)
                XdCard(title = stringResource(R.string.xd_set_about_open), icon = XdIcons.info) { AboutCardContent(links) }
            }
        })
        for (group in SettingCatalog.groups) {
            add(XdSection("set:${group.name}", groupTitle(group), groupIcon(group), grpEmulation) {
                // Every group tab gets the same panel state, pinned state and sheet holders, so
                // the level, filter and scope choice carry across tabs, and any tab can open the
                // TOML or overriding sheet drawn at the end.
                SettingsPanelFor(editing, panel, onPinned, links, jump, pinnedState, tomlOpen, overridingOf)(group)
            })
        }
        add(XdSection("app", stringResource(R.string.xd_set_interface), XdIcons.monitor, grpApp) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                UiScaleRows()
                AppLanguageRow()
                // The folder section is invoked with this Column's scope as its receiver, so its
                // rows join this column.
                SettingsFolderSection(links).run { this@Column.invoke() }
                CommunityRows(context)
                // A finished import bumps the same counter as a resume, so game overrides and the
                // driver label are read again.
                DataBundleRow(viewModel) { resumes++ }
                ExportLogsRow(context)
            }
        })
        add(XdSection("diag", stringResource(R.string.xd_set_diagnostics), XdIcons.bug, grpApp) {
            Column {
                XdListRow(stringResource(R.string.xd_set_diagnostics), meta = stringResource(R.string.xd_set_diag_sub), icon = XdIcons.bug,
                    trailing = { DiagnosticsOpenButton(links).run { invoke() } })
                XdListRow(stringResource(R.string.lib_menu_compare_runs), meta = stringResource(R.string.xd_set_compare_sub), icon = XdIcons.chart,
                    trailing = { DiagnosticsCompareButton(links).run { invoke() } })
                XdListRow(stringResource(R.string.xd_set_pad_test), meta = stringResource(R.string.xd_set_pad_test_sub), icon = XdIcons.gamepad,
                    trailing = { DiagnosticsControllerTestButton(links).run { invoke() } })
                XdListRow(stringResource(R.string.xd_set_log_level), meta = stringResource(R.string.xd_set_log_level_sub), icon = XdIcons.code,
                    trailing = { DiagnosticsLogLevelButton { panel.level = maxOf(panel.level, SettingLevel.ADVANCED); jump(SettingGroup.DEBUG) }.run { invoke() } }, divider = false)
            }
        })
    }
    XdSectionedScreen(
        title = stringResource(R.string.xd_set_title),
        sections = sections,
        selected = selected,
        onSelect = { selected = it },
        area = XdArea.SETTINGS,
        subtitle = stringResource(R.string.xd_set_subtitle),
        onBack = onBack,
        icon = XdIcons.gear,
    )

    // Drawn after the screen so the sheet is composed over it; the summary card sets the flag, and
    // dismissing the sheet clears it.
    if (tomlOpen.value) GlobalTomlSheet(editing) { tomlOpen.value = false }
    // Set by a row's overriding button in a group tab; a non-null setting opens its sheet.
    overridingOf.value?.let { s ->
        OverridingSheet(s, gameValues, links) { overridingOf.value = null }
    }
}

/** The community configs switch and server, and the compatibility catalog's address. */
@Composable
private fun CommunityRows(context: Context) {
    // The switch and server start from the stored values and are read once. Each change writes
    // both values together, so the store always receives the current pair.
    var on by remember { mutableStateOf(CommunitySettings.enabled(context)) }
    var server by remember { mutableStateOf(CommunitySettings.server(context).orEmpty()) }
    val catalog = remember { context.getSharedPreferences(AppContainer.CATALOG_PREFS, Context.MODE_PRIVATE) }
    // A missing catalog address shows as an empty field.
    var catalogUrl by remember { mutableStateOf(catalog.getString(AppContainer.KEY_CATALOG_URL, null).orEmpty()) }
    XdListRow(
        stringResource(R.string.xd_set_community_title),
        meta = stringResource(R.string.xd_set_community_how),
        icon = XdIcons.globe,
        trailing = {
            XdSwitch(on, { on = it; CommunitySettings.write(context, on, server) },
                label = stringResource(if (on) R.string.xd_set_community_on else R.string.xd_set_community_off))
        },
        divider = false,
    )
    XdTextInput(server, { server = it; CommunitySettings.write(context, on, server) }, mono = true, label = stringResource(R.string.xd_set_community))
    XdNote(stringResource(R.string.xd_set_community_privacy), icon = XdIcons.info)
    XdTextInput(catalogUrl, {
        catalogUrl = it
        // The field keeps the text as typed, but the stored value is trimmed. A blank entry is
        // stored as null, which removes the key from the shared preferences.
        catalog.edit().putString(AppContainer.KEY_CATALOG_URL, it.trim().ifEmpty { null }).apply()
    }, mono = true, label = stringResource(R.string.lib_catalog))
}

/** Export of the user's data to a document, and import from one after its plan sheet. */
@Composable
private fun DataBundleRow(viewModel: SettingsViewModel, onImported: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val scope = rememberCoroutineScope()
    // Holds a read bundle and its plan until the user confirms or dismisses; a non-null pair opens
    // the sheet below.
    val pending = remember { mutableStateOf<Pair<DataBundle, ImportPlan>?>(null) }
    // Disables both buttons while an export or import job started through runImport is running.
    val busy = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<String?>(null) }
    // The launcher's callback gets a null uri when the user cancels the picker; in that case
    // nothing runs.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) runImport(scope, busy, context, failure) { exportBundle(context, uri, toast) }
    }
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) runImport(scope, busy, context, failure) { importBundle(context, uri, pending) }
    }
    XdListRow(
        stringResource(R.string.bundle_title),
        meta = stringResource(R.string.bundle_note),
        icon = XdIcons.save,
        trailing = {
            XdButton(stringResource(R.string.bundle_export), { export.launch("fenlefen-data.zip") }, size = XdButtonSize.SM, enabled = !busy.value)
            XdButton(stringResource(R.string.bundle_import), { import.launch(arrayOf("application/zip")) }, size = XdButtonSize.SM, enabled = !busy.value)
        },
    )
    // Failures show under the row and again inside the sheet, so they stay visible whether or not
    // the sheet is open.
    failure.value?.let { XdNote(it, tone = NoteTone.ERROR) }
    // Returns early when no bundle is pending, so the sheet is composed only for a bundle and plan
    // that have been read.
    val (bundle, plan) = pending.value ?: return
    XdSheet(
        onDismiss = { pending.value = null },
        title = stringResource(R.string.bundle_title),
        subtitle = bundle.name,
        footer = {
            XdDataBundleCardRowContent(plan, scope, context, viewModel::flush, bundle, { viewModel.onResume(); onImported() },
                toast, pending, busy, failure)
        },
    ) {
        // A plan with zero changes shows the "nothing to import" text instead of a count.
        Text(
            if (plan.changes > 0) stringResource(R.string.bundle_confirm, plan.changes) else stringResource(R.string.bundle_nothing),
            style = XdText.body, color = Xd.colors.fg2,
        )
        failure.value?.let { XdNote(it, tone = NoteTone.ERROR) }
    }
}

@Composable
private fun ExportLogsRow(context: Context) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    XdListRow(
        stringResource(R.string.set_export_logs),
        meta = stringResource(if (busy.value) R.string.set_logs_exporting else R.string.set_export_logs_desc),
        icon = XdIcons.download,
        trailing = {
            XdButton(
                stringResource(R.string.set_export_logs),
                {
                    // busy is set before the launch, so the button is disabled at once. The job
                    // runs in this composition's scope, so it is cancelled if the row leaves
                    // composition.
                    busy.value = true
                    scope.launch { exportLogsAction(context, busy) }
                },
                size = XdButtonSize.SM,
                enabled = !busy.value,
            )
        },
        divider = false,
    )
}

/** The global values that differ from the defaults, as TOML, with a copy button. */
@Composable
private fun GlobalTomlSheet(editing: SettingsEditing, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    // Recomputed on every recomposition from the overlay, so the preview and the copied text match
    // the current values.
    val text = tomlPreview(editing, listOf(stringResource(R.string.xd_toml_global_header)), stringResource(R.string.xd_toml_none))
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.xd_toml_global_title),
        subtitle = stringResource(R.string.xd_toml_global_sub),
        footer = {
            XdButton(
                stringResource(R.string.xd_copy),
                {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("TOML", text))
                    // The copied toast is shown even when no clipboard service was found.
                    toast.show(context.getString(R.string.xd_copied))
                },
                icon = XdIcons.copy,
            )
            XdButton(stringResource(R.string.xd_done), onDismiss, kind = XdButtonKind.PRIMARY)
        },
    ) { XdToml(text) }
}

/** The games whose own settings override [s], each with its value and a way to its settings. */
@Composable
private fun OverridingSheet(
    s: Setting,
    gameValues: Map<String, Map<String, String>>,
    links: SettingsLinks,
    onDismiss: () -> Unit,
) {
    // Indexes the games by overridden key and takes those that set this setting; an unknown key
    // gives an empty list.
    val titles = GameOverridesIndex.byKey(gameValues)[s.key].orEmpty()
    XdSheet(onDismiss = onDismiss, title = settingTitle(s), subtitle = stringResource(R.string.xd_set_overriding_sub)) {
        if (titles.isEmpty()) Text(stringResource(R.string.xd_set_none), style = XdText.note, color = Xd.colors.fg3)
        titles.forEachIndexed { i, title ->
            XdListRow(
                links.gameName(title) ?: title,
                meta = stringResource(R.string.xd_set_overriding_uses, valueLabel(s, gameValues.getValue(title).getValue(s.key))),
                lead = { OverridingSheetThumb(links, title)() },
                trailing = { OverridingSheetSettingsButton(links, title, onDismiss).run { invoke() } },
                divider = i < titles.lastIndex,
            )
        }
    }
}
