/*
 * The launcher activity: the design theme, at the input mode and UI scale the user chose, around
 * the navigation host, which starts on the game library. A VIEW intent of a content package file
 * opens the install screen on it.
 */
package fenlefen.compose

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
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

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val container = (application as Application).container
        // Only on a fresh start, so a recreated activity does not open the install screen again.
        val installSrc = intent?.takeIf { savedInstanceState == null && it.action == Intent.ACTION_VIEW }?.data?.path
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
            LaunchedEffect(nav) { if (installSrc != null) nav.navigate("install_content?src=" + Uri.encode(installSrc)) }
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

    /** A screen that captures pad input (the controller test) sees key and motion events first. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        GamepadCapture.listener?.invoke(event) == true || super.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        GamepadCapture.listener?.invoke(event) == true || super.dispatchGenericMotionEvent(event)
}
