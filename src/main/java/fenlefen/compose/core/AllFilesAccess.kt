/*
 * The "all files access" permission (MANAGE_EXTERNAL_STORAGE), which lets the app read games
 * and content in any folder. It exists from Android 11; before that the storage permissions
 * cover the same.
 */
package fenlefen.compose.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings

object AllFilesAccess {
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun isGranted(): Boolean = isSupported() && Environment.isExternalStorageManager()

    /** Opens the system page where the user grants the access to this app. */
    fun requestAccess(context: Context) {
        if (!isSupported()) return
        val forApp = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}"))
        val general = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        listOf(forApp, general).forEach { intent ->
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (_: ActivityNotFoundException) {
            }
        }
    }
}
