/*
 * Exports the app's data to a zip with DataBundleIo, deletes part of it, and imports it back. The
 * data is the global config file, one title's config file and the "library" shared preferences.
 * After each step the test checks what preview plans, that import restores the files and
 * preferences, and that a second preview finds nothing left to change. A second test rewrites one
 * entry of an exported zip and expects preview to refuse the bundle on its checksum. Both tests
 * use the app's real files directory and preferences, so each writes what it needs before
 * exporting.
 */
package fenlefen.compose.bundle

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DataBundleIoTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val global get() = File(context.filesDir, "config.toml")
    private val game get() = File(context.filesDir, "config/4D5307E6.config.toml")
    private val library get() = context.getSharedPreferences("library", Context.MODE_PRIVATE)

    @Test
    fun exportThenPreviewAndImportGivesTheDataBack() = runBlocking {
        global.writeText("[GPU]\nasync_shader_compilation = false\n")
        game.parentFile!!.mkdirs()
        game.writeText("[Display]\npresent_safe_area_x = 90\n")
        library.edit().putStringSet("favorites", setOf("4D5307E6")).putString("sort", "RECENT").commit()
        val file = tmp.newFile("data.zip")

        assertEquals(3, DataBundleIo.export(context, Uri.fromFile(file)))

        // The global file is left as exported, so the plan below does not count it.
        game.delete()
        library.edit().clear().commit()
        val (bundle, plan) = DataBundleIo.preview(context, Uri.fromFile(file))
        assertEquals(3, plan.changes) // the game file, favorites, sort
        // import_ returns the bundle's name, which is how the test knows the import went through.
        assertEquals(bundle.name, DataBundleIo.import_(context, bundle))
        assertEquals("[Display]\npresent_safe_area_x = 90\n", game.readText())
        assertEquals(setOf("4D5307E6"), library.getStringSet("favorites", null))
        assertEquals("RECENT", library.getString("sort", null))
        // Previewing the same zip again must find zero changes, which shows the import wrote
        // everything the plan counted.
        assertEquals(0, DataBundleIo.preview(context, Uri.fromFile(file)).second.changes)
    }

    @Test
    fun aChangedEntryIsRefusedByItsChecksum() = runBlocking {
        global.writeText("[GPU]\nasync_shader_compilation = false\n")
        val file = tmp.newFile("data.zip")
        DataBundleIo.export(context, Uri.fromFile(file))
        // Same size, other bytes: only the checksum can tell.
        val tampered = tmp.newFile("tampered.zip")
        ZipFile(file).use { zip ->
            ZipOutputStream(tampered.outputStream()).use { out ->
                for (e in zip.entries()) {
                    var bytes = zip.getInputStream(e).readBytes()
                    // Every other entry is copied byte for byte, so this entry is the only
                    // difference from the exported zip.
                    if (e.name == "settings/config.toml") bytes = bytes.decodeToString().replace("false", "fals3").toByteArray()
                    out.putNextEntry(ZipEntry(e.name))
                    out.write(bytes)
                }
            }
        }

        val refused = runCatching { DataBundleIo.preview(context, Uri.fromFile(tampered)) }.exceptionOrNull()
        // Any other exception type or reason, or no exception at all, fails the assertion.
        assertTrue(refused is BundleException && refused.why == BundleException.Why.CHECKSUM)
    }
}
