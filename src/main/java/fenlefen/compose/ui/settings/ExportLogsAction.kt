/*
 * Exports the logs off the calling thread, then reports the exported file's name or a "none"
 * message. The state is not set to busy here; it is only cleared at the end.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import fenlefen.compose.R

/**
 * Exports the session logs on an IO dispatcher and surfaces the result to
 * the user via a single Toast. [busy] is flipped back to false once the IO
 * completes, regardless of the outcome.
 */
suspend fun exportLogsAction(context: Context, busy: MutableState<Boolean>) {
  // withContext returns to the caller's dispatcher, so the Toast and the state write below do not
  // run on an IO thread.
  val file = withContext(Dispatchers.IO) { exportLogsFile() }
  // A null file, including any exception that exportLogsFile swallows, selects the "none" message.
  val message =
    if (file != null) context.getString(R.string.set_logs_exported, file.name)
    else context.getString(R.string.set_logs_none)
  Toast.makeText(context, message, Toast.LENGTH_LONG).show()
  busy.value = false
}
