/*
 * Tests ProfileManagerViewModel both directly and through MainActivity's Profiles screens. The
 * view model test calls create, rename, delete and restore, and after each one polls the Loaded
 * list state until a predicate on the profiles holds. The UI tests write profile folders and slot
 * preferences first, then tap through "More" and "Profiles". They check that the trash shows a
 * profile's gamertag and not its xuid, and that choosing "Nobody" clears a slot while leaving
 * player one.
 */
package fenlefen.compose.ui.profile

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fenlefen.compose.MainActivity
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.data.LibraryRoots
import fenlefen.compose.ui.profile.ProfileManagerViewModel.ListState
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ProfileManagerViewModelTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own view model.
     */
    private val vm = ProfileManagerViewModel(context)

    /**
     * Up to 200 rounds of idling the main looper and sleeping 10 ms. The error names both the list
     * and the operation state, so a stuck operation can be told from a stuck load.
     */
    private fun profilesWhen(test: (List<ProfileManagerViewModel.ProfileEntry>) -> Boolean): List<ProfileManagerViewModel.ProfileEntry> {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val loaded = vm.listState.value as? ListState.Loaded
            if (loaded != null && test(loaded.profiles)) return loaded.profiles
            Thread.sleep(10)
        }
        error("state never reached: ${vm.listState.value} / ${vm.opState.value}")
    }

    /**
     * Writes the profile's account.properties with only the gamertag. It also stores a temporary
     * library root, so MainActivity starts with a library folder set.
     */
    private fun profile(xuid: String, gamertag: String) {
        File(ProfilePaths.profileDir(xuid).apply { mkdirs() }, "account.properties").writeText("gamertag=$gamertag\n")
        context.getSharedPreferences("library", Context.MODE_PRIVATE).edit()
            .putString("roots", LibraryRoots.encode(listOf(Files.createTempDirectory("games").toString()))).commit()
    }

    /**
     * Waits up to 10 s for a match and then taps the first clickable one. runCatching lets nodes
     * that are outside any scrolling container be tapped without scrolling.
     */
    private fun tap(text: String, described: Boolean = false) {
        val node = if (described) hasContentDescription(text) else hasText(text)
        rule.waitUntil(10_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(node and hasClickAction())[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    @Test
    fun createRenameTrashAndRestoreThroughTheStandInCore() {
        vm.create("Alice", 1, 103, null)
        val created = profilesWhen { it.size == 1 }.single()
        assertEquals("Alice", created.gamertag)
        // The first profile created becomes active with no separate step.
        assertTrue("the first profile becomes player 1", created.isActive)

        vm.rename(created.xuid, "Bob", 2, 40, null)
        val renamed = profilesWhen { it.singleOrNull()?.gamertag == "Bob" }.single()
        // The second and third arguments to rename come back as the profile's language and
        // country.
        assertEquals(2 to 40, renamed.language to renamed.country)

        vm.delete(created.xuid)
        profilesWhen { it.isEmpty() }
        assertEquals(listOf(created.xuid), vm.trash.value.map { it.xuid })
        // Trashing the only profile empties player one's slot, which is shown as an empty string.
        assertEquals("", (vm.listState.value as ListState.Loaded).slots[0])

        // Restore takes the trash entry's id, not the profile's xuid.
        vm.restore(vm.trash.value.single().id)
        assertEquals("Bob", profilesWhen { it.size == 1 }.single().gamertag)
    }

    @Test @Config(qualifiers = "w1280dp-h800dp")
    fun theTrashNamesATrashedProfileByItsGamertag() {
        val xuid = "E000000000000A1C"
        profile(xuid, "Alice")
        ActivityScenario.launch(MainActivity::class.java).use {
            tap("More", described = true)
            tap("Profiles")
            tap("Move Alice to the trash", described = true)
            tap("Move to trash")
            tap("Trash")
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Alice")).fetchSemanticsNodes().isNotEmpty() }
            // The xuid must appear nowhere on the trash screen.
            assertTrue(rule.onAllNodes(hasText(xuid)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test @Config(qualifiers = "w1280dp-h800dp")
    fun nobodyEmptiesAPlayersSlotButNeverPlayerOne() {
        val (alice, bob) = "E000000000000A1C" to "E000000000000B0B"
        profile(alice, "Alice")
        profile(bob, "Bob")
        val slots = context.getSharedPreferences("profile_slots", Context.MODE_PRIVATE)
        // One xuid per line: player one, then player two, then empty slots. The trailing newlines
        // leave the rest blank.
        slots.edit().putString("slots", "$alice\n$bob\n\n").commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            tap("More", described = true)
            tap("Profiles")
            tap("Players")
            tap("Nobody")
            // Tapping "Nobody" on the first player row it finds must empty the second line.
            rule.waitUntil(10_000) { slots.getString("slots", null)!!.lines()[1].isEmpty() }
            // Player one's line keeps its xuid after the change.
            assertEquals(alice, slots.getString("slots", null)!!.lines()[0])
        }
    }
}
