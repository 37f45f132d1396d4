/*
 * The art the loading screen shows for a title: the cover kept for it in the cover store.
 */
package fenlefen.compose.core

import java.io.File
import fenlefen.compose.data.CoverStore

object LaunchArt {
    fun forTitle(store: CoverStore, titleId: String?): File? {
        val key = CoverStore.normalize(titleId) ?: return null
        return store.custom(key)?.takeIf { it.isFile }
    }
}
