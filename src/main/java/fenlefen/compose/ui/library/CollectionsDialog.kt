/*
 * Shows a modal dialog listing a game's collections, with a membership checkbox and a delete
 * action on each row, plus a field for naming a new collection. Its only local state is the draft
 * name and the collection waiting for delete confirmation. Every change goes out through the
 * callbacks, and the caller must pass an updated collections list back in for the dialog to
 * reflect it. While a delete target is set, a second confirmation dialog is composed ahead of the
 * main one.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.GameCollection
import fenlefen.compose.data.GameCollections
import fenlefen.compose.ui.design.controllerLeaves

/** Collections picker: checkboxes set membership of `gameKey`, plus creation and delete (confirmed). */
@Composable
fun CollectionsDialog(
    gameName: String,
    gameKey: String,
    collections: List<GameCollection>,
    onSetMember: (String, Boolean) -> Unit,
    onCreate: (String) -> Unit,
    onDelete: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Draft text for a new collection. It survives recomposition and is cleared after each create.
    var newName by remember { mutableStateOf("") }
    // Name of the collection awaiting delete confirmation. Null means no confirmation dialog is
    // shown.
    var confirmDelete by remember { mutableStateOf<String?>(null) }

    // The target is cleared before onDelete runs, so the confirmation closes whatever the caller
    // does. Cancel and outside taps only clear it.
    confirmDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = null
                    onDelete(target)
                }) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text(stringResource(R.string.common_cancel)) } },
            title = { Text(stringResource(R.string.col_delete_title, target)) },
            text = { Text(stringResource(R.string.col_delete_text)) },
        )
    }

    // Done and outside taps both just call onDismiss, so an unsubmitted draft name is dropped.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_done)) } },
        title = { Text(stringResource(R.string.col_title, gameName)) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // With an empty list the placeholder text appears, and the create row still
                // follows because 0 is under the cap.
                if (collections.isEmpty()) Text(stringResource(R.string.col_none))
                for (c in collections) {
                    // The checked state is read from the passed-in list, not held locally, so a
                    // toggle shows only once the caller supplies updated members.
                    val members = c.members.contains(gameKey)
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // membership checkbox
                        Checkbox(
                            checked = members,
                            onCheckedChange = { onSetMember(c.name, it) },
                        )
                        // The label shows the member count, e.g. "Retro (3)" for three keys. The
                        // weight pushes the delete button to the row's end.
                        Text(
                            "${c.name} (${c.members.size})",
                            modifier = Modifier.weight(1f),
                        )
                        // delete button (confirm)
                        TextButton(onClick = { confirmDelete = c.name }) {
                            Text(stringResource(R.string.common_delete))
                        }
                    }
                }
                // The create row is hidden once there are 50 or more collections: at 49 it shows,
                // at 50 it does not.
                if (collections.size < 50) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Input is cut to 40 characters on every edit, so longer pasted text keeps
                        // only its first 40.
                        OutlinedTextField(
                            value = newName,
                            onValueChange = { newName = it.take(40) },
                            modifier = Modifier.weight(1f).controllerLeaves { newName.isEmpty() },
                            singleLine = true,
                            label = { Text(stringResource(R.string.col_new)) },
                        )
                        // The button is enabled only while GameCollections.cleanName returns
                        // non-null for the draft. The draft is reset right after onCreate.
                        TextButton(
                            onClick = {
                                onCreate(newName)
                                newName = ""
                            },
                            enabled = GameCollections.cleanName(newName) != null,
                        ) { Text(stringResource(R.string.col_create)) }
                    }
                }
                // The note sits at the bottom of the scrolling column, below the create row when
                // that row is shown.
                Text(
                    text = stringResource(R.string.col_note),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}
