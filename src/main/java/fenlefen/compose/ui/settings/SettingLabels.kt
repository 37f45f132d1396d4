/*
 * Words for the settings: an option's title (its st_t_ string, else its core name), its
 * description, a value as shown, list choices, tab titles and icons, the driver name of a
 * library path, the profile messages, and the TOML text of the values a scope sets.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.driver.InstalledDrivers
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.GameSettingsViewModel.ProfileMessage
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingDescriptions
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.XdIcons
import java.io.File

/** The st_t_ title of each option that has one. */
private val TITLES: Map<String, Int> = mapOf(
    "Console|user_language" to R.string.set_language,
    "Console|user_country" to R.string.set_country,
    "Vulkan|vulkan_lib_path" to R.string.set_driver,
    "APU|apu_aaudio_adaptive_buffer" to R.string.st_t_apu_apu_aaudio_adaptive_buffer,
    "APU|apu_aaudio_buffer_bursts" to R.string.st_t_apu_apu_aaudio_buffer_bursts,
    "APU|apu_performance_hint" to R.string.st_t_apu_apu_performance_hint,
    "APU|volume" to R.string.st_t_apu_volume,
    "APU|xma_decoder" to R.string.st_t_apu_xma_decoder,
    "Console|use_50Hz_mode" to R.string.st_t_console_use_50hz_mode,
    "Console|video_standard" to R.string.st_t_console_video_standard,
    "Content|license_mask" to R.string.st_t_content_license_mask,
    "CPU|a64_call_aware_volatile_gprs" to R.string.st_t_cpu_a64_call_aware_volatile_gprs,
    "CPU|a64_fast_vmx_estimates" to R.string.st_t_cpu_a64_fast_vmx_estimates,
    "CPU|adpf_cpu_performance_hint" to R.string.st_t_cpu_adpf_cpu_performance_hint,
    "CPU|collapse_memory_delay_spins" to R.string.st_t_cpu_collapse_memory_delay_spins,
    "CPU|enable_early_precompilation" to R.string.st_t_cpu_enable_early_precompilation,
    "CPU|jit_warmup_jprof" to R.string.st_t_cpu_jit_warmup_jprof,
    "Display|postprocess_ffx_cas_additional_sharpness" to R.string.st_t_display_postprocess_ffx_cas_additional_sharpness,
    "Display|postprocess_ffx_fsr_max_upsampling_passes" to R.string.st_t_display_postprocess_ffx_fsr_max_upsampling_passes,
    "Display|postprocess_ffx_fsr_sharpness_reduction" to R.string.st_t_display_postprocess_ffx_fsr_sharpness_reduction,
    "Display|present_safe_area_x" to R.string.st_t_display_present_safe_area_x,
    "Display|present_safe_area_y" to R.string.st_t_display_present_safe_area_y,
    "Display|show_debug_overlay" to R.string.st_t_display_show_debug_overlay,
    "General|guest_crash_is_fatal" to R.string.st_t_general_guest_crash_is_fatal,
    "General|launch_module" to R.string.st_t_general_launch_module,
    "GPU|async_shader_compilation" to R.string.st_t_gpu_async_shader_compilation,
    "GPU|async_shader_skip_draws" to R.string.st_t_gpu_async_shader_skip_draws,
    "GPU|async_shader_vs_interpreter" to R.string.st_t_gpu_async_shader_vs_interpreter,
    "GPU|clear_memory_page_state" to R.string.st_t_gpu_clear_memory_page_state,
    "GPU|depth_bias_shader_offset" to R.string.st_t_gpu_depth_bias_shader_offset,
    "GPU|depth_float24_convert_in_pixel_shader" to R.string.st_t_gpu_depth_float24_convert_in_pixel_shader,
    "GPU|draw_resolution_scale_threshold" to R.string.st_t_gpu_draw_resolution_scale_threshold,
    "GPU|gpu_texture_lod_bias" to R.string.st_t_gpu_gpu_texture_lod_bias,
    "GPU|memexport_enable" to R.string.st_t_gpu_memexport_enable,
    "GPU|occlusion_query" to R.string.st_t_gpu_occlusion_query,
    "GPU|pipeline_storage_precreate" to R.string.st_t_gpu_pipeline_storage_precreate,
    "GPU|precise_interpolation" to R.string.st_t_gpu_precise_interpolation,
    "GPU|readback_resolve" to R.string.st_t_gpu_readback_resolve,
    "GPU|readback_resolve_sync" to R.string.st_t_gpu_readback_resolve_sync,
    "GPU|spirv_forward_jump_segments" to R.string.st_t_gpu_spirv_forward_jump_segments,
    "GPU|spirv_nonfinite_safe_fmul" to R.string.st_t_gpu_spirv_nonfinite_safe_fmul,
    "GPU|spirv_texture_iscale_specialization" to R.string.st_t_gpu_spirv_texture_iscale_specialization,
    "GPU|store_shaders" to R.string.st_t_gpu_store_shaders,
    "GPU|vulkan_auto_vrs_thermal" to R.string.st_t_gpu_vulkan_auto_vrs_thermal,
    "GPU|vulkan_defer_resolve_clears" to R.string.st_t_gpu_vulkan_defer_resolve_clears,
    "GPU|vulkan_fable2_float24_depth" to R.string.st_t_gpu_vulkan_fable2_float24_depth,
    "GPU|vulkan_mid_frame_submission_draws" to R.string.st_t_gpu_vulkan_mid_frame_submission_draws,
    "GPU|vulkan_shader_register_ssa" to R.string.st_t_gpu_vulkan_shader_register_ssa,
    "HID|guide_button" to R.string.st_t_hid_guide_button,
    "HID|jit_frame_start" to R.string.st_t_hid_jit_frame_start,
    "HID|left_stick_deadzone_percentage" to R.string.set_left_deadzone,
    "HID|right_stick_deadzone_percentage" to R.string.set_right_deadzone,
    "HID|show_touch_overlay" to R.string.set_touch_overlay,
    "HID|vibration" to R.string.st_t_hid_vibration,
    "Kernel|allow_incompatible_title_update" to R.string.st_t_kernel_allow_incompatible_title_update,
    "Kernel|apply_title_update" to R.string.st_t_kernel_apply_title_update,
    "Kernel|cl" to R.string.st_t_kernel_cl,
    "Kernel|console_type" to R.string.st_t_kernel_console_type,
    "Kernel|file_read_no_apc_inline" to R.string.st_t_kernel_file_read_no_apc_inline,
    "Kernel|guest_scheduler" to R.string.st_t_kernel_guest_scheduler,
    "Kernel|kernel_display_gamma_power" to R.string.st_t_kernel_kernel_display_gamma_power,
    "Kernel|kernel_display_gamma_type" to R.string.st_t_kernel_kernel_display_gamma_type,
    "Kernel|network_enabled" to R.string.st_t_kernel_network_enabled,
    "Kernel|precise_guest_delays" to R.string.st_t_kernel_precise_guest_delays,
    "Kernel|stack_size_multiplier_hack" to R.string.st_t_kernel_stack_size_multiplier_hack,
    "Logging|log_level" to R.string.st_t_logging_log_level,
    "Logging|log_mask" to R.string.st_t_logging_log_mask,
    "Logging|log_sessions_keep" to R.string.st_t_logging_log_sessions_keep,
    "Memory|shm_coalesce_writewatch_pages" to R.string.st_t_memory_shm_coalesce_writewatch_pages,
    "Network|systemlink" to R.string.st_t_network_systemlink,
    "Network|systemlink_peers" to R.string.st_t_network_systemlink_peers,
    "Storage|iso_stream_pread" to R.string.st_t_storage_iso_stream_pread,
    "Storage|mount_memory_unit" to R.string.st_t_storage_mount_memory_unit,
    "UI|achievement_notification_position_by_game" to R.string.st_t_ui_achievement_notification_position_by_game,
    "Video|internal_display_resolution_x" to R.string.st_t_video_internal_display_resolution_x,
    "Video|internal_display_resolution_y" to R.string.st_t_video_internal_display_resolution_y,
    "Vulkan|adrenotools_force_max_clocks" to R.string.st_t_vulkan_adrenotools_force_max_clocks,
    "Vulkan|adrenotools_turbo_reassert_seconds" to R.string.st_t_vulkan_adrenotools_turbo_reassert_seconds,
    "Vulkan|turnip_debug" to R.string.st_t_vulkan_turnip_debug,
    "Vulkan|vulkan_adreno_bcenabler" to R.string.st_t_vulkan_vulkan_adreno_bcenabler,
    "Vulkan|vulkan_allow_reverse_z" to R.string.st_t_vulkan_vulkan_allow_reverse_z,
    "Vulkan|vulkan_android_present_divisor" to R.string.st_t_vulkan_vulkan_android_present_divisor,
    "Vulkan|vulkan_avoid_geometry_shaders" to R.string.st_t_vulkan_vulkan_avoid_geometry_shaders,
    "Vulkan|vulkan_depth_unorm24" to R.string.st_t_vulkan_vulkan_depth_unorm24,
    "Vulkan|vulkan_dynamic_rendering" to R.string.st_t_vulkan_vulkan_dynamic_rendering,
    "Vulkan|vulkan_graphics_pipeline_library" to R.string.st_t_vulkan_vulkan_graphics_pipeline_library,
    "Vulkan|vulkan_memexport_batch" to R.string.st_t_vulkan_vulkan_memexport_batch,
    "Vulkan|vulkan_msaa_4x_as_2x2" to R.string.st_t_vulkan_vulkan_msaa_4x_as_2x2,
    "Vulkan|vulkan_pipeline_creation_threads" to R.string.st_t_vulkan_vulkan_pipeline_creation_threads,
    "Vulkan|vulkan_shader_object" to R.string.st_t_vulkan_vulkan_shader_object,
    "Vulkan|vulkan_tight_render_area" to R.string.st_t_vulkan_vulkan_tight_render_area,
    "Vulkan|vulkan_xclipse_bc_transcode" to R.string.st_t_vulkan_vulkan_xclipse_bc_transcode,
)

/** The xd_opt_ label of list values that have one. */
private val OPTION_LABELS: Map<String, Int> = mapOf(
    "Kernel|console_type=0" to R.string.xd_opt_console_retail,
    "Kernel|console_type=1" to R.string.xd_opt_console_devkit,
    "Kernel|console_type=2" to R.string.xd_opt_console_testkit,
    "Vulkan|vulkan_android_present_divisor=0" to R.string.xd_opt_div_auto,
    "Vulkan|vulkan_android_present_divisor=1" to R.string.xd_opt_div_native,
    "Vulkan|vulkan_android_present_divisor=2" to R.string.xd_opt_div_half,
    "Vulkan|vulkan_android_present_divisor=3" to R.string.xd_opt_div_third,
    "Kernel|kernel_display_gamma_type=3" to R.string.xd_opt_gamma_power,
    "GPU|gpu_texture_lod_bias=0" to R.string.xd_opt_lod_off,
    "GPU|gpu_texture_lod_bias=1" to R.string.xd_opt_lod_1,
    "GPU|gpu_texture_lod_bias=2" to R.string.xd_opt_lod_2,
    "Logging|log_level=0" to R.string.xd_opt_log_error,
    "Logging|log_level=1" to R.string.xd_opt_log_warning,
    "Logging|log_level=2" to R.string.xd_opt_log_info,
    "Logging|log_level=3" to R.string.xd_opt_log_debug,
    "Logging|log_mask=0" to R.string.xd_opt_mask_all,
    "Logging|log_mask=7" to R.string.xd_opt_mask_gpu,
    "Logging|log_mask=11" to R.string.xd_opt_mask_audio,
    "Logging|log_mask=14" to R.string.xd_opt_mask_kernel,
    "Logging|log_mask=13" to R.string.xd_opt_mask_cpu,
    "Logging|log_mask=8" to R.string.xd_opt_mask_no_gpu,
    "Logging|log_mask=1" to R.string.xd_opt_mask_no_kernel,
    "GPU|occlusion_query=fake" to R.string.xd_opt_occ_fake,
    "GPU|occlusion_query=fast" to R.string.xd_opt_occ_fast,
    "GPU|occlusion_query=fast_alt" to R.string.xd_opt_occ_fast_alt,
    "GPU|occlusion_query=strict" to R.string.xd_opt_occ_strict,
    "GPU|readback_resolve=all" to R.string.xd_opt_rb_all,
    "GPU|readback_resolve=fast" to R.string.xd_opt_rb_fast,
    "GPU|readback_resolve=uma" to R.string.xd_opt_rb_uma,
)

/**
 * The option's key, of the form "Section|name", is looked up in TITLES, falling back to the bare
 * name: "APU|volume" gives the st_t_apu_volume string, while a key missing from the table gives
 * s.name unchanged; taking a Context lets this run outside composition.
 */
fun settingTitleText(context: Context, s: Setting): String =
    TITLES[s.key]?.let { context.getString(it) } ?: s.name

/**
 * The composable form takes its context from the composition, so rows can call it with just the
 * setting.
 */
@Composable
fun settingTitle(s: Setting): String = settingTitleText(LocalContext.current, s)

/**
 * JvmName is needed because this extension and the function above would both compile to a static
 * settingTitle taking a Setting, and the two would clash on the JVM.
 */
@Composable
@JvmName("settingTitleOf")
fun Setting.settingTitle(): String = settingTitle(this)

/** The plain description of [s], if there is one. */
fun settingDescription(s: Setting): String? = SettingDescriptions.byName[s.name]

/** The label of one choice of a list option: its own string when it has one, else [label]. */
fun optionText(context: Context, s: Setting.ListChoice, value: String, label: String): String =
    OPTION_LABELS["${s.key}=$value"]?.let { context.getString(it) } ?: label

/** [raw] as the rows show it. */
@Composable
fun valueLabel(s: Setting, raw: String): String {
    // Read once up front because optionText and driverName take a plain Context.
    val context = LocalContext.current
    // A toggle is on only when raw is "true" in any case, so "1" or an empty string show as off; a
    // list value must match one of s.options, after which OPTION_LABELS, keyed
    // "Section|name=value", may replace its label, so raw "2" of Logging|log_level gives
    // xd_opt_log_info when "2" is among the options, and a value outside the options shows as it
    // is; only the driver action is turned into a driver name; every other type shows raw, or the
    // none label when empty.
    return when (s) {
        is Setting.Toggle -> stringResource(if (raw.toBoolean()) R.string.xd_set_on else R.string.xd_set_off)
        is Setting.ListChoice ->
            s.options.firstOrNull { it.value == raw }?.let { optionText(context, s, it.value, it.label) } ?: raw
        is Setting.Action -> if (s.key == DRIVER_KEY) context.driverName(raw) else raw
        else -> raw.ifEmpty { stringResource(R.string.xd_set_value_none) }
    }
}

/**
 * Every group has a branch, so adding a group fails to compile until it gets a title here, and
 * StringRes lets lint check that the result is used as a string id.
 */
@StringRes
private fun groupTitleRes(g: SettingGroup): Int = when (g) {
    SettingGroup.SYSTEM -> R.string.xd_group_system
    SettingGroup.PERFORMANCE -> R.string.xd_group_performance
    SettingGroup.IMAGE -> R.string.xd_group_image
    SettingGroup.DRIVER -> R.string.xd_group_driver
    SettingGroup.AUDIO -> R.string.xd_group_audio
    SettingGroup.INPUT -> R.string.xd_group_input
    SettingGroup.COMPAT -> R.string.xd_group_compat
    SettingGroup.DEBUG -> R.string.xd_group_debug
}

/**
 * The composable wrapper turns the id into text in the current locale.
 */
@Composable
fun groupTitle(g: SettingGroup): String = stringResource(groupTitleRes(g))

/**
 * The same exhaustive rule holds here, so a new group needs both a title and an icon before the
 * code compiles.
 */
fun groupIcon(g: SettingGroup): ImageVector = when (g) {
    SettingGroup.SYSTEM -> XdIcons.gear
    SettingGroup.PERFORMANCE -> XdIcons.cpu
    SettingGroup.IMAGE -> XdIcons.image
    SettingGroup.DRIVER -> XdIcons.chip
    SettingGroup.AUDIO -> XdIcons.sliders
    SettingGroup.INPUT -> XdIcons.gamepad
    SettingGroup.COMPAT -> XdIcons.shield
    SettingGroup.DEBUG -> XdIcons.bug
}

/** The option that holds the driver library path. */
const val DRIVER_KEY = "Vulkan|vulkan_lib_path"

/** The driver a library path names: the system driver when blank, else the package as the driver picker lists it. */
fun driverName(context: Context, path: String): String =
    if (path.isBlank()) {
        // A blank path, including one of only spaces, means no library is chosen and names the
        // system driver.
        context.getString(R.string.drv_system)
    } else {
        // Any other path is only wrapped in a File here, and the name comes from InstalledDrivers.
        InstalledDrivers.nameOf(File(path))
    }

/**
 * JvmName is needed for the same reason as the title: this extension and the function above would
 * both compile to a static driverName taking a Context and a String.
 */
@JvmName("driverNameOf")
fun Context.driverName(path: String): String = driverName(this, path)

/**
 * The when is exhaustive over the message types; Applied picks the plural form by its count and
 * fills in the name, then the count, so a count of 4 gives the form for 4 with the profile's name
 * and 4.
 */
@Composable
fun profileMessageText(message: ProfileMessage): String = when (message) {
    is ProfileMessage.Applied -> pluralStringResource(R.plurals.prof_msg_applied, message.count, message.name, message.count)
    // The remaining messages carry no data and map to fixed strings.
    ProfileMessage.Restored -> stringResource(R.string.prof_msg_restored)
    ProfileMessage.RestoreFirst -> stringResource(R.string.prof_msg_restore_first)
    ProfileMessage.Stale -> stringResource(R.string.prof_msg_stale)
}

/**
 * The values [editing] sets itself, as TOML: [header] lines as comments, then one table per
 * section, "name = value" in schema order; [none] (as a comment) when nothing is set.
 */
fun tomlPreview(editing: SettingsEditing, header: List<String>, none: String): String {
    // Only settings that editing reports as changed are written, and they keep the order of
    // SettingsSchema.allSettings.
    val set = SettingsSchema.allSettings.filter { editing.changed(it) }
    // Every line is appended with a newline after it, and trimEnd then drops the trailing ones, so
    // the text ends on its last line.
    return buildString {
        // Each header line becomes a TOML comment, so header text is never read as keys.
        for (line in header) append("# ").append(line).append('\n')
        // With nothing set the text is just the header plus the none line, with no tables.
        if (set.isEmpty()) {
            append("# ").append(none).append('\n')
            return@buildString
        }
        // groupBy keeps sections in the order they first appear and options in their order within
        // each, so changes to GPU a, APU b and GPU c give [GPU] with a and c, then [APU] with b.
        for ((section, settings) in set.groupBy { it.section }) {
            // A blank line separates each table from what comes before it.
            append('\n').append('[').append(section).append("]\n")
            for (s in settings) {
                // editing.raw gives the value as stored, and ConfigStore.literal, given the
                // section and name, turns it into the text written after the equals sign.
                append(s.name).append(" = ").append(ConfigStore.literal(s.section, s.name, editing.raw(s))).append('\n')
            }
        }
    }.trimEnd('\n')
}
