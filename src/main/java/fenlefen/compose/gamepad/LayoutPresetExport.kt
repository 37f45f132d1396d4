/*
 * Writes the encoded preset as UTF-8 to a document the user picked, and turns the outcome into a
 * message. If there is no stream or the write throws, the failure message shows the error text, or
 * the exception's class name when the error has no message.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.net.Uri
import fenlefen.compose.R
import kotlin.text.Charsets

/** Writes [preset] via SAF, returning a status message. */
internal suspend fun exportLayoutPreset(
  context: Context,
  uri: Uri,
  preset: LayoutPresetDto,
): String =
  runCatching {
      // Mode "wt" truncates the file, so overwriting a longer file leaves none of its old bytes. A
      // null stream becomes a failure with the text "no file".
      val stream = context.contentResolver.openOutputStream(uri, "wt")
        ?: error("no file")
      // `use` closes the stream even when the write throws.
      stream.use { it.write(LayoutPresets.encodeFile(preset).toByteArray(Charsets.UTF_8)) }
    }
    .fold(
      onSuccess = { context.getString(R.string.lp_exported, preset.name) },
      onFailure = { e ->
        context.getString(R.string.lp_write_failed, e.message ?: e.javaClass.simpleName)
      },
    )
