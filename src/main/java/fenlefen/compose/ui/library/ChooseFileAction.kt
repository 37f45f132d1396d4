/*
 * Callback object that passes the file's absolute path, not the File itself, to onFileChosen when
 * invoked.
 */
package fenlefen.compose.ui.library

import java.io.File

/** Chooses [file], reporting its absolute path. */
internal class ChooseFileAction(
    private val onFileChosen: (String) -> Unit,
    private val file: File,
) : () -> Unit {
    override fun invoke() {
        onFileChosen(file.absolutePath)
    }
}
