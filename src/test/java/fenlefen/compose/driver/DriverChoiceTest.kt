/*
 * Calls DriverRepository.use with a driver path on a Robolectric activity, then reads the global
 * config back through ConfigStore and expects the same path under Vulkan, vulkan_lib_path.
 */
package fenlefen.compose.driver

import android.app.Activity
import fenlefen.compose.settings.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverChoiceTest {
    @Test
    fun usingADriverWritesTheGlobalDriverSetting() {
        // Only the activity object is needed, so it is built but never started.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        DriverRepository.use(activity, "/data/drivers/turnip/libvulkan.so")
        val h = ConfigStore(activity.filesDir).openGlobalConfig()
        assertEquals("/data/drivers/turnip/libvulkan.so", h.getString("Vulkan", "vulkan_lib_path"))
    }
}
