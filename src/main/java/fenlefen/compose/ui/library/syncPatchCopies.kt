/*
 * Copies the bundled patch assets into the patches directory and returns the count from syncAll.
 */
package fenlefen.compose.ui.library

import android.util.Log
import fenlefen.compose.patches.AssetPatchAssets
import fenlefen.compose.patches.PatchPaths
import fenlefen.compose.patches.PatchStore

/** Sync the bundled patch assets into the patches directory. */
internal suspend fun syncPatchCopies(model: GameLibraryViewModel): Result<Int> = runCatching {
    // A failure is logged and returned, not thrown.
    PatchStore(AssetPatchAssets(model.appContext), PatchPaths.patchesDir()).syncAll()
}.onFailure { Log.w("GameLibrary", "Updating patch copies failed", it) }
