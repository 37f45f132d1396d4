/*
 * Lays out the drawing section of the keymap screen inside the caller's column. It reads the
 * current KeymapUiState and passes the capture and focus holders on to the binding card. It sends
 * the swap action to swapFaces together with the view model, toast and context. The
 * shared-binding note appears only while the state's shared set is non-empty.
 */
package fenlefen.compose.ui.keymap

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fenlefen.compose.R
import fenlefen.compose.data.GameButtons
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState

/**
 * Drawing section of the keymap screen: the binding card, a hint, a warning
 * for shared bindings and the face button swap toggle.
 */
@Composable
internal fun ColumnScope.KeymapDrawingContent(
    unbound: String,
    state: State<KeymapUiState>,
    capturing: MutableState<KeymapRow?>,
    focused: MutableState<Int?>,
    faceSwapped: Boolean,
    model: KeymapViewModel,
    toast: XdToastState,
    context: Context,
) {
    XdCard(modifier = Modifier.fillMaxWidth()) {
        // The capture and focus holders are passed on as they are, so any values the card writes
        // into them reach the caller's state.
        KeymapCardContent(unbound, state, capturing, focused)
    }
    Text(stringResource(R.string.xd_km_hint), color = Xd.colors.fg3, style = XdText.note)

    // Lists the buttons whose binding is shared with another button.
    if (state.value.shared.isNotEmpty()) {
        // Walks GameButtons.ALL instead of the shared set, so labels follow ALL's order and a
        // shared index that matches no button is dropped.
        val sharedLabels = GameButtons.ALL
            .filter { it.index in state.value.shared }
            .map { buttonLabel(it) }
        // The labels are joined with ", " and filled into the warning string's format argument.
        XdNote(
            text = stringResource(
                R.string.km_shared_warning,
                sharedLabels.joinToString(", ")
            ),
            tone = NoteTone.WARN,
            icon = XdIcons.warn,
        )
    }

    // Face button swap toggle; shown as primary while the swap is active.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The remember key includes faceSwapped, so the lambda is rebuilt whenever the flag
        // changes and always passes the current value to swapFaces.
        XdButton(
            label = stringResource(R.string.km_swap_face),
            onClick = remember(model, toast, context, faceSwapped) {
                { swapFaces(model, toast, context, faceSwapped) }
            },
            kind = if (faceSwapped) XdButtonKind.PRIMARY else XdButtonKind.SECONDARY,
            size = XdButtonSize.SM,
            icon = XdIcons.refresh,
        )
        // weight(1f) gives the note whatever width the button leaves, so long text wraps there.
        Text(
            stringResource(R.string.xd_km_swap_note),
            modifier = Modifier.weight(1f),
            color = Xd.colors.fg3,
            style = XdText.small,
        )
    }
}
