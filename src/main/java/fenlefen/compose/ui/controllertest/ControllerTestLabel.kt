package fenlefen.compose.ui.controllertest

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

/** Card content shown when there is nothing to list. */
internal val controllerTestLabel: @Composable ColumnScope.() -> Unit =
    @Composable { Text(stringResource(R.string.ct_none), color = Xd.colors.fg, style = XdText.body) }
