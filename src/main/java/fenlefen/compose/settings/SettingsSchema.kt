/*
 * Every emulator option the app edits, in the core's own section and option names, with its kind,
 * default, tab, interface level and whether it changes live. One row per option; the lists below
 * are the only place an option is declared.
 */
package fenlefen.compose.settings

import fenlefen.compose.settings.SettingGroup.AUDIO
import fenlefen.compose.settings.SettingGroup.COMPAT
import fenlefen.compose.settings.SettingGroup.DEBUG
import fenlefen.compose.settings.SettingGroup.DRIVER
import fenlefen.compose.settings.SettingGroup.IMAGE
import fenlefen.compose.settings.SettingGroup.INPUT
import fenlefen.compose.settings.SettingGroup.PERFORMANCE
import fenlefen.compose.settings.SettingGroup.SYSTEM
import fenlefen.compose.settings.SettingLevel.ADVANCED
import fenlefen.compose.settings.SettingLevel.ALL
import fenlefen.compose.settings.SettingLevel.ESSENTIAL

/**
 * Every option lives in this object, so its rows are built once, on first use of any member, and
 * shared by every reader of allSettings, byKey and metaByKey.
 */
object SettingsSchema {
    /**
     * Only add fills this list, during init; it must stay declared above the init block, since an
     * object's initializers run in text order and a later declaration would still be null when add
     * runs.
     */
    private val rows = ArrayList<Pair<Setting, SettingMeta>>()

    /**
     * Each row pairs an option with its tab, level and live flag; isNew and newOptions keep their
     * defaults, false and empty, because no row here passes them.
     */
    private fun add(s: Setting, g: SettingGroup, l: SettingLevel, live: Boolean = false) {
        rows += s to SettingMeta(g, l, live)
    }

    /**
     * The helpers take the tab and level first so the rows line up; only toggle and int forward a
     * live flag, so real, list and text rows are never live.
     */
    private fun toggle(g: SettingGroup, l: SettingLevel, section: String, name: String, default: Boolean, live: Boolean = false) =
        add(Setting.Toggle(section, name, default), g, l, live)

    /**
     * The step defaults to 1, so apu_aaudio_buffer_bursts moves one at a time over 1..8, while a
     * row passing 5, such as volume, moves 0, 5, 10 up to 100.
     */
    private fun int(g: SettingGroup, l: SettingLevel, section: String, name: String, default: Int, min: Int, max: Int, step: Int = 1, live: Boolean = false) =
        add(Setting.IntRange(section, name, default, min, max, step), g, l, live)

    /**
     * Decimal rows always give their step, such as 0.05 over 0.0..1.0 for CAS sharpness, which
     * leaves 21 positions.
     */
    private fun real(g: SettingGroup, l: SettingLevel, section: String, name: String, default: Double, min: Double, max: Double, step: Double) =
        add(Setting.FloatRange(section, name, default, min, max, step), g, l)

    /**
     * Each pair is raw value to label and keeps the order given; the default is a raw value, not a
     * label, so user_language starts at "1", shown as English.
     */
    private fun list(g: SettingGroup, l: SettingLevel, section: String, name: String, default: String, vararg options: Pair<String, String>) =
        add(Setting.ListChoice(section, name, options.map { Setting.Option(it.first, it.second) }, default), g, l)

    /**
     * Free-text rows take the default of Setting.Text and are held as quoted strings in the file,
     * because isText is true for them.
     */
    private fun text(g: SettingGroup, l: SettingLevel, section: String, name: String) =
        add(Setting.Text(section, name), g, l)

    /**
     * Rows run in the order the lists below give, and that order becomes the order of allSettings
     * and so of every tab, index category and value map built from it; rows are grouped by the
     * core's section, but the tab is picked per row.
     */
    init {
        // APU
        toggle(AUDIO, ADVANCED, "APU", "apu_aaudio_adaptive_buffer", true)
        int(AUDIO, ADVANCED, "APU", "apu_aaudio_buffer_bursts", 2, 1, 8)
        toggle(AUDIO, ALL, "APU", "apu_performance_hint", true)
        // This is the only row marked live, so volume is the one option the in-game menu changes
        // during a session.
        int(AUDIO, ESSENTIAL, "APU", "volume", 100, 0, 100, 5, live = true)
        list(AUDIO, ADVANCED, "APU", "xma_decoder", "new", "new" to "New", "old" to "Old", "fake" to "Fake")
        // Console
        toggle(SYSTEM, ADVANCED, "Console", "use_50Hz_mode", false)
        list(SYSTEM, ADVANCED, "Console", "video_standard", "1", "1" to "NTSC", "2" to "NTSC-J", "3" to "PAL")
        list(
            SYSTEM, ESSENTIAL, "Console", "user_language", "1",
            "1" to "English", "2" to "Japanese", "3" to "German", "4" to "French", "5" to "Spanish",
            "6" to "Italian", "7" to "Korean", "8" to "Traditional Chinese", "9" to "Portuguese",
            "10" to "Simplified Chinese", "11" to "Polish", "12" to "Russian",
        )
        // The console's country ids: the n-th code below has id n; 17 and 94 are unused.
        val countries = ("AE AL AM AR AT AU AZ BE BG BH BN BO BR BY BZ CA - CH CL CN CO CR CZ DE DK DO DZ EC EE EG ES FI FO " +
            "FR GB GE GR GT HK HN HR HU ID IE IL IN IQ IR IS IT JM JO JP KE KG KR KW KZ LB LI LT LU LV LY MA MC MK MN MO " +
            "MV MX MY NI NL NO NZ OM PA PE PH PK PL PR PT PY QA RO RU SA SE SG SI SK - SV SY TH TN TR TT TW UA US UY UZ " +
            "VE VN YE ZA").split(' ').mapIndexedNotNull { i, code ->
            if (code == "-") null else "${i + 1}" to java.util.Locale("", code).getDisplayCountry(java.util.Locale.ENGLISH)
        }
        // The spread turns the generated pairs into the vararg options; for example "AE" becomes
        // "1" with its English name from java.util.Locale, and "CH", after the skipped
        // placeholder, keeps "18".
        list(SYSTEM, ADVANCED, "Console", "user_country", "103", *countries.toTypedArray())
        // Content
        list(SYSTEM, ADVANCED, "Content", "license_mask", "0", "0" to "None", "1" to "Full version", "-1" to "All")
        // CPU
        toggle(PERFORMANCE, ALL, "CPU", "a64_call_aware_volatile_gprs", true)
        toggle(PERFORMANCE, ALL, "CPU", "a64_fast_vmx_estimates", true)
        toggle(PERFORMANCE, ADVANCED, "CPU", "adpf_cpu_performance_hint", true)
        toggle(PERFORMANCE, ADVANCED, "CPU", "collapse_memory_delay_spins", false)
        toggle(PERFORMANCE, ADVANCED, "CPU", "enable_early_precompilation", false)
        toggle(PERFORMANCE, ADVANCED, "CPU", "jit_warmup_jprof", true)
        // Display
        real(IMAGE, ADVANCED, "Display", "postprocess_ffx_cas_additional_sharpness", 0.0, 0.0, 1.0, 0.05)
        int(IMAGE, ADVANCED, "Display", "postprocess_ffx_fsr_max_upsampling_passes", 2, 1, 4)
        real(IMAGE, ADVANCED, "Display", "postprocess_ffx_fsr_sharpness_reduction", 0.2, 0.0, 2.0, 0.1)
        int(IMAGE, ADVANCED, "Display", "present_safe_area_x", 100, 0, 100, 5)
        int(IMAGE, ADVANCED, "Display", "present_safe_area_y", 100, 0, 100, 5)
        // The tab comes from the row and the index category from the section, so this option sits
        // on the DEBUG tab yet under DISPLAY on the per-game index, which SettingCatalog.category
        // derives from "Display".
        toggle(DEBUG, ESSENTIAL, "Display", "show_debug_overlay", false)
        // General
        toggle(DEBUG, ADVANCED, "General", "guest_crash_is_fatal", true)
        text(SYSTEM, ADVANCED, "General", "launch_module")
        // GPU
        toggle(PERFORMANCE, ESSENTIAL, "GPU", "async_shader_compilation", true)
        toggle(PERFORMANCE, ADVANCED, "GPU", "async_shader_skip_draws", false)
        toggle(PERFORMANCE, ADVANCED, "GPU", "async_shader_vs_interpreter", false)
        toggle(COMPAT, ADVANCED, "GPU", "clear_memory_page_state", false)
        toggle(COMPAT, ADVANCED, "GPU", "depth_bias_shader_offset", false)
        toggle(COMPAT, ADVANCED, "GPU", "depth_float24_convert_in_pixel_shader", false)
        // Steps of 32 from 0 to 1280 give 41 positions for this slider.
        int(IMAGE, ADVANCED, "GPU", "draw_resolution_scale_threshold", 0, 0, 1280, 32)
        list(PERFORMANCE, ADVANCED, "GPU", "gpu_texture_lod_bias", "0", "0" to "Off", "1" to "+1", "2" to "+2")
        toggle(COMPAT, ADVANCED, "GPU", "memexport_enable", true)
        list(
            COMPAT, ADVANCED, "GPU", "occlusion_query", "fake",
            "fake" to "Fake", "fast" to "Fast", "fast_alt" to "Fast (alternative)", "strict" to "Strict",
        )
        toggle(PERFORMANCE, ADVANCED, "GPU", "pipeline_storage_precreate", true)
        toggle(COMPAT, ADVANCED, "GPU", "precise_interpolation", false)
        // A default need not be the first option: readback_resolve starts at "uma", which is
        // listed last.
        list(COMPAT, ESSENTIAL, "GPU", "readback_resolve", "uma", "fast" to "Fast", "all" to "All", "uma" to "UMA")
        toggle(COMPAT, ADVANCED, "GPU", "readback_resolve_sync", true)
        toggle(PERFORMANCE, ALL, "GPU", "spirv_forward_jump_segments", true)
        toggle(PERFORMANCE, ALL, "GPU", "spirv_nonfinite_safe_fmul", true)
        toggle(PERFORMANCE, ALL, "GPU", "spirv_texture_iscale_specialization", true)
        toggle(PERFORMANCE, ADVANCED, "GPU", "store_shaders", true)
        toggle(PERFORMANCE, ADVANCED, "GPU", "vulkan_auto_vrs_thermal", false)
        toggle(PERFORMANCE, ALL, "GPU", "vulkan_defer_resolve_clears", true)
        toggle(COMPAT, ALL, "GPU", "vulkan_fable2_float24_depth", false)
        int(PERFORMANCE, ADVANCED, "GPU", "vulkan_mid_frame_submission_draws", 0, 0, 2000, 50)
        toggle(PERFORMANCE, ALL, "GPU", "vulkan_shader_register_ssa", true)
        // HID
        toggle(INPUT, ADVANCED, "HID", "guide_button", true)
        toggle(INPUT, ADVANCED, "HID", "jit_frame_start", true)
        int(INPUT, ADVANCED, "HID", "left_stick_deadzone_percentage", 0, 0, 50)
        int(INPUT, ADVANCED, "HID", "right_stick_deadzone_percentage", 0, 0, 50)
        toggle(INPUT, ESSENTIAL, "HID", "show_touch_overlay", true)
        toggle(INPUT, ESSENTIAL, "HID", "vibration", true)
        // Kernel
        toggle(SYSTEM, ADVANCED, "Kernel", "allow_incompatible_title_update", false)
        toggle(SYSTEM, ADVANCED, "Kernel", "apply_title_update", true)
        text(SYSTEM, ADVANCED, "Kernel", "cl")
        list(SYSTEM, ADVANCED, "Kernel", "console_type", "0", "0" to "Retail", "1" to "Devkit", "2" to "Testkit")
        toggle(COMPAT, ALL, "Kernel", "file_read_no_apc_inline", false)
        toggle(PERFORMANCE, ADVANCED, "Kernel", "guest_scheduler", false)
        real(IMAGE, ADVANCED, "Kernel", "kernel_display_gamma_power", 2.22, 1.0, 3.0, 0.01)
        list(
            IMAGE, ADVANCED, "Kernel", "kernel_display_gamma_type", "2",
            "0" to "Linear", "1" to "sRGB", "2" to "BT.709", "3" to "Power",
        )
        toggle(COMPAT, ADVANCED, "Kernel", "network_enabled", true)
        toggle(PERFORMANCE, ADVANCED, "Kernel", "precise_guest_delays", true)
        int(COMPAT, ALL, "Kernel", "stack_size_multiplier_hack", 1, 1, 8)
        // Logging
        list(DEBUG, ADVANCED, "Logging", "log_level", "2", "0" to "Error", "1" to "Warning", "2" to "Info", "3" to "Debug")
        // Options appear in the order written, not sorted by value, so "13" follows "14" here.
        list(
            DEBUG, ADVANCED, "Logging", "log_mask", "0",
            "0" to "All", "7" to "GPU only", "11" to "Audio only", "14" to "Kernel only", "13" to "CPU only",
            "8" to "All but GPU", "1" to "All but kernel",
        )
        int(DEBUG, ADVANCED, "Logging", "log_sessions_keep", 10, 1, 50)
        // Memory
        toggle(PERFORMANCE, ALL, "Memory", "shm_coalesce_writewatch_pages", true)
        // Network
        toggle(SYSTEM, ADVANCED, "Network", "systemlink", false)
        text(SYSTEM, ADVANCED, "Network", "systemlink_peers")
        // Storage
        toggle(PERFORMANCE, ADVANCED, "Storage", "iso_stream_pread", true)
        toggle(SYSTEM, ADVANCED, "Storage", "mount_memory_unit", false)
        // UI
        toggle(SYSTEM, ADVANCED, "UI", "achievement_notification_position_by_game", true)
        // Video
        int(IMAGE, ADVANCED, "Video", "internal_display_resolution_x", 1280, 1, 1920)
        int(IMAGE, ADVANCED, "Video", "internal_display_resolution_y", 720, 1, 1080)
        // Vulkan
        toggle(DRIVER, ADVANCED, "Vulkan", "adrenotools_force_max_clocks", false)
        int(DRIVER, ADVANCED, "Vulkan", "adrenotools_turbo_reassert_seconds", 0, 0, 60)
        // vulkan_lib_path is the one Action row and goes through add directly, since no helper
        // builds Actions; DRIVERS_DESTINATION is a const val, inlined at compile time, so it
        // already holds its value here though declared below.
        add(Setting.Action("Vulkan", "vulkan_lib_path", DRIVERS_DESTINATION), DRIVER, ESSENTIAL)
        text(DRIVER, ADVANCED, "Vulkan", "turnip_debug")
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_adreno_bcenabler", false)
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_allow_reverse_z", true)
        list(
            IMAGE, ADVANCED, "Vulkan", "vulkan_android_present_divisor", "0",
            "0" to "Auto", "1" to "Native", "2" to "Half", "3" to "Third",
        )
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_avoid_geometry_shaders", true)
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_depth_unorm24", true)
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_dynamic_rendering", false)
        toggle(PERFORMANCE, ADVANCED, "Vulkan", "vulkan_graphics_pipeline_library", true)
        toggle(PERFORMANCE, ALL, "Vulkan", "vulkan_memexport_batch", true)
        toggle(IMAGE, ALL, "Vulkan", "vulkan_msaa_4x_as_2x2", false)
        // The range starts at -1 so that the default lies inside it.
        int(PERFORMANCE, ADVANCED, "Vulkan", "vulkan_pipeline_creation_threads", -1, -1, 16)
        toggle(PERFORMANCE, ADVANCED, "Vulkan", "vulkan_shader_object", false)
        toggle(PERFORMANCE, ALL, "Vulkan", "vulkan_tight_render_area", true)
        toggle(DRIVER, ADVANCED, "Vulkan", "vulkan_xclipse_bc_transcode", true)
    }

    /**
     * Declared after init, so it sees every row; moved above the init block it would be built from
     * the still-empty list and stay empty.
     */
    val allSettings: List<Setting> = rows.map { it.first }

    /**
     * Keys are "section|name"; associateBy keeps the last row for a repeated key while allSettings
     * keeps both, so each section and name pair must appear only once.
     */
    val byKey: Map<String, Setting> = allSettings.associateBy { it.key }

    /**
     * Internal so SettingCatalog.meta can reach it; meta calls getValue, which throws for a key
     * with no row, so it may be asked only about options built here.
     */
    internal val metaByKey: Map<String, SettingMeta> = rows.associate { it.first.key to it.second }

    /** The route a driver option opens. */
    const val DRIVERS_DESTINATION = "drivers"
}
