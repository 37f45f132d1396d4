/*
 * Key filter for the open guide: only Start is handled, and it dismisses through the given
 * callback.
 */
package fenlefen.compose.ui.design

import androidx.compose.ui.input.key.KeyEvent

/**
 * While the guide menu is open, Start closes it (consumed).
 */
internal class CGuideKeyHandler(private val onDismiss: () -> Unit) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Other buttons return false and pass on.
        return if (padButtonOf(event) != PadButton.START) false else { onDismiss(); true }
    }
}
