/*
 * Passes name and onName straight to Input and disables the field while connecting, so the caller
 * keeps the text and supplies every update.
 */
package fenlefen.compose.ui.companion

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

// The name field, free text.
internal class PhoneControllerNameContent(
    private val name: String,
    private val onName: (String) -> Unit,
    private val connecting: Boolean,
) {
    @Composable
    operator fun invoke() {
        Input(
            name,
            onName,
            "",
            !connecting,
            KeyboardType.Text,
            false,
        )
    }
}
