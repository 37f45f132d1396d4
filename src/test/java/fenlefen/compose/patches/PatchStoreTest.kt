/*
 * Tests PatchStore and GamePatchesViewModel against an in-memory catalog of TOML patch files and a
 * temp directory that holds the user's copies. syncAll copies catalog files into the directory and
 * returns how many it changed. The view model reads those copies for a title, rewrites a file when
 * a patch is toggled, and reports unreadable files and address conflicts. The main dispatcher is
 * swapped for an unconfined test dispatcher, so view-model work finishes before each assertion
 * runs.
 */
package fenlefen.compose.patches

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class PatchStoreTest {
    private val dir: File = Files.createTempDirectory("patches").toFile()
    private val name = "4D5307E6 - Test Game.patch.toml"
    /**
     * The map is mutable so a test can publish a catalog update by replacing a file's text.
     */
    private val catalog = mutableMapOf(name to toml("Widescreen" to true, "60 FPS" to false))
    /**
     * Serves the catalog as the store's source; read throws for a file name that is not in the
     * map, because it uses getValue.
     */
    private val assets = object : PatchAssets {
        override fun list() = catalog.keys.toList()
        override fun read(fileName: String) = catalog.getValue(fileName)
    }
    private val dispatcher = UnconfinedTestDispatcher()

    @Before fun setUp() = Dispatchers.setMain(dispatcher)

    @After fun tearDown() {
        Dispatchers.resetMain()
        dir.deleteRecursively()
    }

    /**
     * Builds a patch file with one be32 write per patch; the patch index is appended to the
     * address, so the default catalog has no two patches writing one address.
     */
    private fun toml(vararg patches: Pair<String, Boolean>) = buildString {
        appendLine("title_name = \"Test Game\"\ntitle_id = \"4D5307E6\"\nhash = [\"0123456789ABCDEF\"]")
        patches.forEachIndexed { i, (n, on) ->
            appendLine("\n[[patch]]\n    name = \"$n\"\n    is_enabled = $on")
            appendLine("    [[patch.be32]]\n        address = 0x8200000$i\n        value = 0x3FE38E39")
        }
    }

    /** (enabled, total) as the game page counts them. */
    private fun counts(vm: GamePatchesViewModel): Pair<Int, Int> {
        // The cast throws if the view model has not reached the Loaded state.
        val files = (vm.state.value as GamePatchesViewModel.UiState.Loaded).files
        return files.sumOf { f -> f.entries.count { it.isEnabled } } to files.sumOf { it.entries.size }
    }

    /**
     * Each call builds a new view model over a new store on the same directory, so its counts show
     * what was written to disk.
     */
    private fun vm() = GamePatchesViewModel("4D5307E6", PatchStore(assets, dir), io = dispatcher)

    @Test fun toggleIsWrittenToTheFileAndCounted() {
        PatchStore(assets, dir).syncAll()
        val vm = vm()
        // Widescreen is on and 60 FPS is off, which counts as 1 of 2.
        assertEquals(1 to 2, counts(vm))
        val file = (vm.state.value as GamePatchesViewModel.UiState.Loaded).files.single()
        vm.toggle(file, file.entries[1], true)
        assertEquals(2 to 2, counts(vm()))
        vm.toggle(file, file.entries[0], false)
        assertEquals(1 to 2, counts(vm()))
        // The toggle rewrites is_enabled in place and keeps the indentation from the catalog file.
        assertTrue(File(dir, name).readText().contains("name = \"Widescreen\"\n    is_enabled = false"))
    }

    @Test fun aFullBe64WriteIsReadAndEveryPairWritingOneAddressConflicts() {
        // Three patches each write a 64-bit all-ones value to one address; hash is a plain string
        // here rather than an array.
        catalog[name] = buildString {
            appendLine("title_name = \"Test Game\"\ntitle_id = \"4D5307E6\"\nhash = \"0123456789ABCDEF\"")
            for (n in listOf("A", "B", "C")) {
                appendLine("\n[[patch]]\n    name = \"$n\"\n    is_enabled = true")
                appendLine("    [[patch.be64]]\n        address = 0x82000000\n        value = 0xFFFFFFFFFFFFFFFF")
            }
        }
        PatchStore(assets, dir).syncAll()
        val loaded = vm().state.value as GamePatchesViewModel.UiState.Loaded
        // An empty unreadable list shows that a full 64-bit value parses.
        assertEquals(emptyList<String>(), loaded.unreadable)
        // Each conflicting pair is listed once, in patch order, so three patches give three pairs.
        assertEquals(listOf("A" to "B", "A" to "C", "B" to "C"), loaded.conflicts.map { it.first to it.second })
    }

    @Test fun syncCopiesUpdatesKeepingSwitchesAndHoldsEditedCopies() {
        val store = PatchStore(assets, dir)
        // The first sync copies the single file; the second finds nothing changed and returns 0.
        assertEquals(1, store.syncAll())
        assertEquals(0, store.syncAll())
        // Index 1 is "60 FPS", which is off in the catalog.
        store.setEnabled(name, 1, true)
        // A catalog update: the user's switch carries over.
        catalog[name] = toml("Widescreen" to true, "60 FPS" to false, "No blur" to false)
        // The update counts as one change: the user's switch on index 1 stays on, and the new
        // patch takes the catalog default of off.
        assertEquals(1, store.syncAll())
        assertEquals(listOf(true, true, false), store.files("4D5307E6").files.single().entries.map { it.isEnabled })
        // A copy the user edited is held back until they choose.
        File(dir, name).appendText("# my note\n")
        catalog[name] = toml("Widescreen" to true)
        // The copy was edited, so the sync copies nothing and lists a pending update instead.
        assertEquals(0, store.syncAll())
        assertEquals(listOf(PatchUpdate(name, 1)), store.files("4D5307E6").updates)
        // Choosing the update replaces the edited copy with the catalog file, which now has one
        // patch, and clears the pending entry.
        store.resolveUpdate(name, update = true)
        assertEquals(1, store.files("4D5307E6").files.single().entries.size)
        assertTrue(store.files("4D5307E6").updates.isEmpty())
    }
}
