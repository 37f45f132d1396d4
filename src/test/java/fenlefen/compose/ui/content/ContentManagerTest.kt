/*
 * Checks package content handling through ContentManagerViewModel, MainActivity and ContentTrash
 * under Robolectric. dlc writes a small file with the needed fields at fixed offsets. await idles
 * the main looper and polls until a read returns non-null, and loaded waits for a Loaded list with
 * no busy operation that also passes a check. The tests install, trash, restore and delete a
 * package through the view model, and install one handed to the activity as a content document.
 * They also check that the trash refuses an item larger than its quota.
 */
package fenlefen.compose.ui.content

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import fenlefen.compose.MainActivity
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.saves.ContentTrash
import fenlefen.compose.saves.TrashFullException
import fenlefen.compose.ui.content.ContentManagerViewModel.ListState
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class ContentManagerTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A minimal STFS package: magic, content type, title id and display name. */
    private fun dlc(dir: File, name: String, bytes: Int = 0x600): File {
        // Every byte not written below stays zero, and the buffer size becomes the file size.
        val buf = ByteBuffer.allocate(bytes)
        // The indexed putInt calls write big-endian at fixed offsets without moving the position;
        // only the magic put advances it.
        buf.put("LIVE".toByteArray()).putInt(0x344, 2).putInt(0x360, 0x4D5307E6)
        // The position is moved first, then the name is written there as UTF-16BE text.
        buf.position(0x411); buf.put("Map Pack".toByteArray(Charsets.UTF_16BE))
        return File(dir.apply { mkdirs() }, name).apply { writeBytes(buf.array()) }
    }

    private fun <T> await(read: () -> T?): T {
        // Up to 300 rounds of 10 ms each, about three seconds, before the test fails.
        repeat(300) {
            // Idling the main looper runs the work posted to it, so state set there becomes
            // visible to read.
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        error("never reached")
    }

    private fun ContentManagerViewModel.loaded(test: (ListState.Loaded) -> Boolean) =
        await { (listState.value as? ListState.Loaded)?.takeIf { busy.value == null && test(it) } }

    @Test
    fun installListTrashRestoreAndDeleteAPackage() {
        val folder = File(context.cacheDir, "packages")
        dlc(folder, "MAPPACK1")
        ContentFolders.add(context, folder.path)
        val vm = ContentManagerViewModel(context, "4D5307E6")

        // found lists the packages seen in the added folder; await waits until it holds exactly
        // one.
        vm.install(await { vm.found.value?.singleOrNull() })
        val entry = vm.loaded { it.dlc.size == 1 }.dlc.single()
        assertEquals("Map Pack" to "MAPPACK1", entry.displayName to entry.pkgDir)

        vm.remove(entry)
        // Removing moves the package to the trash list rather than deleting it.
        assertEquals("MAPPACK1", vm.loaded { it.dlc.isEmpty() }.trashed.single().pkgDir)

        vm.restore((vm.listState.value as ListState.Loaded).trashed.single())
        vm.loaded { it.dlc.size == 1 && it.trashed.isEmpty() }

        // deleteForGood is given the entry that was just restored.
        vm.deleteForGood(entry)
        vm.loaded { it.dlc.isEmpty() && it.trashed.isEmpty() }
    }

    @Test
    fun aPackageAFileManagerOpensAsAContentDocumentIsInstalled() {
        // A content: document, as file managers hand one over; the app's own file provider serves it here.
        val uri = FileProvider.getUriForFile(context, "fenlefen.compose.fileprovider", dlc(File(context.cacheDir, "shared"), "MAPPACK2"))
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, uri).setClass(context, MainActivity::class.java)).use {
            // Reading the screen runs the main looper, where the install goes on between its steps.
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("Installed Map Pack")).fetchSemanticsNodes().isNotEmpty() }
            // The package lands under contentDir for its title id and type 2, under its file name.
            assertTrue(File(ContentPaths.contentDir("4D5307E6", 2), "MAPPACK2").isFile)
        }
    }

    @Test
    fun trashRefusesAPackageBeyondItsQuotaAndLeavesItInstalled() = runBlocking {
        // The installed package is 0x1000 bytes, twice the trash quota of 0x800.
        val installed = dlc(fenlefen.compose.core.ContentPaths.contentDir("4D5307E6", 2), "BIG", 0x1000)
        val trash = ContentTrash(File(context.cacheDir, "trash"), quotaBytes = 0x800)
        // use closes the lease after the attempt, and assertThrows returns the exception so its
        // fields can be checked.
        val e = StorageAccess.acquire().use { lease ->
            assertThrows(TrashFullException::class.java) { trash.moveToTrash(lease, "4D5307E6", 2, "BIG", "Big") }
        }
        assertEquals(0x1000L, e.itemBytes)
        // A refused move leaves the package in place and the trash empty.
        assertTrue(installed.isFile)
        assertTrue(trash.list().isEmpty())
    }
}
