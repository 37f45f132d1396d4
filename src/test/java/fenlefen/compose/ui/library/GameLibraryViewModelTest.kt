/*
 * Tests GameLibraryViewModel under Robolectric with a real GameRepository and CompatCatalogStore.
 * Both keep their files under the app's filesDir, and the game folders are temporary directories
 * of 64-byte zero-filled files. Each test adds folders through the view model and then polls
 * awaitLoaded until a scan finishes. It then checks the listed names, the unreadable roots, and
 * whether favorites, collections and sort survive into a second view model built over the same
 * files.
 */
package fenlefen.compose.ui.library

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.R
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.data.GameRepository
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameLibraryViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each call builds a fresh view model, but every one reads and writes the same library folder
     * and catalog file under filesDir. That shared storage is what lets the last test see the
     * first view model's changes from a second one.
     */
    private fun newViewModel() = GameLibraryViewModel(
        context,
        GameRepository(File(context.filesDir, "library")),
        CompatCatalogStore(File(context.filesDir, "catalog.json"), { null }, { error("offline") }),
    )

    /**
     * Only the names and extensions vary between the files; every one holds the same 64 zero
     * bytes.
     */
    private fun gamesFolder(vararg names: String): File =
        Files.createTempDirectory("games").toFile().apply { names.forEach { File(this, it).writeBytes(ByteArray(64)) } }

    /**
     * Polls for at most 200 rounds. Each round advances the main looper by 50 ms of shadow time
     * and then sleeps 10 ms of real time, so work on other threads can post its result. A Loaded
     * state flagged cached is passed over, so the caller gets the scanned list, not an earlier
     * cached one.
     */
    private fun awaitLoaded(vm: GameLibraryViewModel): LibraryUiState.Loaded {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            (vm.state.value as? LibraryUiState.Loaded)?.takeIf { !it.cached }?.let { return it }
            Thread.sleep(10)
        }
        // fail throws, so the throw below is never reached; it only lets the function end without
        // returning a Loaded.
        fail("library never loaded: ${vm.state.value}")
        throw AssertionError()
    }

    @Test
    fun anAddedFolderIsScannedAndItsGamesListed() {
        val vm = newViewModel()
        val dir = gamesFolder("Halo 3.iso", "Forza.zar", "notes.txt")
        // The picked path is stored as a folder before the scan runs, which is why the folder list
        // can be checked at once.
        vm.onRealPathFolderPicked(dir.path)
        assertEquals(listOf(dir.path), vm.folders.value)
        // "notes.txt" is dropped and the extensions are cut off. "Forza" comes before "Halo 3" in
        // name order, not in the order the files were named.
        assertEquals(listOf("Forza", "Halo 3"), awaitLoaded(vm).games.map { it.name })
    }

    @Test
    fun anUnreadableFolderIsListedAsUnavailable() {
        val vm = newViewModel()
        // This path is never created, so the scan cannot read it.
        val gone = File(context.filesDir, "card-removed").path
        // One readable folder and one missing one: the missing root must be reported without
        // hiding the readable folder's game.
        vm.restoreFolders(listOf(gamesFolder("Halo 3.iso").path, gone))
        val loaded = awaitLoaded(vm)
        assertEquals(listOf(gone), loaded.unavailableRoots)
        assertEquals(listOf("Halo 3"), loaded.games.map { it.name })
    }

    @Test
    fun favoritesCollectionsAndSortOutliveTheViewModel() {
        val first = newViewModel()
        first.onRealPathFolderPicked(gamesFolder("Halo 3.iso").path)
        val game = awaitLoaded(first).games.single()
        first.toggleFavorite(game)
        // createCollection returns null on success and a string resource id when it refuses. The
        // test game's identity key is added as the first member.
        assertEquals(null, first.createCollection("Shooters", game.identityKey))
        // " shooters " differs from "Shooters" only by surrounding spaces and case, and is still
        // refused as a duplicate.
        assertEquals(R.string.col_why_duplicate, first.createCollection(" shooters ", null))
        first.setSort(LibrarySort.RECENT)

        // A new view model over the same files must read back the favorite, the collection and the
        // sort without any scan.
        val second = newViewModel()
        assertEquals(setOf(game.identityKey), second.favorites.value)
        assertEquals(listOf(game.identityKey), second.collections.value.single { it.name == "Shooters" }.members)
        assertEquals(LibrarySort.RECENT, second.sort.value)
    }
}
