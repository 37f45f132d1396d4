/*
 * Looks up the label for a checklist index.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.runtime.Composable

@Composable
internal fun checkLabel(index: Int): String = CHECK_OF.getValue(index)
