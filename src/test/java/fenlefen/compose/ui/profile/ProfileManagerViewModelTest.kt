package fenlefen.compose.ui.profile

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import fenlefen.compose.ui.profile.ProfileManagerViewModel.ListState

@RunWith(RobolectricTestRunner::class)
class ProfileManagerViewModelTest {
    private val vm = ProfileManagerViewModel(ApplicationProvider.getApplicationContext())

    private fun profilesWhen(test: (List<ProfileManagerViewModel.ProfileEntry>) -> Boolean): List<ProfileManagerViewModel.ProfileEntry> {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val loaded = vm.listState.value as? ListState.Loaded
            if (loaded != null && test(loaded.profiles)) return loaded.profiles
            Thread.sleep(10)
        }
        error("state never reached: ${vm.listState.value} / ${vm.opState.value}")
    }

    @Test
    fun createRenameTrashAndRestoreThroughTheStandInCore() {
        vm.create("Alice", 1, 103, null)
        val created = profilesWhen { it.size == 1 }.single()
        assertEquals("Alice", created.gamertag)
        assertTrue("the first profile becomes player 1", created.isActive)

        vm.rename(created.xuid, "Bob", 2, 40, null)
        val renamed = profilesWhen { it.singleOrNull()?.gamertag == "Bob" }.single()
        assertEquals(2 to 40, renamed.language to renamed.country)

        vm.delete(created.xuid)
        profilesWhen { it.isEmpty() }
        assertEquals(listOf(created.xuid), vm.trash.value.map { it.xuid })
        assertEquals("", (vm.listState.value as ListState.Loaded).slots[0])

        vm.restore(vm.trash.value.single().id)
        assertEquals("Bob", profilesWhen { it.size == 1 }.single().gamertag)
    }
}
