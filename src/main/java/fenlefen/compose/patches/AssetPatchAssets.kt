/*
 * The patch catalog bundled in the app: the files under `assets/patches/`.
 */
package fenlefen.compose.patches

import android.content.Context

class AssetPatchAssets(context: Context) : PatchAssets {
    private val assets = context.applicationContext.assets

    override fun list(): List<String> = assets.list(FOLDER).orEmpty().toList()

    override fun read(fileName: String): String =
        assets.open("$FOLDER/$fileName").use { it.readBytes().toString(Charsets.UTF_8) }

    private companion object {
        const val FOLDER = "patches"
    }
}
