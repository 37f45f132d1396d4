/*
 * The option rows of a guest panel: a rounded group box, and one selectable row with an optional
 * icon and note. A selected row is ringed in the accent colour; an "invalid" row (Cancel) is drawn
 * in the error colour.
 */
package fenlefen.compose.ui.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

/** A group box of [GuestPanelOption] rows. */
@Composable
fun GuestPanelOptions(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val c = Xd.colors
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.s1).padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        content = content,
    )
}

/** One selectable row of a guest panel. */
@Composable
fun GuestPanelOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    note: String? = null,
    invalid: Boolean = false,
) {
    val c = Xd.colors
    val shape = RoundedCornerShape(10.dp)
    val ink = if (invalid) c.errText else c.fg
    Row(
        modifier.fillMaxWidth().clip(shape)
            .background(if (selected) c.s3 else Color.Transparent)
            .border(if (selected) 2.dp else 0.dp, if (selected) c.acc else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (icon != null) Icon(icon, contentDescription = null, tint = ink, modifier = Modifier.size(20.dp))
        Column(Modifier.weight(1f)) {
            Text(label, color = ink, style = XdText.label)
            if (note != null) Text(note, color = c.fg3, style = XdText.small)
        }
    }
}
