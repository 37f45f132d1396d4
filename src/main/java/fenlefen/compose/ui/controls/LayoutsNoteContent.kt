/*
 * Column content for the layouts section: once a gamepad config is loaded, it shows the layout
 * presets panel, wired to edit layouts and show toasts. It always ends with a muted note.
 */
package fenlefen.compose.ui.controls

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.R
import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.LayoutPresetsPanel
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState

internal class LayoutsNoteContent(
    private val scope: CoroutineScope,
    private val layouts: GamepadController,
    private val toast: XdToastState,
    private val cfg: State<GamepadConfigDto?>,
    private val context: Context,
) {
    /**
     * Declared as a ColumnScope extension, so it only runs as content inside a column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // With no config yet, the panel is skipped and only the note below appears.
        cfg.value?.let { dto ->
            LayoutPresetsPanel(
                dto = dto,
                null,
                true,
                onEditDto = remember(scope, layouts) {
                    { edit: GamepadConfigDto.() -> GamepadConfigDto ->
                        editLayouts(scope, layouts, toast, context, edit)
                    }
                },
                onToast = remember(toast) { { message: String ->
                    toast.show(message)
                } },
            )
        }
        Text(
            stringResource(R.string.xd_tg_layouts_note),
            color = Xd.colors.fg3,
            style = XdText.note,
        )
    }
}
