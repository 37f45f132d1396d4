/*
 * The three presets of the per-game page (performance, balanced, quality): each sets a few options
 * to fixed values. changes() counts how many of them would differ from what the overlay shows now.
 */
package fenlefen.compose.ui.settings

import androidx.annotation.StringRes
import fenlefen.compose.R
import fenlefen.compose.settings.SettingsSchema

class SettingsPreset(
    @StringRes val title: Int,
    @StringRes val description: Int,
    /** Setting key ("Section|name") to raw value. */
    val values: Map<String, String>,
)

object SettingsPresets {
    val all: List<SettingsPreset> = listOf(
        SettingsPreset(
            R.string.xd_preset_perf,
            R.string.xd_preset_perf_desc,
            mapOf(
                "GPU|async_shader_compilation" to "true",
                "GPU|gpu_texture_lod_bias" to "1",
                "Vulkan|vulkan_android_present_divisor" to "2",
                "Display|postprocess_ffx_fsr_max_upsampling_passes" to "1",
                "GPU|readback_resolve_sync" to "false",
            ),
        ),
        SettingsPreset(
            R.string.xd_preset_bal,
            R.string.xd_preset_bal_desc,
            mapOf(
                "GPU|async_shader_compilation" to "true",
                "GPU|gpu_texture_lod_bias" to "0",
                "Vulkan|vulkan_android_present_divisor" to "0",
                "Display|postprocess_ffx_fsr_max_upsampling_passes" to "2",
                "GPU|readback_resolve_sync" to "true",
            ),
        ),
        SettingsPreset(
            R.string.xd_preset_qual,
            R.string.xd_preset_qual_desc,
            mapOf(
                "GPU|async_shader_compilation" to "false",
                "GPU|gpu_texture_lod_bias" to "0",
                "Vulkan|vulkan_android_present_divisor" to "1",
                "Display|postprocess_ffx_fsr_max_upsampling_passes" to "4",
                "GPU|readback_resolve_sync" to "true",
            ),
        ),
    )

    /** How many of the preset's values differ from what [editing] shows. */
    fun changes(preset: SettingsPreset, editing: SettingsEditing): Int =
        preset.values.count { (key, value) ->
            val s = SettingsSchema.byKey[key]
            s != null && editing.raw(s) != value
        }
}
