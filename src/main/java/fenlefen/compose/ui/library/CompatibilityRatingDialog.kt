/*
 * Shows a modal dialog where the user picks one compatibility status and may add a short note,
 * then hands both to the caller. The selection starts from the given status, or from nothing when
 * it is null, and the note always starts empty. Both values live in saveable state inside the
 * dialog, so the caller only receives them when Save is pressed. Cancel or dismissing the dialog
 * calls onDismiss and discards them. Save stays disabled until a status is selected.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.ui.design.controllerLeaves

/**
 * The initial values are read only on first composition, so a later change to status does not
 * reset the selection while the dialog stays in composition.
 */
@Composable
fun CompatibilityRatingDialog(
    status: CompatStatus?,
    onDismiss: () -> Unit,
    onSave: (CompatStatus, String) -> Unit,
) {
    // rememberSaveable keeps the selection across configuration changes; this works because enum
    // values are Serializable.
    var selected by rememberSaveable { mutableStateOf(status) }
    var note by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.rate_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Adds one row per enum entry, in declaration order. The whole row is selectable,
                // so tapping the label also picks the entry, and the radio button sets the same
                // state, so both taps agree.
                for (enumerateStatus in CompatStatus.entries) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selected == enumerateStatus,
                                onClick = { selected = enumerateStatus },
                            ).padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selected == enumerateStatus,
                            onClick = { selected = enumerateStatus },
                        )
                        Text(enumerateStatus.compatStatusText())
                    }
                }
                // An edit that would push the note past 500 characters is dropped entirely rather
                // than truncated. For example, pasting 501 characters leaves the previous text
                // unchanged.
                OutlinedTextField(
                    value = note,
                    onValueChange = {
                        if (it.length <= 500) {
                            note = it // Limit Rating notes to 500 Characters
                        }
                    },
                    modifier = Modifier.fillMaxWidth().controllerLeaves(
                        isSelectable = false,
                        canHoldFocus = { note.isEmpty() },
                    ),
                    label = { Text(stringResource(R.string.rate_note)) },
                )
                Text(stringResource(R.string.rate_notes))
            }
        },
        confirmButton = {
            TextButton(
                onClick = { selected?.let { onSave(it, note) } },
                enabled = selected != null,
            ) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
