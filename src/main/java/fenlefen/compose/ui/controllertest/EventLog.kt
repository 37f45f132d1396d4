/*
 * Shows the newest part of the controller test's event log as small secondary-coloured text lines
 * inside a column.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fenlefen.compose.gamepad.ControllerTestModel
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

@Composable
internal fun ColumnScope.EventLog(events: MutableState<List<ControllerTestModel.Event>>) {
    // At most the first ten events are drawn, and an empty list draws nothing.
    events.value.take(10).forEach { event ->
        Text(text = eventText(event), style = XdText.bodySm, color = Xd.colors.fg2)
    }
}
