/*
 * Exports a title's saves to a zip, changes a save, then checks that reading the backup lists the
 * changed file as a conflict and that restoring it brings the exported content back. Reading the
 * backup against another title id throws IllegalArgumentException.
 */
package fenlefen.compose.saves

import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import fenlefen.compose.Application
import fenlefen.compose.core.StorageAccess

@RunWith(RobolectricTestRunner::class)
class SaveBackupsTest {
    private val xuid = "E000000000000001"
    private val title = "4D5307E6"

    @Test
    fun exportThenRestoreReplacesChangedSavesAndRefusesAnotherTitlesBackup() = runBlocking {
        val save = File(SaveBackups.savesDir(xuid, title), "slot1/data.bin").apply { parentFile?.mkdirs(); writeText("v1") }
        val zip = ByteArrayOutputStream().also { SaveBackups.export(title, listOf(xuid), false, it) }.toByteArray()
        // The save is changed after the export, so the backup and the disk now differ.
        save.writeText("v2")

        val staging = File(Application.context().cacheDir, "staging")
        val backup = SaveBackups.read(zip.inputStream(), title, staging)
        // Conflict paths are relative to the backup root, in the form xuid/saves/<path under the
        // title's save folder>.
        assertEquals(listOf("$xuid/saves/slot1/data.bin"), backup.conflicts)
        StorageAccess.acquire().use { SaveBackups.restore(it, backup, overwriteProfiles = false) }
        assertEquals("v1", save.readText())

        assertThrows(IllegalArgumentException::class.java) { SaveBackups.read(zip.inputStream(), "FFFFFFFF", staging) }
        // Ending the block with Unit makes the test method's inferred return type Unit, because
        // JUnit needs a void method.
        Unit
    }
}
