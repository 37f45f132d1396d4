/*
 * Callback object that, when invoked, makes dir the folder held in the shared current-folder
 * state.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.MutableState
import java.io.File

/** Selects [dir] as the current folder. */
internal class DirSelectAction(
    private val dir: File,
    private val currentState: MutableState<File>,
) : () -> Unit {
    override fun invoke() {
        currentState.value = dir
    }
}
