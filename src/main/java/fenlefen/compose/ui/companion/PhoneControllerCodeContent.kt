/*
 * Passes the code and onCode straight to Input and disables entry while connecting, so the caller
 * holds the value and must feed each edit back in.
 */
package fenlefen.compose.ui.companion

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

// The pairing code field, using a numeric password keyboard.
internal class PhoneControllerCodeContent(
    private val code: String,
    private val onCode: (String) -> Unit,
    private val connecting: Boolean,
) {
    @Composable
    operator fun invoke() {
        Input(
            code,
            onCode,
            "000000",
            !connecting,
            KeyboardType.NumberPassword,
            true,
            true,
        )
    }
}
