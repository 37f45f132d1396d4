/*
 * Runs GameCompressViewModel with a fake ZarWriter and an UnconfinedTestDispatcher, which is both
 * set as Main and passed in. As a result compress finishes before it returns, and state can be
 * read right away. The test compresses a generated ISO and checks the Done state and the removal
 * of the partial file. It then checks that a second compress stops at Exists until replace is set,
 * and that deleteIso removes the source and returns to Idle.
 */
package fenlefen.compose.ui.compress

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class GameCompressViewModelTest {
    private val dispatcher = UnconfinedTestDispatcher()
    private val dir: File = Files.createTempDirectory("games").toFile()

    /**
     * Main is replaced before each test builds its view model; tearDown restores it and removes
     * the temporary folder.
     */
    @Before fun setUp() = Dispatchers.setMain(dispatcher)

    @After fun tearDown() {
        Dispatchers.resetMain()
        dir.deleteRecursively()
    }

    @Test fun compressesTheIsoThenDeletesIt() {
        // Bytes repeating 0 to 6 compress well under gzip, so the output comes out smaller than
        // the input, as the length check needs.
        val iso = File(dir, "game.iso").apply { writeBytes(ByteArray(64 * 1024) { (it % 7).toByte() }) }
        val progress = mutableListOf<Int>()
        // The writer gzips the whole source into the target it is given, reports 50 and then 100,
        // and returns 0.
        val writer = ZarWriter { source, target, onProgress ->
            GZIPOutputStream(target.outputStream()).use { it.write(source.readBytes()) }
            listOf(50, 100).forEach { onProgress(it); progress += it }
            0
        }
        val vm = GameCompressViewModel(ApplicationProvider.getApplicationContext<Application>(), writer, dispatcher)
        val game = Game("Game", iso.path, GameFormat.ISO, "4D5307E6")
        vm.compress(game)
        val done = vm.state.value as GameCompressViewModel.State.Done
        // The ZAR is written beside the ISO, with the extension changed from .iso to .zar.
        assertEquals(File(dir, "game.zar"), done.zar)
        assertTrue(done.zar.length() in 1 until iso.length())
        // No .part file remains once the writer has finished.
        assertFalse(File(dir, "game.zar.part").exists())
        assertEquals(listOf(50, 100), progress)

        // A second run asks before it replaces the ZAR.
        vm.dismiss()
        vm.compress(game)
        assertTrue(vm.state.value is GameCompressViewModel.State.Exists)
        vm.compress(game, replace = true)
        assertTrue(vm.state.value is GameCompressViewModel.State.Done)

        vm.deleteIso()
        assertFalse(iso.exists())
        assertEquals(GameCompressViewModel.State.Idle, vm.state.value)
    }
}
