/*
 * Starts the program for a person to look at: MainActivity under Robolectric, with the stand-ins
 * and native graphics, and saves its first screen as a PNG. Not a test (surefire's default names
 * leave it out); run.sh runs it. Environment: FENLEFEN_LIBRARY, a folder of games the library
 * scans (unset: the app starts with no folder); FENLEFEN_SCREENSHOT, the PNG to write;
 * FENLEFEN_QUALIFIERS, the screen as Robolectric qualifiers.
 */
package fenlefen.compose

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.data.LibraryRoots
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        RuntimeEnvironment.setQualifiers(System.getenv("FENLEFEN_QUALIFIERS") ?: "w411dp-h891dp-xhdpi")
        val context = ApplicationProvider.getApplicationContext<Context>()
        val library = System.getenv("FENLEFEN_LIBRARY")?.takeIf { it.isNotBlank() }?.let { File(it).absoluteFile }
        if (library != null) {
            // The game folders, where GameLibraryViewModel keeps them.
            context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
                .putString("roots", LibraryRoots.encode(listOf(library.path))).commit()
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The first scan ends by writing the library cache.
            if (library != null) rule.waitUntil(120_000) { File(context.filesDir, "library/library.json").isFile }
            // The refresh indicator stays a moment after a scan.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            rule.waitForIdle()
            val out = File(System.getenv("FENLEFEN_SCREENSHOT") ?: "target/screenshots/start.png").absoluteFile
            out.parentFile?.mkdirs()
            scenario.onActivity { activity ->
                val bitmap = activity.window.pixels()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot of the first screen: $out")
        }
    }

    /** The window's pixels, through PixelCopy (BUILD.md §8). */
    private fun Window.pixels(): Bitmap {
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(this, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
        return bitmap
    }
}
