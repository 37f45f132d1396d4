/*
 * Checks the folder screens and path display. These are the browser that picks a folder, the list
 * of library folders with their game counts and install offer, and StoragePaths.display, which
 * shows a path by its storage root's name.
 */
package fenlefen.compose.ui.library

import android.os.Environment
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoldersTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun pickedFolderComesBackAsItsAbsolutePath() {
        // Robolectric's external storage directory; Games/Halo is created under it so the browser
        // has a folder to enter.
        val storage = Environment.getExternalStorageDirectory()
        val games = File(storage, "Games").apply { File(this, "Halo").mkdirs() }
        var picked: String? = null
        rule.setContent { FolderBrowserScreen(onFolderPick = { picked = it }, onCancel = {}) }
        // Tapping a folder enters it, and its subfolder Halo is listed there.
        rule.onNodeWithText("Games").performClick()
        rule.onNodeWithText("Halo").assertExists()
        rule.onNodeWithText("Use this folder").performClick()
        // The pick is the absolute path of the folder that was entered, not of its child.
        assertEquals(games.absolutePath, picked)
    }

    @Test
    fun foldersCountTheirGamesAndOnlyOthersOfferInstallHere() {
        // Two games in two folders whose paths share a prefix.
        val games = listOf(Game("Halo", "/x/Games/halo.iso", GameFormat.ISO), Game("Old", "/x/GamesOld/a.iso", GameFormat.ISO))
        var install: String? = null
        rule.setContent {
            GameFoldersScreen(
                folders = listOf("/x/Games", "/x/GamesOld"), unavailable = emptyList(), games = games,
                scanning = false, onAdd = {}, onRemove = {}, onMakeInstallFolder = { install = it },
                onRescan = {}, onBack = {},
            )
        }
        // "/x/GamesOld/a.iso" is not under "/x/Games": each folder counts one game.
        rule.onAllNodesWithText("1 game").assertCountEquals(2)
        // The first folder is the install folder, so only the second offers the move.
        rule.onNodeWithText("Install here").performClick()
        // onNodeWithText fails if more than one node matches, so only one folder offered the move.
        assertEquals("/x/GamesOld", install)
    }

    @Test
    fun displayNamesTheRootThenTheSegments() {
        val roots = listOf(
            StorageRoot("Internal", File("/storage/emulated/0"), removable = false),
            StorageRoot("SD", File("/storage/AB12"), removable = true),
        )
        // The root's path is replaced by its name, and the remaining segments follow.
        assertEquals("Internal/Games/x", StoragePaths.display("/storage/emulated/0/Games/x", roots))
        // "/sdcard" is shown under the internal root.
        assertEquals("Internal/Games", StoragePaths.display("/sdcard/Games", roots))
        // The root itself shows as its name alone.
        assertEquals("SD", StoragePaths.display("/storage/AB12", roots))
        // A sibling whose name only starts like a root is not inside it.
        assertEquals("/storage/AB123/x", StoragePaths.display("/storage/AB123/x", roots))
    }
}
