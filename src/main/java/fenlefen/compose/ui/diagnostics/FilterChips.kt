/*
 * Renders the diagnostics filter row inside a flow layout. Each chip writes one DiagFilter value
 * into the shared filter state, and a chip shows as selected when that state equals its value, so
 * at most one is highlighted. A trailing button shares diagnostics through shareDiagnostics using
 * the same busy flag as the per-session share buttons in SessionList.
 */
package fenlefen.compose.ui.diagnostics

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdIcons

@Composable
internal fun FlowRowScope.FilterChips(
  filter: MutableState<DiagFilter>,
  all: List<DiagSession>?,
  titleId: String?,
  titleName: (String) -> String,
  scope: kotlinx.coroutines.CoroutineScope,
  context: Context,
  toast: fenlefen.compose.ui.design.XdToastState,
  busy: MutableState<Boolean>,
) {
  // The count is all?.size, so it is null while all is null and 0 for a loaded empty list.
  XdChip(
    label = stringResource(R.string.xd_dg_all),
    selected = filter.value == DiagFilter.ALL,
    onClick = { filter.value = DiagFilter.ALL },
    count = all?.size,
  )
  // The game chip only appears when a title is known.
  if (titleId != null) {
    XdChip(
      label = titleName(titleId),
      selected = filter.value == DiagFilter.GAME,
      onClick = { filter.value = DiagFilter.GAME },
    )
  }
  // Selecting this chip only sets the filter state; which sessions count as problems is decided
  // where filter is read.
  XdChip(
    label = stringResource(R.string.xd_dg_problems),
    selected = filter.value == DiagFilter.PROBLEMS,
    onClick = { filter.value = DiagFilter.PROBLEMS },
    icon = XdIcons.alert,
  )
  // Shares with a null session id, where each row in SessionList passes its own session.id.
  XdButton(
    label = stringResource(R.string.dg_share_all),
    onClick = { shareDiagnostics(scope, busy, context, toast, null) },
    icon = XdIcons.share,
    kind = XdButtonKind.PRIMARY,
    size = XdButtonSize.SM,
    // Disabled while busy or when there is nothing to share.
    enabled = !busy.value && !all.isNullOrEmpty(),
  )
}
