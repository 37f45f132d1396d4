/*
 * The content manager: the DLC and title updates installed for one game (or, without a title,
 * the games that have any), the shared content trash, and installing packages found in Downloads,
 * in the registered folders or picked by hand. Removing goes to the trash first; deleting for good,
 * purging and emptying the trash each ask before they run. The view model's message is shown once
 * as a toast.
 */
package fenlefen.compose.ui.content

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.ui.content.ContentManagerViewModel.Confirm
import fenlefen.compose.ui.content.ContentManagerViewModel.ListState
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSectionedScreen
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

/**
 * Collects every view-model flow with the lifecycle and builds the three sections: installed,
 * trash and install. It then layers the file and folder pickers, the busy sheet, the confirm sheet
 * and the install dialogs over the sectioned screen. A null titleId switches to the all-games
 * view.
 */
@Composable
fun ContentScreen(
    mgrVm: ContentManagerViewModel,
    onBack: () -> Unit,
    titleId: String? = null,
    gameName: String? = null,
    gameIcon: Any? = null,
    links: ContentLinks,
    focusedSection: String? = null,
    installVm: InstallContentViewModel? = null,
) {
    val vm = mgrVm
    val ctx = LocalContext.current
    val toast = LocalXdToast.current
    val c = Xd.colors
    // listState stays a State instead of a delegated value: the section lambdas read .value when
    // they are drawn, and TrashSection is given the State itself.
    val listState = vm.listState.collectAsStateWithLifecycle()
    val found by vm.found.collectAsStateWithLifecycle()
    val folderCounts by vm.folderCounts.collectAsStateWithLifecycle()
    val free by vm.freeBytes.collectAsStateWithLifecycle()
    val busyText by vm.busy.collectAsStateWithLifecycle()
    val confirm by vm.confirm.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Without an install view model this is Idle, so the busy flag and the dialogs see no install.
    val installState = installVm?.state?.collectAsStateWithLifecycle()?.value ?: ContentInstallState.Idle

    val all = titleId == null
    // busy is true during a manager operation or a running install, so the buttons that take it as
    // a parameter are disabled in either case.
    val busy = busyText != null || installState is ContentInstallState.Working
    // Keyed on the context, the formatter is rebuilt only when the context changes;
    // formatShortFileSize gives short text such as "1.2 MB".
    val size = remember(ctx) { { bytes: Long -> Formatter.formatShortFileSize(ctx, bytes) } }
    // A title that patchesFor cannot name is shown by its raw title id.
    val name = remember(links) { { tid: String -> links.patchesFor(tid) ?: tid } }
    // rememberSaveable keeps the chosen section across recreation. focusedSection only seeds the
    // first value, so a later change to it is ignored because it is not a key.
    var section by rememberSaveable { mutableStateOf(focusedSection ?: ContentSections.INSTALLED) }
    // The picker flags use plain remember, so an open picker is closed when the screen is
    // recreated.
    var pickingFile by remember { mutableStateOf(false) }
    var pickingFolder by remember { mutableStateOf(false) }

    // Found packages go to the install view model when there is one, so its sheets show the
    // progress; the per-game page installs through the manager.
    val onInstall = { pkg: FoundPackage -> if (installVm != null) installVm.install(pkg.path) else vm.install(pkg) }

    // Until the list is Loaded, trashCount is 0 and the trash tab shows its plain title without a
    // count.
    val loaded = listState.value as? ListState.Loaded
    val trashCount = loaded?.trashed?.size ?: 0
    val sections = listOf(
        XdSection(
            id = ContentSections.INSTALLED,
            title = stringResource(R.string.xd_cm_sec_installed),
            icon = XdIcons.box,
            content = {
                Listed(listState.value) { s ->
                    if (all) AllGames(s, name, links) else GamePackages(s, size, busy, vm)
                }
            },
        ),
        XdSection(
            id = ContentSections.TRASH,
            title = if (trashCount > 0) stringResource(R.string.cm_tab_trash_n, trashCount) else stringResource(R.string.cm_tab_trash),
            icon = XdIcons.trash,
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // TrashSection receives the State, not a snapshot, so it reads the current
                    // list each time it is drawn.
                    with(TrashSection(listState, all, name, size, busy, vm)) { invoke() }
                }
            },
        ),
        XdSection(
            id = ContentSections.INSTALL,
            title = stringResource(R.string.xd_cm_sec_install),
            icon = XdIcons.download,
            heading = stringResource(R.string.xd_cm_install_heading),
            content = {
                BoxWithConstraints {
                    // This uses the same 600 dp threshold as the other sections.
                    val narrow = maxWidth < 600.dp
                    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.xd_cm_install_card), icon = XdIcons.download) {
                            // Free space is null until refresh has measured it; picking a file
                            // only raises pickingFile, and the picker below does the rest.
                            with(InstallCard(all, { pickingFile = true }, busy, free, size, c)) { invoke() }
                        }
                        // found is null while a rescan runs, because rescan clears it first; the
                        // rescan action is vm::rescan.
                        InstallBodyTwoColumns(found, c, all, vm::rescan, busy, name, size, narrow, false, onInstall)
                        // Removing a folder calls removeFolder straight away without asking;
                        // adding one opens the folder picker.
                        Folders(folderCounts, busy, onAdd = { pickingFolder = true }, onRemove = vm::removeFolder)
                    }
                }
            },
        ),
    )

    // On a game page the title uses gameName and falls back to the title id.
    XdSectionedScreen(
        title = if (all) stringResource(R.string.cm_title) else stringResource(R.string.cm_title_game, gameName ?: titleId.orEmpty()),
        sections = sections,
        selected = section,
        onSelect = { section = it },
        area = XdArea.CONTENT,
        subtitle = stringResource(if (all) R.string.xd_cm_sub_all else R.string.xd_cm_sub_game),
        onBack = onBack,
        icon = XdIcons.patch,
        imageData = gameIcon,
    )

    if (pickingFile) {
        // The picker is closed before installing. The picked path becomes a FoundPackage whose
        // header is read only when the install runs.
        PackagePicker(onPick = { path -> pickingFile = false; onInstall(foundPackageOf(path)) }, onCancel = { pickingFile = false })
    }
    if (pickingFolder) {
        // Adding a folder also triggers a rescan inside the view model.
        PackageFolderPicker(onPick = { path -> pickingFolder = false; vm.addFolder(path) }, onCancel = { pickingFolder = false })
    }

    // Keyed on message: the toast is shown, then messageShown sets it back to null, which reruns
    // the effect with nothing to do. Because of that reset, the same text reported twice in a row
    // still shows twice.
    LaunchedEffect(message) {
        message?.let { toast.show(it); vm.messageShown() }
    }

    // Only manager operations show this sheet: it cannot be dismissed and shows an indeterminate
    // bar. Install progress comes from ContentInstallDialogs instead.
    busyText?.let { text ->
        XdSheet(onDismiss = {}, title = null, dismissible = false) {
            Text(text, style = XdText.label, color = c.fg)
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = c.acc, trackColor = c.s3)
        }
    }

    // Both buttons of ConfirmSheet end by clearing confirm, through dismissConfirm or confirmed,
    // which closes this sheet.
    confirm?.let { ask -> ConfirmSheet(ask, vm) }

    // Install sheets are drawn only when an install view model was given; the manager's own
    // installs report through the busy sheet and the toast.
    if (installVm != null) {
        ContentInstallDialogs(
            installState,
            {
                // Only a finished install reloads the list and rescans for packages; closing a
                // failure or cancelling an overwrite leaves them as they are. Installs through
                // this view model do not pass through the manager's run, so nothing else refreshes
                // it.
                val done = installState is ContentInstallState.Done
                installVm.dismiss()
                if (done) { vm.refresh(); vm.rescan() }
            },
            installVm::confirmOverwrite,
        )
    }
}

/** A picked file, before its header is read: the install checks it. */
private fun foundPackageOf(path: String): FoundPackage {
    // Both install routes read only the path; the title and the content type are learnt from the
    // header when the install checks the package.
    val file = java.io.File(path)
    return FoundPackage(path, file.name, null, 0, file.name, file.length(), file.lastModified())
}

/** One game's DLC (removable) and title updates (removable, or installed again from a found copy). */
@Composable
private fun GamePackages(s: ListState.Loaded, size: (Long) -> String, busy: Boolean, vm: ContentManagerViewModel) {
    // Width is measured per page, below 600 dp counting as narrow.
    BoxWithConstraints {
        val narrow = maxWidth < 600.dp
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.xd_cm_installed_heading), icon = XdIcons.box) {
                if (s.dlc.isEmpty()) {
                    Text(stringResource(R.string.cm_no_dlc), style = XdText.note, color = Xd.colors.fg3)
                } else {
                    // DLC rows request a remove, which asks before moving anything to the trash.
                    PackageCardColumn(s.dlc, narrow, size, busy, vm::requestRemove).Content()
                }
            }
            XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.xd_cm_updates_heading), icon = XdIcons.download) {
                // Each installed update once, removable; installing one again is the found packages' job.
                if (s.updates.isEmpty()) PackagesSection(size, busy, vm)(s) else PackageCardColumn(s.updates, narrow, size, busy, vm::requestRemove).Content()
            }
        }
    }
}

/** The games that have content, each opening its own page. */
@Composable
private fun AllGames(s: ListState.Loaded, name: (String) -> String, links: ContentLinks) {
    // With no game holding content, a single empty note is drawn and the card is skipped.
    if (s.allGames.isEmpty()) {
        XdEmpty(stringResource(R.string.xd_cm_none_all))
        return
    }
    XdCard(Modifier.fillMaxWidth()) {
        // Each row opens that game's page with its title id and the resolved name. The package
        // count picks a plural form, and every row except the last gets a divider.
        s.allGames.forEachIndexed { i, g ->
            XdListRow(
                title = name(g.titleId),
                meta = pluralStringResource(R.plurals.xd_cm_packages, g.packages, g.packages),
                icon = XdIcons.gamepad,
                onClick = { links.onGameClick(g.titleId, name(g.titleId)) },
                divider = i < s.allGames.lastIndex,
            )
        }
    }
}

/** The registered package folders with their counts, and adding one. */
@Composable
private fun Folders(
    folders: List<ContentManagerViewModel.FolderCount>,
    busy: Boolean,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
) {
    XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.xd_cm_folders_title), icon = XdIcons.folder) {
        // A folder that could not be read shows a note in place of its package count.
        folders.forEachIndexed { i, f ->
            XdListRow(
                title = f.path,
                meta = if (f.readable) pluralStringResource(R.plurals.xd_cm_folder_packages, f.packages, f.packages)
                    else stringResource(R.string.xd_cm_folder_unreadable),
                icon = XdIcons.folder,
                trailing = { with(InstallRemoveButton(onRemove, f)) { invoke() } },
                divider = i < folders.lastIndex,
            )
        }
        Text(stringResource(R.string.xd_cm_folders_note), style = XdText.note, color = Xd.colors.fg3)
        FlowRow {
            // Adding a folder is disabled while busy, since it starts a rescan.
            XdButton(stringResource(R.string.xd_cm_folder_add), onAdd, size = XdButtonSize.SM, icon = XdIcons.plus, enabled = !busy)
        }
    }
}

/** The question before a remove, a delete for good, a purge or emptying the trash. */
@Composable
private fun ConfirmSheet(ask: Confirm, vm: ContentManagerViewModel) {
    // Purge reuses the delete-for-good texts, because both delete without keeping a copy in the
    // trash.
    val (title, text, action) = when (ask) {
        is Confirm.Remove -> Triple(
            stringResource(R.string.cm_remove_title),
            stringResource(R.string.cm_remove_text, ask.entry.displayName),
            stringResource(R.string.common_remove),
        )
        is Confirm.DeleteForGood -> Triple(
            stringResource(R.string.cm_delete_for_good_title),
            stringResource(R.string.cm_delete_for_good_text, ask.entry.displayName),
            stringResource(R.string.cm_delete_for_good),
        )
        is Confirm.Purge -> Triple(
            stringResource(R.string.cm_delete_for_good_title),
            stringResource(R.string.cm_delete_for_good_text, ask.entry.displayName),
            stringResource(R.string.cm_delete_for_good),
        )
        // Emptying the trash is the only question that names no entry.
        Confirm.EmptyTrash -> Triple(
            stringResource(R.string.cm_empty_title),
            stringResource(R.string.cm_empty_text),
            stringResource(R.string.cm_empty_trash),
        )
    }
    // Dismissing the sheet and Cancel both call dismissConfirm; the danger button calls confirmed,
    // which runs the stored action and then clears it.
    XdSheet(
        onDismiss = vm::dismissConfirm,
        title = title,
        footer = {
            XdButton(stringResource(R.string.common_cancel), vm::dismissConfirm, kind = XdButtonKind.GHOST)
            XdButton(action, vm::confirmed, kind = XdButtonKind.DANGER)
        },
    ) {
        Text(text, style = XdText.body, color = Xd.colors.fg2)
    }
}
