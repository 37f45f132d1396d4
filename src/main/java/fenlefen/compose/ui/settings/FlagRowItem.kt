/*
 * Draws one selectable checkbox row for the flag at a given index, with its name in monospace and
 * its help text beneath. The checkmark comes from the chosen name list given at construction, not
 * from the draft itself. A click rewrites the shared draft string through TurnipFlags.toggle, and
 * that state is the only thing this row changes.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import fenlefen.compose.settings.TurnipFlags

/**
 * Renders a single [TurnipFlags.Flag] as a checkbox row within the LazyColumn.
 */
class FlagRowItem(
    private val items: List<TurnipFlags.Flag>,
    private val chosen: List<String>,
    private val draftDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Matching is by exact string equality against the flag's name.
        val contains = chosen.contains(item.name)
        // Keying remember on the state and the flag keeps one click lambda across recompositions
        // and builds a new one only when either changes.
        val onClick: () -> Unit = remember(draftDelegate, item) {
            {
                // The draft is read when the click happens, not at composition, so toggles made by
                // other rows in between are kept.
                val toggled =
                    TurnipFlags.toggle(draftDelegate.value, item.name)
                draftDelegate.value = toggled
            }
        }
        // Because padding comes after selectable, the padded space is still part of the full-width
        // click target.
        val modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = contains,
                onClick = onClick,
                role = null
            )
            .padding(vertical = 6.dp)

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = modifier
        ) {
            // With a null onCheckedChange the checkbox takes no input of its own, so clicks fall
            // through to the row's selectable modifier.
            Checkbox(
                checked = chosen.contains(item.name),
                onCheckedChange = null
            )
            Spacer(Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    fontFamily = FontFamily.Monospace,
                    text = item.name
                )
                val helpText = item.help
                Text(
                    text = helpText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
