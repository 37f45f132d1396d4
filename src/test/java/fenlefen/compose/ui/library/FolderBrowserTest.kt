package fenlefen.compose.ui.library

import android.os.Environment
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolderBrowserTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun pickedFolderComesBackAsItsAbsolutePath() {
        val storage = Environment.getExternalStorageDirectory()
        val games = File(storage, "Games").apply { File(this, "Halo").mkdirs() }
        var picked: String? = null
        rule.setContent { FolderBrowserScreen(onFolderPick = { picked = it }, onCancel = {}) }
        rule.onNodeWithText("Games").performClick()
        rule.onNodeWithText("Halo").assertExists()
        rule.onNodeWithText("Use this folder").performClick()
        assertEquals(games.absolutePath, picked)
    }

    @Test
    fun displayNamesTheRootThenTheSegments() {
        val roots = listOf(
            StorageRoot("Internal", File("/storage/emulated/0"), removable = false),
            StorageRoot("SD", File("/storage/AB12"), removable = true),
        )
        assertEquals("Internal/Games/x", StoragePaths.display("/storage/emulated/0/Games/x", roots))
        assertEquals("Internal/Games", StoragePaths.display("/sdcard/Games", roots))
        assertEquals("SD", StoragePaths.display("/storage/AB12", roots))
        // A sibling whose name only starts like a root is not inside it.
        assertEquals("/storage/AB123/x", StoragePaths.display("/storage/AB123/x", roots))
    }
}
