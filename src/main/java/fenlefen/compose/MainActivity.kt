/*
 * The launcher activity: the design theme, at the input mode and UI scale the user chose, around
 * the navigation host, which starts on the game library. A VIEW intent of a content package file
 * opens the install screen on it; a content: document is copied to a file first.
 */
package fenlefen.compose

import android.content.ContentResolver
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.compose.rememberNavController
import fenlefen.compose.gamepad.GamepadCapture
import fenlefen.compose.ui.AppNavHost
import fenlefen.compose.ui.design.InputModeStore
import fenlefen.compose.ui.design.rememberControllerConnected
import fenlefen.compose.ui.theme.UiScaleStore
import fenlefen.compose.ui.theme.fenlefenTheme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val container = (application as Application).container
        // Only on a fresh start, so a recreated activity does not open the install screen again.
        val installSrc = intent?.takeIf { savedInstanceState == null && it.action == Intent.ACTION_VIEW }?.data
        setContent {
            // The input mode and the scale share one preferences file; settings written anywhere
            // (the guide's "use touch", the appearance rows) apply at once.
            val prefs = remember { UiScaleStore.prefs(this) }
            var mode by remember { mutableStateOf(InputModeStore.read(this)) }
            var scale by remember { mutableStateOf(UiScaleStore.read(prefs)) }
            DisposableEffect(prefs) {
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, _ ->
                    mode = InputModeStore.read(this@MainActivity)
                    scale = UiScaleStore.read(p)
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            }
            val nav = rememberNavController()
            LaunchedEffect(nav) {
                val path = installSrc?.let { withContext(Dispatchers.IO) { runCatching { localPath(it) }.getOrNull() } }
                if (path != null) withContext(Dispatchers.Main) { nav.navigate("install_content?src=" + Uri.encode(path)) }
            }
            fenlefenTheme(scale = scale, mode = mode.resolve(rememberControllerConnected())) {
                AppNavHost(
                    container,
                    onInputMode = { InputModeStore.write(this, it) },
                    onQuit = ::finish,
                    nav = nav,
                )
            }
        }
    }

    /** A file path for a VIEW intent's data; a content: document is copied into the cache under its name. */
    private fun localPath(uri: Uri): String? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri.path
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: return null
        val file = File(File(cacheDir, "intent").apply { mkdirs() }, name.substringAfterLast('/'))
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file.path
    }

    /** A screen that captures pad input (the controller test) sees key and motion events first. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        GamepadCapture.listener?.invoke(event) == true || super.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        GamepadCapture.listener?.invoke(event) == true || super.dispatchGenericMotionEvent(event)
}
