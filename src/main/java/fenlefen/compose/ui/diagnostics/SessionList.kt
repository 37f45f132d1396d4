/*
 * Lays out the filtered sessions as a column of SessionRow items; each row opens its session by
 * writing the id into openedId or shares that session through shareDiagnostics.
 */
package fenlefen.compose.ui.diagnostics

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.SessionList(
  shown: List<DiagSession>,
  name: (fenlefen.compose.sessions.SessionRun) -> String,
  links: DiagnosticsLinks,
  narrow: Boolean,
  openedId: MutableState<String?>,
  scope: kotlinx.coroutines.CoroutineScope,
  context: Context,
  toast: fenlefen.compose.ui.design.XdToastState,
  busy: MutableState<Boolean>,
) {
  Column {
    // divided is true for every row but the last, so with three rows indices 0 and 1 get a divider
    // and index 2 does not.
    shown.forEachIndexed { index, session ->
      SessionRow(
        session = session,
        name = name,
        gameArt = links.gameArt,
        divided = index < shown.lastIndex,
        narrow = narrow,
        busy = busy.value,
        onOpen = { openedId.value = session.id },
        onShare = { shareDiagnostics(scope, busy, context, toast, session.id) },
      )
    }
  }
}
