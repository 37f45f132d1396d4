/*
 * The save-states overlay: a grid of the six slots (Quick, 1..5) with their thumbnails, times and
 * sizes, the Save/Load/Undo/Delete actions for the selected slot, a banner with the last result,
 * and, on top, a busy veil while an operation runs and the delete confirmation.
 */
package fenlefen.compose.ui.ingame

import android.graphics.BitmapFactory
import android.text.format.DateFormat
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Date
import fenlefen.compose.R
import fenlefen.compose.savestate.SaveStateBusyKind
import fenlefen.compose.savestate.SaveStateRepository
import fenlefen.compose.savestate.SaveStateSlot
import fenlefen.compose.savestate.SaveStatesUiState
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdText

@Composable
fun SaveStatesOverlay(
    state: SaveStatesUiState,
    onSelectSlot: (Int) -> Unit,
    onSaveSelected: () -> Unit,
    onLoadSelected: () -> Unit,
    onUndo: () -> Unit,
    onDeleteSelected: () -> Unit,
    onCancelDelete: () -> Unit,
    onConfirmDelete: () -> Unit,
    onClose: () -> Unit,
    onColumnsChange: (Int) -> Unit,
) {
    val c = Xd.colors
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .pointerInput(Unit) { awaitPointerEventScope { saveStatesOverlayAwaitPointer() } },
    ) {
        BoxWithConstraints(Modifier.fillMaxSize().padding(24.dp)) {
            val columns = (maxWidth / 220.dp).toInt().coerceIn(2, 6)
            LaunchedEffect(columns) { saveStatesOverlayColumnsChanged(onColumnsChange, columns) }
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.savestate_title), color = c.fg, style = XdText.h2)
                        state.gameName?.let { Text(it, color = c.fg3, style = XdText.small) }
                    }
                    XdButton(stringResource(R.string.common_close), onClose, kind = XdButtonKind.GHOST)
                }
                state.banner?.let { b ->
                    Text(stringResource(b.messageRes), color = if (b.isError) c.errText else c.ok, style = XdText.label)
                }
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    state.slots.chunked(columns).forEachIndexed { row, slots ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            slots.forEachIndexed { col, slot ->
                                val position = row * columns + col
                                SlotCard(slot, position == state.selectedSlot, state, Modifier.weight(1f)) { onSelectSlot(position) }
                            }
                            repeat(columns - slots.size) { Box(Modifier.weight(1f)) }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    XdButton(stringResource(R.string.savestate_action_save), onSaveSelected, kind = XdButtonKind.PRIMARY, enabled = state.canSaveSelected)
                    XdButton(stringResource(R.string.savestate_action_load), onLoadSelected, enabled = state.canLoadSelected)
                    XdButton(stringResource(R.string.savestate_action_undo), onUndo, enabled = state.canUndoNow)
                    XdButton(stringResource(R.string.savestate_action_delete), onDeleteSelected, kind = XdButtonKind.DANGER, enabled = state.canDeleteSelected)
                }
            }
        }
        state.busy?.let { busy ->
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))
                    .pointerInput(Unit) { awaitPointerEventScope { saveStateBusyOverlayAwaitPointer() } },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(
                        when (busy.kind) {
                            SaveStateBusyKind.REFRESHING -> R.string.savestate_busy_refreshing
                            SaveStateBusyKind.SAVING -> R.string.savestate_busy_saving
                            SaveStateBusyKind.LOADING -> R.string.savestate_busy_loading
                            SaveStateBusyKind.UNDOING -> R.string.savestate_busy_undoing
                            SaveStateBusyKind.DELETING -> R.string.savestate_busy_deleting
                        },
                    ),
                    color = c.fg, style = XdText.label,
                )
            }
        }
        state.confirmDeleteSlot?.let { index ->
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f))
                    .pointerInput(Unit) { awaitPointerEventScope { saveStateDeleteConfirmOverlayAwaitPointer() } },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier.widthIn(max = 420.dp).clip(RoundedCornerShape(14.dp)).background(c.sheet).padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(stringResource(R.string.savestate_delete_title), color = c.fg, style = XdText.sheetTitle)
                    Text(stringResource(R.string.savestate_delete_body, slotName(index)), color = c.fg2, style = XdText.body)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        XdButton(
                            stringResource(R.string.common_delete), onConfirmDelete,
                            kind = if (state.confirmDeleteButton == 0) XdButtonKind.DANGER else XdButtonKind.GHOST,
                        )
                        XdButton(
                            stringResource(R.string.common_cancel), onCancelDelete,
                            kind = if (state.confirmDeleteButton == 1) XdButtonKind.SECONDARY else XdButtonKind.GHOST,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun slotName(index: Int): String =
    if (index == 0) stringResource(R.string.savestate_slot_quick) else stringResource(R.string.savestate_slot_numbered, index)

@Composable
private fun SlotCard(slot: SaveStateSlot, selected: Boolean, state: SaveStatesUiState, modifier: Modifier, onClick: () -> Unit) {
    val c = Xd.colors
    val shape = RoundedCornerShape(12.dp)
    val requester = remember { BringIntoViewRequester() }
    LaunchedEffect(selected) { if (selected) saveStatesOverlayScrollToSelected(state, requester) }
    Column(
        modifier.bringIntoViewRequester(requester).clip(shape).background(if (selected) c.s3 else c.s1)
            .border(if (selected) 2.dp else 1.dp, if (selected) c.acc else c.line, shape)
            .clickable(onClick = onClick).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(slotName(slot.index), color = c.fg, style = XdText.label)
        val thumb = remember(slot.thumbnailFile, slot.thumbnailLastModifiedMs) {
            if (slot.hasThumbnail) runCatching { BitmapFactory.decodeFile(slot.thumbnailFile.path)?.asImageBitmap() }.getOrNull() else null
        }
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)).background(Color.Black)) {
            if (thumb != null) Image(thumb, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (slot.exists) {
            val context = LocalContext.current
            val time = DateFormat.getMediumDateFormat(context).format(Date(slot.effectiveTimestampMs)) + " " +
                DateFormat.getTimeFormat(context).format(Date(slot.effectiveTimestampMs))
            Text(stringResource(R.string.savestate_meta_line, time, SaveStateRepository.formatSlotSize(slot.fileSizeBytes)), color = c.fg3, style = XdText.small)
            when {
                slot.corruptHeader -> Text(stringResource(R.string.savestate_badge_corrupt), color = c.errText, style = XdText.tiny)
                slot.titleMismatch -> Text(stringResource(R.string.savestate_badge_wrong_game), color = c.errText, style = XdText.tiny)
            }
        } else {
            Text(stringResource(R.string.savestate_empty), color = c.fg3, style = XdText.small)
        }
    }
}
