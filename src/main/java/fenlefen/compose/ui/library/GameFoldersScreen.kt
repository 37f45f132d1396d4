/*
 * Lets the user manage the folders the game library scans. ManagedGameFoldersScreen collects the
 * view model's flows and picks one of three screens: the folder browser for adding a folder, the
 * folder browser for replacing a folder, or the folder list. The two saveable flags `browsing` and
 * `browsingEdit` choose the screen, and the callbacks set and clear them. GameFoldersScreen counts
 * games per folder and passes everything to GameFoldersContent, which uses FolderRow for each
 * folder. Removing or replacing a folder snapshots the current list first, so the toast's undo can
 * restore it with restoreFolders.
 */
package fenlefen.compose.ui.library

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.data.FolderGames
import fenlefen.compose.data.StandardFolders
import fenlefen.compose.ui.content.ContentFolders
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText

/**
 * Game folders screen: the managed folders as a list with an add button and
 * per-folder remove / "install folder" actions, plus the unavailable state.
 *
 * **Counts** = games whose launch URI lies under the folder (prefix match on
 * the folder path with a trailing `/`).
 */
@Composable
fun GameFoldersScreen(
    folders: List<String>,
    unavailable: List<String>,
    games: List<fenlefen.compose.data.Game>,
    scanning: Boolean,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    onMakeInstallFolder: (String) -> Unit,
    onRescan: () -> Unit,
    onBack: () -> Unit,
    onCreateStandard: (() -> Unit)? = null,
    gamesPath: String? = null,
    onPickPath: ((String) -> Unit)? = null,
) {
    // System back goes to the same onBack as the header's back button.
    BackHandler(onBack = onBack)
    val colors = Xd.colors

    // The path is normalised to end in exactly one slash, so "/x/Games" and "/x/Games/" both match
    // "/x/Games/a.iso" but not "/x/GamesOld/a.iso". Nested folders each count the same game. This
    // is recomputed on every recomposition, at a cost of folders times games.
    val counts = folders.associateWith { folder ->
        val prefix = folder.trimEnd('/') + "/"
        games.count { it.launchUri.startsWith(prefix) }
    }

    // The subtitle uses the plural resource with folders.size as both the quantity and the format
    // argument. The add button is always in the header, even when the list is empty.
    XdSingleScreen(
        title = stringResource(R.string.lib_menu_folders),
        subtitle = pluralStringResource(R.plurals.xd_fd_folders, folders.size, folders.size),
        onBack = onBack,
        icon = XdIcons.folder,
        headerActions = { GameFoldersAddButton(onAdd)() },
        content = {
            GameFoldersContent(
                folders = folders,
                onCreateStandard = onCreateStandard,
                gamesPath = gamesPath,
                games = games,
                colors = colors,
                scanning = scanning,
                onRescan = onRescan,
                onAdd = onAdd,
                unavailable = unavailable,
                counts = counts,
                onPickPath = onPickPath,
                onRemove = onRemove,
                onMakeInstallFolder = onMakeInstallFolder,
            )
        },
    )
}

/**
 * Draws one folder entry. `install` adds the install-folder badge, `away` marks the folder as
 * unavailable, and `narrow` decides whether the actions wrap under the details or sit to their
 * right.
 */
@Composable
internal fun FolderRow(
    folder: String,
    install: Boolean,
    away: Boolean,
    installCount: Int,
    narrow: Boolean,
    onChange: (() -> Unit)? = null,
    onRemove: () -> Unit,
    onInstallHere: () -> Unit,
) {
    val colors = Xd.colors
    // Both layouts show the same actions, but only one branch below calls this lambda, so the
    // buttons appear once.
    val actions: @Composable () -> Unit = {
        FolderRowActions(
            onChange = onChange,
            install = install,
            away = away,
            onInstallHere = onInstallHere,
            onRemove = onRemove,
        )()
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unavailable folders get the warning tint. The icon has no content description.
        Icon(
            XdIcons.folder, null,
            Modifier.size(24.dp),
            tint = if (away) colors.warn else colors.fg3,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                displayPath(folder),
                style = XdText.label,
                color = if (away) colors.fg2 else colors.fg,
            )
            // The badge row is only emitted when it has at least one badge. An empty FlowRow would
            // still get the Column's 6dp gap.
            if (install || away) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    if (install) {
                        XdBadge(stringResource(R.string.folders_installs_here), tone = BadgeTone.ACCENT)
                    }
                    if (away) {
                        XdBadge(stringResource(R.string.folders_unavailable), tone = BadgeTone.WARN)
                    }
                }
            }
            // For an unavailable folder, the detail text replaces the game count. The count text
            // has its first character uppercased so it reads as a sentence.
            Text(
                if (away) {
                    stringResource(R.string.xd_fd_unavailable_detail)
                } else {
                    gamesText(installCount).replaceFirstChar { it.uppercase() }
                },
                style = XdText.small,
                color = colors.fg3,
            )
            // In narrow mode the actions wrap inside the weighted column, under the text.
            if (narrow) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = { actions() },
                )
            }
        }

        // Side-by-side layout: actions trail the folder details in the same row.
        if (!narrow) {
            // In side-by-side mode the actions are top-aligned with the folder name rather than
            // centred on the row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                content = { actions() },
            )
        }
    }
}

/**
 * A count of zero uses its own string instead of a plural quantity. Any other count is passed both
 * as the quantity and as the format argument.
 */
@Composable
fun gamesText(count: Int): String =
    if (count == 0) stringResource(R.string.xd_fd_no_games)
    else pluralStringResource(R.plurals.xd_cm_games, count, count)

/**
 * Number of games under [dir], counted off the main thread. `null` while the
 * count runs.
 */
@Composable
fun folderGameCount(dir: java.io.File): FolderGames.Count? =
    produceState<FolderGames.Count?>(null, dir.absolutePath) {
        // The producer restarts only when the absolute path changes, not for a new File object
        // with the same path. The state holder is kept when the key changes, so the previous count
        // stays until the new one arrives.
        value = withContext(Dispatchers.IO) { countFolderGames(dir) }
    }.value

/**
 * The directory a [FolderBrowserScreen] should open on when editing a managed
 * folder: the folder's parent if it is a listable directory, else the nearest
 * listable ancestor, or `null` when there is none.
 */
fun folderBrowserStartFor(oldPath: String): java.io.File? {
    // For example, "/storage/emulated/0/Games" first tries "/storage/emulated/0". listFiles()
    // returning non-null shows the directory can actually be listed.
    val old = java.io.File(oldPath)
    old.parentFile?.let { parent ->
        if (parent.isDirectory && parent.listFiles() != null) return parent
    }
    // The walk starts at the folder itself, so a listable folder with an unlistable parent opens
    // on the folder. It then climbs to the filesystem root and returns null if nothing on the way
    // is listable.
    return generateSequence(old) { it.parentFile }
        .firstOrNull { it.isDirectory && it.listFiles() != null }
}

/**
 * Route entry for the game folders screen, backed by [GameLibraryViewModel]
 * (`folders` flow + [GameLibraryViewModel.loadFolders] on entry); "scanning"
 * is a running scan or an in-flight refresh.
 */
@Composable
fun ManagedGameFoldersScreen(viewModel: GameLibraryViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val state by viewModel.state.collectAsStateWithLifecycle()
    val folders by viewModel.folders.collectAsStateWithLifecycle()
    val scanProgress by viewModel.scanProgress.collectAsStateWithLifecycle()
    val refreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()
    // The storage roots turn raw paths into display text in the toasts below.
    val storageRoots = rememberStorageRoots()
    // Real-path folder browser for adding a folder.
    val browsing = rememberSaveable { mutableStateOf(false) }
    // Real-path folder browser target (move/replace on device storage): the old
    // path whose replacement is being picked.
    val browsingEdit = rememberSaveable { mutableStateOf<String?>(null) }
    // This sits before the early returns, so opening or closing a browser keeps the effect in the
    // composition and does not reload the folders.
    androidx.compose.runtime.LaunchedEffect(Unit) { viewModel.loadFolders() }
    // The add browser replaces the whole screen. Picking a folder closes the browser first, then
    // passes the path to the view model.
    if (browsing.value) {
        androidx.compose.runtime.remember(browsing, viewModel) {
            { path: String ->
                browsing.value = false
                viewModel.onRealPathFolderPicked(path)
            }
        }.let { onPicked ->
            androidx.compose.runtime.remember(browsing) { { browsing.value = false } }.let { onDoneAll ->
                FolderBrowserScreen(onFolderPick = onPicked, onCancel = onDoneAll)
            }
        }
        // Returning here skips the list screen entirely while the add browser is shown.
        return
    }
    // Move/replace a managed folder: pick a new on-device folder, then replace
    // the stored entry in place with undo.
    edit@ while (true) {
        // The loop is only a breakable block. A null target breaks out to the list, and a non-null
        // target shows the browser and returns, so the loop never runs a second time.
        val target = browsingEdit.value ?: break@edit
        // `folders` is one of the keys, so the lambda is rebuilt whenever the list changes and its
        // undo snapshot matches the list on screen.
        val onPicked = androidx.compose.runtime.remember(target, viewModel, folders, browsingEdit, toast, context, storageRoots) {
            { newPath: String ->
                val oldFolders = folders
                // Clearing the target first closes the browser whether or not anything changes.
                browsingEdit.value = null
                // Picking the folder that is already stored does nothing: no replacement and no
                // toast.
                if (newPath != target) {
                    // The toast is built inside the lambda given to replaceFolder, so the view
                    // model decides when it appears.
                    viewModel.replaceFolder(target, newPath) {
                        toast.show(
                            context.getString(
                                R.string.xd_fd_changed,
                                StoragePaths.display(newPath, storageRoots),
                                StoragePaths.display(target, storageRoots),
                            ),
                            context.getString(R.string.xd_undo),
                        ) { viewModel.restoreFolders(oldFolders) }
                    }
                }
            }
        }
        // Cancelling the browser just clears the target, which brings back the list.
        val onDone = androidx.compose.runtime.remember(browsingEdit) { { browsingEdit.value = null } }
        // Open on the edited folder's parent (or nearest listable ancestor).
        val start = folderBrowserStartFor(target)
        // A null start path leaves the starting directory to FolderBrowserScreen's default.
        FolderBrowserScreen(onFolderPick = onPicked, onCancel = onDone, startDir = start)
        return
    }
    val stdGames = StandardFolders
    // Standard-folders action needs plain-File access, which only all-files
    // access provides; without support for it the button is not shown.
    val canCreateStandard = fenlefen.compose.core.AllFilesAccess.isSupported()
    // When all-files access is unsupported, this is null and the standard-folders action is not
    // passed down.
    val onCreateStandard = if (!canCreateStandard) null else androidx.compose.runtime.remember(context, toast, viewModel) {
        {
            // Without the grant, a tap only requests access. The user has to tap again after
            // granting it.
            if (!fenlefen.compose.core.AllFilesAccess.isGranted()) {
                fenlefen.compose.core.AllFilesAccess.requestAccess(context)
            } else {
                val gamesLabel = context.getString(R.string.xd_fd_std_games)
                val root = android.os.Environment.getExternalStorageDirectory()
                // A null result means the standard folders could not be set up, which is reported
                // with the failure toast.
                val map = stdGames.create(root, gamesLabel)
                if (map == null) {
                    toast.show(context.getString(R.string.xd_fd_std_failed))
                } else {
                    // Only the games folder becomes a managed library folder through the view
                    // model. The updates and DLC folders are registered with ContentFolders
                    // instead.
                    viewModel.onRealPathFolderPicked(map.games.absolutePath)
                    ContentFolders.add(context, map.updates.absolutePath)
                    ContentFolders.add(context, map.dlc.absolutePath)
                    toast.show(context.getString(R.string.xd_fd_std_done, gamesLabel))
                }
            }
        }
    }

    // Until the state is Loaded, the screen gets empty game and unavailable lists, so every count
    // is zero.
    val loaded = state as? LibraryUiState.Loaded
    // "Scanning" is true while scan progress is reported or a refresh is running.
    GameFoldersScreen(
        folders = folders,
        unavailable = loaded?.unavailableRoots ?: emptyList(),
        games = loaded?.games ?: emptyList(),
        scanning = scanProgress != null || refreshing,
        onAdd = remember(browsing, context) {
            {
                // The add browser only opens with all-files access. Otherwise the tap requests
                // access and nothing else happens.
                if (fenlefen.compose.core.AllFilesAccess.isGranted()) {
                    browsing.value = true
                } else {
                    fenlefen.compose.core.AllFilesAccess.requestAccess(context)
                }
            }
        },
        onRemove = remember(folders, viewModel, toast, context, storageRoots) {
            { path: String ->
                val old = folders
                // The removal happens immediately. The toast's undo restores the snapshot taken
                // just before it.
                viewModel.removeFolder(path)
                toast.show(
                    context.getString(R.string.xd_fd_removed, StoragePaths.display(path, storageRoots)),
                    context.getString(R.string.xd_undo),
                ) { viewModel.restoreFolders(old) }
            }
        },
        onMakeInstallFolder = remember(viewModel, toast, context) {
            { folder: String ->
                viewModel.makeInstallFolder(folder)
                // Changing the install folder has a plain toast with no undo.
                toast.show(context.getString(R.string.xd_fd_install_moved))
            }
        },
        onRescan = remember(viewModel) { { viewModel.refresh() } },
        onBack = onBack,
        onCreateStandard = onCreateStandard,
        gamesPath = remember { stdGames.under(android.os.Environment.getExternalStorageDirectory(), context.getString(R.string.xd_fd_std_games)).games.absolutePath },
        onPickPath = remember(browsingEdit, context) {
            { folder: String ->
                if (fenlefen.compose.core.AllFilesAccess.isGranted()) {
                    // Setting the target makes the next composition take the edit branch above and
                    // open the browser for this folder.
                    browsingEdit.value = folder
                } else {
                    fenlefen.compose.core.AllFilesAccess.requestAccess(context)
                }
            }
        },
    )
}
