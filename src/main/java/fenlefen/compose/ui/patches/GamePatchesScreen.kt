/*
 * The patches page of one title: a note, search and quick filters, the version line, conflicts,
 * then each patch file with its catalog update and its patches, each with a switch. The header
 * adds a file picked through the system picker or opens the aspect-ratio patch maker. Removing
 * one of the user's files asks first; results show as toasts, a removal with undo.
 */
package fenlefen.compose.ui.patches

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.patches.AspectRatioPatchHelper
import fenlefen.compose.patches.AspectRatioPatchHelper.QuickFilter
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.patches.PatchFile
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdChipRow
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdTextInput
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun GamePatchesScreen(vm: GamePatchesViewModel, gameName: String, onBack: () -> Unit) {
    val state by vm.state.collectAsStateWithLifecycle()
    val notice by vm.notice.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val scope = rememberCoroutineScope()
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(QuickFilter.ALL) }
    var removing by remember { mutableStateOf<PatchFile?>(null) }
    var aspectOpen by remember { mutableStateOf(false) }

    val undoLabel = stringResource(R.string.pt_undo)
    LaunchedEffect(notice) {
        val n = notice ?: return@LaunchedEffect
        val text = if (n.arg != null) context.getString(n.text, n.arg) else context.getString(n.text)
        if (n.undo != null) toast.show(text, undoLabel, n.undo) else toast.show(text)
        vm.clearNotice()
    }

    val cannotRead = stringResource(R.string.pt_cannot_read)
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            val read = withContext(Dispatchers.IO) {
                runCatching {
                    val resolver = context.contentResolver
                    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
                    name to checkNotNull(resolver.openInputStream(uri)).use { it.readBytes() }
                }.getOrNull()
            }
            if (read == null) toast.show(cannotRead) else vm.addFile(read.first, read.second)
        }
    }

    XdSingleScreen(
        title = stringResource(R.string.pt_title),
        onBack = onBack,
        subtitle = gameName,
        scroll = false,
        headerActions = {
            XdButton(stringResource(R.string.pt_aspect_btn), { aspectOpen = true }, size = XdButtonSize.SM)
            XdButton(stringResource(R.string.pt_add), { picker.launch(arrayOf("*/*")) }, size = XdButtonSize.SM)
        },
    ) {
        LazyColumn(Modifier.fillMaxWidth()) {
            item { XdNote(stringResource(R.string.pt_note)) }
            item {
                Column(Modifier.padding(vertical = 8.dp)) {
                    XdTextInput(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = stringResource(R.string.pt_search_hint),
                    )
                    XdChipRow(Modifier.padding(top = 8.dp)) {
                        listOf(
                            QuickFilter.ENABLED to stringResource(R.string.pt_filter_enabled),
                            QuickFilter.FPS_60 to "60 FPS",
                            QuickFilter.WIDESCREEN to stringResource(R.string.pt_filter_widescreen),
                        ).forEach { (f, label) ->
                            // A second tap on the chosen chip goes back to all patches.
                            XdChip(label, filter == f, { filter = if (filter == f) QuickFilter.ALL else f })
                        }
                    }
                }
            }
            when (val s = state) {
                GamePatchesViewModel.UiState.Empty -> Unit
                GamePatchesViewModel.UiState.Failed -> item { EmptyLine(stringResource(R.string.pt_load_failed)) }
                is GamePatchesViewModel.UiState.Loaded -> {
                    when (s.versionMatch) {
                        true -> item(content = VersionYoursLine)
                        false -> item(content = VersionOtherLine)
                        null -> if (s.files.isNotEmpty()) item(content = VersionUnknownText)
                    }
                    if (s.conflicts.isNotEmpty()) item { PatchConflictsItem(s.conflicts) }
                    items(s.unreadable) { EmptyLine(stringResource(R.string.pt_unreadable, it)) }
                    if (s.files.isEmpty()) item { EmptyLine(stringResource(R.string.pt_empty)) }
                    var shown = 0
                    for (file in s.files) {
                        val entries = file.entries.filter {
                            AspectRatioPatchHelper.matches(it, file.variantLabel, query, filter)
                        }
                        shown += entries.size
                        item(key = "file:${file.fileName}") { PatchFileRowItem(file) { removing = it } }
                        s.updates[file.fileName]?.let { update ->
                            item(key = "update:${file.fileName}") { CatalogUpdateItem(update, vm::update, file) }
                        }
                        items(
                            count = entries.size,
                            key = PatchListKeyLambda({ "${file.fileName}#${it.index}" }, entries),
                            contentType = PatchListContentTypeLambda({ "patch" }, entries),
                        ) { i -> PatchListItemContent(entries, vm::toggle, file, i) }
                    }
                    if (s.files.isNotEmpty() && shown == 0) item(content = SearchEmptyText)
                }
            }
        }
    }

    removing?.let { file ->
        XdSheet(
            onDismiss = { removing = null },
            title = stringResource(R.string.pt_remove_title, file.variantLabel),
            subtitle = stringResource(R.string.pt_remove_note),
            footer = {
                XdButton(stringResource(R.string.common_remove), {
                    removing = null
                    vm.remove(file)
                }, kind = XdButtonKind.DANGER)
            },
        ) {}
    }

    if (aspectOpen) AspectSheet(onDismiss = { aspectOpen = false }) { preset, address ->
        aspectOpen = false
        vm.createAspectPatch(preset.ratio, preset.label, address)
    }
}

@Composable
private fun EmptyLine(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** The aspect-ratio patch maker: a target ratio and, optionally, the address to write it at. */
@Composable
private fun AspectSheet(onDismiss: () -> Unit, onCreate: (AspectRatioPatchHelper.Preset, String?) -> Unit) {
    var preset by rememberSaveable { mutableStateOf(AspectRatioPatchHelper.Preset.RATIO_21_9) }
    var address by rememberSaveable { mutableStateOf("") }
    val config = LocalConfiguration.current
    val long = maxOf(config.screenWidthDp, config.screenHeightDp).toFloat()
    val short = minOf(config.screenWidthDp, config.screenHeightDp).coerceAtLeast(1).toFloat()
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.pt_aspect_title),
        subtitle = stringResource(R.string.pt_aspect_desc),
        footer = {
            XdButton(
                stringResource(R.string.pt_aspect_create),
                { onCreate(preset, address.trim().ifEmpty { null }) },
                kind = XdButtonKind.PRIMARY,
            )
        },
    ) {
        Text(
            stringResource(R.string.pt_aspect_screen, String.format(Locale.US, "%.2f:1", long / short)),
            style = MaterialTheme.typography.bodySmall,
        )
        XdChipRow {
            AspectRatioPatchHelper.Preset.entries.forEach { p ->
                XdChip(p.label, preset == p, { preset = p })
            }
        }
        XdTextInput(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "0x82000000",
            mono = true,
            label = stringResource(R.string.pt_aspect_addr_label),
        )
    }
}
