package fenlefen.compose;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int xd_logo_mark = 2131165294;
    }

    public static final class font {

        private font() {}

        public static int barlow_bold = 2131230720;

        public static int barlow_medium = 2131230721;

        public static int barlow_regular = 2131230722;

        public static int barlow_semi_condensed_bold = 2131230723;

        public static int barlow_semi_condensed_semibold = 2131230724;

        public static int barlow_semibold = 2131230725;

        public static int jetbrains_mono = 2131230726;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_background = 2131558401;

        public static int ic_launcher_foreground = 2131558402;

        public static int ic_launcher_round = 2131558403;
    }

    public static final class plurals {

        private plurals() {}

        public static int bm_markers = 2131623936;

        public static int bm_runs = 2131623937;

        public static int bm_side = 2131623938;

        public static int boot_graphics = 2131623939;

        public static int bundle_exported = 2131623940;

        public static int bundle_plan_collections = 2131623941;

        public static int bundle_plan_favorites = 2131623942;

        public static int bundle_plan_settings_replaced = 2131623943;

        public static int ci_installed_disc = 2131623944;

        public static int cm_emptied = 2131623945;

        public static int comm_hidden = 2131623946;

        public static int comm_share_not_sent = 2131623947;

        public static int lib_catalog_more = 2131623948;

        public static int lib_folders_unavailable = 2131623949;

        public static int lib_games_gone = 2131623950;

        public static int lib_install_disc_text = 2131623951;

        public static int lib_last_played = 2131623952;

        public static int lib_scan_checking = 2131623953;

        public static int lib_scan_looking = 2131623954;

        public static int lib_shader_cache_failed = 2131623955;

        public static int lib_shader_cache_files = 2131623956;

        public static int lib_timeline_note = 2131623957;

        public static int lp_diff_hidden = 2131623958;

        public static int lp_diff_moved = 2131623959;

        public static int lp_diff_resized = 2131623960;

        public static int lp_diff_shown = 2131623961;

        public static int menu_saved_chip = 2131623962;

        public static int menu_saved_line = 2131623963;

        public static int menu_undo_note = 2131623964;

        public static int missing_played = 2131623965;

        public static int pf_del_saves = 2131623966;

        public static int prof_applied = 2131623967;

        public static int prof_apply_n = 2131623968;

        public static int prof_msg_applied = 2131623969;

        public static int set_changed = 2131623970;

        public static int set_count = 2131623971;

        public static int set_overridden = 2131623972;

        public static int sv_profile_line = 2131623973;

        public static int sv_restore_conflicts = 2131623974;

        public static int sv_restore_files = 2131623975;

        public static int timeline_dropped = 2131623976;

        public static int tv_available = 2131623977;

        public static int xd_ab_v_vulkan = 2131623978;

        public static int xd_bm_runs_n = 2131623979;

        public static int xd_boot_own_settings = 2131623980;

        public static int xd_boot_step_graphics_n = 2131623981;

        public static int xd_cm_folder_packages = 2131623982;

        public static int xd_cm_games = 2131623983;

        public static int xd_cm_packages = 2131623984;

        public static int xd_ct_count = 2131623985;

        public static int xd_ctl_connected = 2131623986;

        public static int xd_ctl_keys_changed = 2131623987;

        public static int xd_ctl_keys_shared = 2131623988;

        public static int xd_ctl_layouts = 2131623989;

        public static int xd_ctl_pads = 2131623990;

        public static int xd_data_runs = 2131623991;

        public static int xd_dg_sessions = 2131623992;

        public static int xd_drv_from_sources = 2131623993;

        public static int xd_drv_remove_games = 2131623994;

        public static int xd_fd_folders = 2131623995;

        public static int xd_fr_found = 2131623996;

        public static int xd_game_patch_conflicts = 2131623997;

        public static int xd_launch_ignore_sub = 2131623998;

        public static int xd_launch_no_patches_sub = 2131623999;

        public static int xd_lib_games = 2131624000;

        public static int xd_perf_sessions_count = 2131624001;

        public static int xd_pf_count = 2131624002;

        public static int xd_pf_files = 2131624003;

        public static int xd_pf_games = 2131624004;

        public static int xd_pf_games_here = 2131624005;

        public static int xd_preset_changes = 2131624006;

        public static int xd_set_changed_count = 2131624007;

        public static int xd_set_games_override = 2131624008;

        public static int xd_set_hidden_by_level = 2131624009;

        public static int xd_set_other_more = 2131624010;

        public static int xd_sv_profiles = 2131624011;
    }

    public static final class string {

        private string() {}

        public static int ab_creator = 2131689472;

        public static int ab_credits = 2131689473;

        public static int ab_credits_text = 2131689474;

        public static int ab_device = 2131689475;

        public static int ab_licenses = 2131689476;

        public static int ab_licenses_open = 2131689477;

        public static int ab_no_device_info = 2131689478;

        public static int ab_version = 2131689479;

        public static int adv_applied = 2131689507;

        public static int adv_apply = 2131689508;

        public static int adv_ended = 2131689509;

        public static int adv_failed = 2131689510;

        public static int adv_fps = 2131689511;

        public static int adv_interrupted = 2131689512;

        public static int adv_mode_always = 2131689513;

        public static int adv_mode_errors = 2131689514;

        public static int adv_mode_never = 2131689515;

        public static int adv_mute_game = 2131689516;

        public static int adv_mute_here = 2131689517;

        public static int adv_mute_rule = 2131689518;

        public static int adv_never = 2131689519;

        public static int adv_option = 2131689520;

        public static int adv_option_sub = 2131689521;

        public static int adv_quiet = 2131689522;

        public static int adv_r_audio = 2131689523;

        public static int adv_r_heat = 2131689524;

        public static int adv_r_heat_limit = 2131689525;

        public static int adv_r_pipelines = 2131689526;

        public static int adv_r_reset_game = 2131689527;

        public static int adv_r_scale = 2131689528;

        public static int adv_r_steady = 2131689529;

        public static int adv_r_system_driver = 2131689530;

        public static int adv_settings_hint = 2131689531;

        public static int adv_t_audio = 2131689532;

        public static int adv_t_heat = 2131689533;

        public static int adv_t_pipelines = 2131689534;

        public static int adv_t_reset_game = 2131689535;

        public static int adv_t_scale = 2131689536;

        public static int adv_t_steady = 2131689537;

        public static int adv_t_system_driver = 2131689538;

        public static int adv_title = 2131689539;

        public static int app_language = 2131689541;

        public static int app_language_change = 2131689542;

        public static int app_language_note = 2131689543;

        public static int app_language_system = 2131689544;

        public static int app_language_title = 2131689545;

        public static int app_name = 2131689546;

        public static int bm_balanced = 2131689547;

        public static int bm_changed = 2131689548;

        public static int bm_dim_display_refresh = 2131689549;

        public static int bm_dim_driver = 2131689550;

        public static int bm_dim_fps_limit = 2131689551;

        public static int bm_dim_frame_generation = 2131689552;

        public static int bm_dim_vblank_cap = 2131689553;

        public static int bm_driver_unknown = 2131689554;

        public static int bm_intro = 2131689555;

        public static int bm_limit = 2131689556;

        public static int bm_na = 2131689557;

        public static int bm_none = 2131689558;

        public static int bm_off = 2131689559;

        public static int bm_order = 2131689560;

        public static int bm_pairs = 2131689561;

        public static int bm_run_line = 2131689562;

        public static int bm_side_p99 = 2131689563;

        public static int bm_started_at = 2131689564;

        public static int bm_v_disagree = 2131689565;

        public static int bm_v_faster = 2131689566;

        public static int bm_v_fix_warnings = 2131689567;

        public static int bm_v_no_pair = 2131689568;

        public static int bm_v_not_enough = 2131689569;

        public static int bm_v_same = 2131689570;

        public static int bm_v_slower = 2131689571;

        public static int bm_val_capped = 2131689572;

        public static int bm_val_changing = 2131689573;

        public static int bm_val_fps = 2131689574;

        public static int bm_val_hz = 2131689575;

        public static int bm_val_off = 2131689576;

        public static int bm_val_on = 2131689577;

        public static int bm_val_uncapped = 2131689578;

        public static int bm_val_unknown_driver = 2131689579;

        public static int bm_val_unlimited = 2131689580;

        public static int bm_vblank_capped = 2131689581;

        public static int bm_vblank_uncapped = 2131689582;

        public static int bm_w_mixed = 2131689583;

        public static int bm_w_more_than_one = 2131689584;

        public static int bm_w_no_sides = 2131689585;

        public static int bm_w_pacing = 2131689586;

        public static int bm_w_short = 2131689587;

        public static int bm_w_temperature = 2131689588;

        public static int bm_w_too_few = 2131689589;

        public static int bm_w_unbalanced = 2131689590;

        public static int boot_emulator = 2131689591;

        public static int boot_first_frame = 2131689592;

        public static int boot_game = 2131689593;

        public static int boot_still_working = 2131689594;

        public static int browse_internal = 2131689595;

        public static int browse_no_subfolders = 2131689596;

        public static int browse_nothing = 2131689597;

        public static int browse_open = 2131689598;

        public static int browse_storage = 2131689599;

        public static int browse_up = 2131689600;

        public static int browse_use_folder = 2131689601;

        public static int bundle_backup_note = 2131689602;

        public static int bundle_bad_file = 2131689603;

        public static int bundle_confirm = 2131689604;

        public static int bundle_export = 2131689605;

        public static int bundle_import = 2131689606;

        public static int bundle_imported = 2131689607;

        public static int bundle_note = 2131689608;

        public static int bundle_nothing = 2131689609;

        public static int bundle_plan_favorites_none = 2131689610;

        public static int bundle_plan_games = 2131689611;

        public static int bundle_plan_kept = 2131689612;

        public static int bundle_plan_results = 2131689613;

        public static int bundle_plan_settings_absent = 2131689614;

        public static int bundle_plan_settings_same = 2131689615;

        public static int bundle_plan_sort = 2131689616;

        public static int bundle_plan_touch_absent = 2131689617;

        public static int bundle_plan_touch_replaced = 2131689618;

        public static int bundle_plan_touch_same = 2131689619;

        public static int bundle_title = 2131689620;

        public static int bundle_why_bad_game_toml = 2131689621;

        public static int bundle_why_bad_global_toml = 2131689622;

        public static int bundle_why_bad_layout = 2131689623;

        public static int bundle_why_cannot_read = 2131689624;

        public static int bundle_why_cannot_write = 2131689625;

        public static int bundle_why_checksum = 2131689626;

        public static int bundle_why_damaged_entry = 2131689627;

        public static int bundle_why_damaged_library = 2131689628;

        public static int bundle_why_damaged_manifest = 2131689629;

        public static int bundle_why_duplicate = 2131689630;

        public static int bundle_why_entry_too_large = 2131689631;

        public static int bundle_why_mismatch = 2131689632;

        public static int bundle_why_newer = 2131689633;

        public static int bundle_why_no_manifest = 2131689634;

        public static int bundle_why_not_bundle = 2131689635;

        public static int bundle_why_not_utf8 = 2131689636;

        public static int bundle_why_too_large = 2131689637;

        public static int bundle_why_too_many = 2131689638;

        public static int bundle_why_unexpected = 2131689639;

        public static int ci_already_in_folder = 2131689647;

        public static int ci_already_text = 2131689648;

        public static int ci_already_title = 2131689649;

        public static int ci_copied = 2131689650;

        public static int ci_copy_failed = 2131689651;

        public static int ci_copying = 2131689652;

        public static int ci_corrupt = 2131689653;

        public static int ci_disk_full = 2131689654;

        public static int ci_failed_code = 2131689655;

        public static int ci_installed_any = 2131689656;

        public static int ci_installed_partial = 2131689657;

        public static int ci_installing = 2131689658;

        public static int ci_installing_n = 2131689659;

        public static int ci_no_games_folder = 2131689660;

        public static int ci_not_package = 2131689661;

        public static int ci_open_failed = 2131689662;

        public static int ci_overwrite = 2131689663;

        public static int ci_reread_failed = 2131689664;

        public static int ci_shortfall = 2131689665;

        public static int ci_write_failed = 2131689666;

        public static int cm_already_removed = 2131689669;

        public static int cm_bad_name = 2131689670;

        public static int cm_close_game = 2131689671;

        public static int cm_delete_failed = 2131689672;

        public static int cm_delete_failed_code = 2131689673;

        public static int cm_delete_files_failed = 2131689674;

        public static int cm_delete_for_good = 2131689675;

        public static int cm_delete_for_good_text = 2131689676;

        public static int cm_delete_for_good_title = 2131689677;

        public static int cm_deleted = 2131689678;

        public static int cm_deleting = 2131689679;

        public static int cm_empty = 2131689680;

        public static int cm_empty_text = 2131689681;

        public static int cm_empty_title = 2131689682;

        public static int cm_empty_trash = 2131689683;

        public static int cm_installed = 2131689684;

        public static int cm_no_dlc = 2131689685;

        public static int cm_no_tu = 2131689686;

        public static int cm_preparing = 2131689687;

        public static int cm_read_failed = 2131689688;

        public static int cm_remove_text = 2131689689;

        public static int cm_remove_title = 2131689690;

        public static int cm_removed = 2131689691;

        public static int cm_removing = 2131689692;

        public static int cm_restore_failed = 2131689693;

        public static int cm_restore_gone = 2131689694;

        public static int cm_restore_header_in_use = 2131689695;

        public static int cm_restore_installed_again = 2131689696;

        public static int cm_restored = 2131689697;

        public static int cm_restoring = 2131689698;

        public static int cm_tab_trash = 2131689699;

        public static int cm_tab_trash_n = 2131689700;

        public static int cm_tab_updates = 2131689701;

        public static int cm_title = 2131689702;

        public static int cm_title_game = 2131689703;

        public static int cm_trash_entry = 2131689704;

        public static int cm_trash_failed = 2131689705;

        public static int cm_trash_full = 2131689706;

        public static int cm_trash_full_text = 2131689707;

        public static int cm_trash_none = 2131689708;

        public static int cm_trash_note = 2131689709;

        public static int cm_trash_usage = 2131689710;

        public static int cm_trashed = 2131689711;

        public static int cm_trashing = 2131689712;

        public static int cm_type_tu = 2131689713;

        public static int cm_wrong_title = 2131689714;

        public static int cm_wrong_type = 2131689715;

        public static int col_create = 2131689716;

        public static int col_delete_text = 2131689717;

        public static int col_delete_title = 2131689718;

        public static int col_new = 2131689719;

        public static int col_none = 2131689720;

        public static int col_note = 2131689721;

        public static int col_title = 2131689722;

        public static int col_why_duplicate = 2131689723;

        public static int col_why_full = 2131689724;

        public static int col_why_invalid = 2131689725;

        public static int col_why_no_name = 2131689726;

        public static int col_why_too_many = 2131689727;

        public static int comm_delete = 2131689728;

        public static int comm_delete_confirm = 2131689729;

        public static int comm_device = 2131689730;

        public static int comm_err_busy = 2131689731;

        public static int comm_err_forbidden = 2131689732;

        public static int comm_err_invalid = 2131689733;

        public static int comm_err_network = 2131689734;

        public static int comm_err_not_found = 2131689735;

        public static int comm_err_rejected = 2131689736;

        public static int comm_err_rejected_plain = 2131689737;

        public static int comm_err_server = 2131689738;

        public static int comm_helped = 2131689739;

        public static int comm_intro = 2131689740;

        public static int comm_match_family = 2131689741;

        public static int comm_match_gpu = 2131689742;

        public static int comm_match_model = 2131689743;

        public static int comm_match_other = 2131689744;

        public static int comm_match_soc = 2131689745;

        public static int comm_msg_deleted = 2131689746;

        public static int comm_msg_shared = 2131689747;

        public static int comm_none = 2131689748;

        public static int comm_not_helped = 2131689749;

        public static int comm_problem_name = 2131689750;

        public static int comm_problem_note = 2131689751;

        public static int comm_problem_nothing = 2131689752;

        public static int comm_problem_result = 2131689753;

        public static int comm_problem_too_many = 2131689754;

        public static int comm_search = 2131689755;

        public static int comm_search_again = 2131689756;

        public static int comm_searched = 2131689757;

        public static int comm_share = 2131689758;

        public static int comm_share_app = 2131689759;

        public static int comm_share_name = 2131689760;

        public static int comm_share_note = 2131689761;

        public static int comm_share_phone = 2131689762;

        public static int comm_share_privacy = 2131689763;

        public static int comm_share_result = 2131689764;

        public static int comm_share_send = 2131689765;

        public static int comm_share_sent = 2131689766;

        public static int comm_show_all = 2131689767;

        public static int comm_skipped = 2131689768;

        public static int comm_title = 2131689769;

        public static int comm_unknown_device = 2131689770;

        public static int comm_yours = 2131689771;

        public static int comm_yours_item = 2131689772;

        public static int common_back = 2131689773;

        public static int common_cancel = 2131689774;

        public static int common_close = 2131689775;

        public static int common_delete = 2131689776;

        public static int common_done = 2131689777;

        public static int common_failed = 2131689778;

        public static int common_ok = 2131689779;

        public static int common_refresh = 2131689780;

        public static int common_remove = 2131689781;

        public static int common_retry = 2131689782;

        public static int common_save = 2131689783;

        public static int common_share = 2131689784;

        public static int compat_boots = 2131689785;

        public static int compat_in_game = 2131689786;

        public static int compat_intro = 2131689787;

        public static int compat_nothing = 2131689788;

        public static int compat_playable = 2131689789;

        public static int ct_connections = 2131689790;

        public static int ct_disconnected = 2131689791;

        public static int ct_event_connected = 2131689792;

        public static int ct_event_disconnected = 2131689793;

        public static int ct_event_reconnected = 2131689794;

        public static int ct_game_gets = 2131689795;

        public static int ct_game_rumble = 2131689796;

        public static int ct_gyro = 2131689797;

        public static int ct_gyro_wait = 2131689798;

        public static int ct_intro = 2131689799;

        public static int ct_no_motor = 2131689800;

        public static int ct_no_slot = 2131689801;

        public static int ct_none = 2131689802;

        public static int ct_plays_as = 2131689803;

        public static int ct_plays_on_press = 2131689804;

        public static int ct_pressed = 2131689805;

        public static int ct_rumble_default = 2131689806;

        public static int ct_src_dpad = 2131689807;

        public static int ct_src_gamepad = 2131689808;

        public static int ct_src_joystick = 2131689809;

        public static int ct_src_keyboard = 2131689810;

        public static int ct_system_motor_fallback = 2131689811;

        public static int ct_vibrate = 2131689812;

        public static int cz_cannot_open = 2131689813;

        public static int cz_cannot_write = 2131689814;

        public static int cz_compressing = 2131689815;

        public static int cz_exists = 2131689816;

        public static int cz_failed = 2131689817;

        public static int cz_failed_code = 2131689818;

        public static int cz_incomplete = 2131689819;

        public static int cz_iso_not_deleted = 2131689820;

        public static int cz_kept = 2131689821;

        public static int cz_not_loaded = 2131689822;

        public static int cz_not_writable = 2131689823;

        public static int cz_replaced = 2131689824;

        public static int cz_replacing = 2131689825;

        public static int dg_export_failed = 2131689828;

        public static int dg_intro = 2131689829;

        public static int dg_no_session = 2131689830;

        public static int dg_none = 2131689831;

        public static int dg_share_all = 2131689832;

        public static int disc_insert = 2131689833;

        public static int disc_insert_n = 2131689834;

        public static int disc_none = 2131689835;

        public static int drv_checksum = 2131689837;

        public static int drv_damaged = 2131689838;

        public static int drv_default = 2131689839;

        public static int drv_download_failed = 2131689840;

        public static int drv_download_install = 2131689841;

        public static int drv_from = 2131689842;

        public static int drv_import_failed = 2131689843;

        public static int drv_import_zip = 2131689844;

        public static int drv_imported = 2131689845;

        public static int drv_install_failed = 2131689846;

        public static int drv_installed_unverified = 2131689847;

        public static int drv_installed_verified = 2131689848;

        public static int drv_load_failed = 2131689849;

        public static int drv_manager = 2131689850;

        public static int drv_next_launch = 2131689851;

        public static int drv_no_checksum = 2131689852;

        public static int drv_none = 2131689853;

        public static int drv_previous_gone = 2131689854;

        public static int drv_probe_failed = 2131689855;

        public static int drv_probe_passed = 2131689856;

        public static int drv_selected = 2131689857;

        public static int drv_source_add = 2131689858;

        public static int drv_source_default = 2131689859;

        public static int drv_source_duplicate = 2131689860;

        public static int drv_source_failed = 2131689861;

        public static int drv_source_full = 2131689862;

        public static int drv_source_hint = 2131689863;

        public static int drv_source_invalid = 2131689864;

        public static int drv_sources = 2131689865;

        public static int drv_sources_edit = 2131689866;

        public static int drv_sources_none = 2131689867;

        public static int drv_sources_note = 2131689868;

        public static int drv_sources_title = 2131689869;

        public static int drv_suggested = 2131689870;

        public static int drv_suggested_gpu = 2131689871;

        public static int drv_suggested_note = 2131689872;

        public static int drv_system = 2131689873;

        public static int drv_title = 2131689874;

        public static int drv_use = 2131689875;

        public static int drv_use_default = 2131689876;

        public static int drv_use_previous = 2131689877;

        public static int folders_add = 2131689878;

        public static int folders_installs_here = 2131689879;

        public static int folders_none = 2131689880;

        public static int folders_note = 2131689881;

        public static int folders_unavailable = 2131689882;

        public static int fr_check_android = 2131689883;

        public static int fr_check_android_old = 2131689884;

        public static int fr_check_arm64 = 2131689885;

        public static int fr_check_arm64_none = 2131689886;

        public static int fr_check_folder = 2131689887;

        public static int fr_check_folder_set = 2131689888;

        public static int fr_check_folder_unset = 2131689889;

        public static int fr_check_folder_unsupported = 2131689890;

        public static int fr_check_gpu = 2131689891;

        public static int fr_check_gpu_none = 2131689892;

        public static int fr_choose_folder = 2131689893;

        public static int fr_developer = 2131689894;

        public static int fr_developer_note = 2131689895;

        public static int fr_driver = 2131689896;

        public static int fr_driver_note = 2131689897;

        public static int fr_from_phone = 2131689898;

        public static int fr_interface = 2131689899;

        public static int fr_intro = 2131689900;

        public static int fr_language = 2131689901;

        public static int fr_locale = 2131689902;

        public static int fr_locale_failed = 2131689903;

        public static int fr_locale_saved = 2131689904;

        public static int fr_no_locale = 2131689905;

        public static int fr_open_profiles = 2131689906;

        public static int fr_player = 2131689907;

        public static int fr_player_note = 2131689908;

        public static int fr_player_short = 2131689909;

        public static int fr_profile = 2131689910;

        public static int fr_profile_note = 2131689911;

        public static int fr_region = 2131689912;

        public static int fr_saving = 2131689913;

        public static int fr_skip = 2131689914;

        public static int fr_this_phone = 2131689915;

        public static int fr_use_locale = 2131689916;

        public static int fr_welcome = 2131689917;

        public static int fr_your_games = 2131689918;

        public static int ge_auto_hide = 2131689919;

        public static int ge_camera_area = 2131689920;

        public static int ge_camera_speed = 2131689921;

        public static int ge_collapse = 2131689922;

        public static int ge_dead_zone = 2131689923;

        public static int ge_edit_tools = 2131689924;

        public static int ge_enabled = 2131689925;

        public static int ge_globals = 2131689926;

        public static int ge_globals_title = 2131689927;

        public static int ge_group = 2131689928;

        public static int ge_haptics = 2131689929;

        public static int ge_hide_show = 2131689930;

        public static int ge_hide_with_controller = 2131689931;

        public static int ge_hide_with_controller_desc = 2131689932;

        public static int ge_landscape = 2131689933;

        public static int ge_opacity = 2131689934;

        public static int ge_portrait = 2131689935;

        public static int ge_reset = 2131689936;

        public static int ge_save_failed = 2131689937;

        public static int ge_save_quit = 2131689938;

        public static int ge_size = 2131689939;

        public static int ge_slide_buttons = 2131689940;

        public static int ge_slide_desc = 2131689941;

        public static int ge_slide_sticks = 2131689942;

        public static int ge_snap = 2131689943;

        public static int ge_split = 2131689944;

        public static int ge_split_always = 2131689945;

        public static int ge_split_desc = 2131689946;

        public static int ge_split_off = 2131689947;

        public static int ge_split_tabletop = 2131689948;

        public static int ge_this_game = 2131689949;

        public static int host_already_running = 2131689950;

        public static int host_cache_not_removed = 2131689951;

        public static int host_changes_global = 2131689952;

        public static int host_changes_not_saved = 2131689953;

        public static int host_changes_undone = 2131689954;

        public static int host_config_not_refreshed = 2131689955;

        public static int host_config_not_saved = 2131689956;

        public static int host_config_unreadable = 2131689957;

        public static int host_core_failed = 2131689958;

        public static int host_core_failed_graphics = 2131689959;

        public static int host_core_failed_graphics_system = 2131689960;

        public static int host_display_not_saved = 2131689961;

        public static int host_frame_trace_failed = 2131689962;

        public static int host_frame_trace_requested = 2131689963;

        public static int host_glitch_saved = 2131689964;

        public static int host_image_nothing = 2131689965;

        public static int host_image_saved = 2131689966;

        public static int host_launch_failed = 2131689967;

        public static int host_no_diagnostics = 2131689968;

        public static int host_no_files_access = 2131689969;

        public static int host_no_game = 2131689970;

        public static int host_no_vulkan = 2131689971;

        public static int host_phone_wait = 2131689972;

        public static int host_scene_marked = 2131689973;

        public static int host_screenshot_failed = 2131689974;

        public static int host_screenshot_saved = 2131689975;

        public static int host_share_diagnostics = 2131689976;

        public static int host_share_failed = 2131689977;

        public static int host_storage_busy = 2131689978;

        public static int host_storage_failed = 2131689979;

        public static int host_storage_recovery = 2131689980;

        public static int host_thermal_near = 2131689981;

        public static int host_thermal_throttling = 2131689982;

        public static int host_try_again = 2131689983;

        public static int host_wait_config_save = 2131689984;

        public static int host_waiting_storage = 2131689985;

        public static int hud_zerofg_output_active = 2131689986;

        public static int hud_zerofg_output_rate = 2131689987;

        public static int hud_zerofg_requested = 2131689988;

        public static int hud_zerofg_waiting = 2131689989;

        public static int km_btn_dpad_down = 2131689992;

        public static int km_btn_dpad_left = 2131689993;

        public static int km_btn_dpad_right = 2131689994;

        public static int km_btn_dpad_up = 2131689995;

        public static int km_btn_l3 = 2131689996;

        public static int km_btn_lb = 2131689997;

        public static int km_btn_lt = 2131689998;

        public static int km_btn_r3 = 2131689999;

        public static int km_btn_rb = 2131690000;

        public static int km_btn_rt = 2131690001;

        public static int km_clear = 2131690002;

        public static int km_drawn_hint = 2131690003;

        public static int km_now = 2131690004;

        public static int km_press = 2131690005;

        public static int km_reset = 2131690006;

        public static int km_shared_mark = 2131690007;

        public static int km_shared_warning = 2131690008;

        public static int km_swap_face = 2131690009;

        public static int km_swap_face_note = 2131690010;

        public static int km_swapped = 2131690011;

        public static int km_unbound = 2131690012;

        public static int km_waiting = 2131690013;

        public static int lib_access_lost = 2131690014;

        public static int lib_all_collections = 2131690015;

        public static int lib_all_games = 2131690016;

        public static int lib_boot_anyway = 2131690017;

        public static int lib_carousel_hint = 2131690018;

        public static int lib_catalog = 2131690019;

        public static int lib_catalog_copy = 2131690020;

        public static int lib_catalog_current = 2131690021;

        public static int lib_catalog_downloading = 2131690022;

        public static int lib_catalog_empty = 2131690023;

        public static int lib_catalog_failed = 2131690024;

        public static int lib_catalog_none = 2131690025;

        public static int lib_catalog_note = 2131690026;

        public static int lib_catalog_refused = 2131690027;

        public static int lib_catalog_setup = 2131690028;

        public static int lib_catalog_stale = 2131690029;

        public static int lib_catalog_this = 2131690030;

        public static int lib_catalog_updated = 2131690031;

        public static int lib_change_cover = 2131690032;

        public static int lib_change_cover_note = 2131690033;

        public static int lib_choose_another = 2131690034;

        public static int lib_clear_search = 2131690035;

        public static int lib_collections = 2131690036;

        public static int lib_collections_failed = 2131690037;

        public static int lib_compatibility = 2131690038;

        public static int lib_compress = 2131690039;

        public static int lib_compress_action = 2131690040;

        public static int lib_compress_progress = 2131690041;

        public static int lib_compress_text = 2131690042;

        public static int lib_compress_title = 2131690043;

        public static int lib_cover = 2131690044;

        public static int lib_cover_changed = 2131690045;

        public static int lib_cover_encode_failed = 2131690046;

        public static int lib_cover_failed = 2131690047;

        public static int lib_delete_iso = 2131690048;

        public static int lib_delete_iso_text = 2131690049;

        public static int lib_delete_iso_title = 2131690050;

        public static int lib_details = 2131690051;

        public static int lib_disc = 2131690052;

        public static int lib_disc_of = 2131690053;

        public static int lib_disc_short = 2131690054;

        public static int lib_dlc_count = 2131690055;

        public static int lib_dlc_none = 2131690056;

        public static int lib_favorite = 2131690057;

        public static int lib_favorites = 2131690058;

        public static int lib_game_moved = 2131690059;

        public static int lib_grant_access = 2131690060;

        public static int lib_install = 2131690061;

        public static int lib_install_disc_title = 2131690062;

        public static int lib_keep_it = 2131690063;

        public static int lib_last_profile = 2131690064;

        public static int lib_launch_prepare_failed = 2131690065;

        public static int lib_load_failed = 2131690066;

        public static int lib_manage_content = 2131690067;

        public static int lib_may_take_while = 2131690068;

        public static int lib_media_id = 2131690069;

        public static int lib_media_short = 2131690070;

        public static int lib_menu_about = 2131690071;

        public static int lib_menu_add_folder = 2131690072;

        public static int lib_menu_compare_runs = 2131690073;

        public static int lib_menu_diagnostics = 2131690074;

        public static int lib_menu_folders = 2131690075;

        public static int lib_menu_install_content = 2131690076;

        public static int lib_menu_keymap = 2131690077;

        public static int lib_menu_missing = 2131690078;

        public static int lib_menu_phone_controller = 2131690079;

        public static int lib_menu_profiles = 2131690080;

        public static int lib_menu_setup = 2131690081;

        public static int lib_menu_test_controllers = 2131690082;

        public static int lib_menu_touch = 2131690083;

        public static int lib_menu_updates = 2131690084;

        public static int lib_menu_user_data = 2131690085;

        public static int lib_more = 2131690086;

        public static int lib_needs_android11 = 2131690087;

        public static int lib_no_collection = 2131690088;

        public static int lib_no_folder = 2131690089;

        public static int lib_no_games = 2131690090;

        public static int lib_no_match = 2131690091;

        public static int lib_no_title_id = 2131690092;

        public static int lib_no_tu = 2131690093;

        public static int lib_no_vulkan = 2131690094;

        public static int lib_not_an_image = 2131690095;

        public static int lib_not_played = 2131690096;

        public static int lib_not_rated = 2131690097;

        public static int lib_own_icon = 2131690098;

        public static int lib_patches = 2131690099;

        public static int lib_patches_enabled = 2131690100;

        public static int lib_per_game_settings = 2131690101;

        public static int lib_play = 2131690102;

        public static int lib_profile_signin_failed = 2131690103;

        public static int lib_quit = 2131690104;

        public static int lib_rate_note = 2131690105;

        public static int lib_reading_title_id = 2131690106;

        public static int lib_report_failed = 2131690107;

        public static int lib_saves = 2131690108;

        public static int lib_scan_reading = 2131690109;

        public static int lib_scan_stopped = 2131690110;

        public static int lib_scan_truncated = 2131690111;

        public static int lib_search = 2131690112;

        public static int lib_sessions = 2131690113;

        public static int lib_set_folder = 2131690114;

        public static int lib_settings = 2131690115;

        public static int lib_shader_cache = 2131690116;

        public static int lib_shader_cache_action = 2131690117;

        public static int lib_shader_cache_busy = 2131690118;

        public static int lib_shader_cache_cleared = 2131690119;

        public static int lib_shader_cache_none = 2131690120;

        public static int lib_shader_cache_text = 2131690121;

        public static int lib_shader_cache_title = 2131690122;

        public static int lib_share_report = 2131690123;

        public static int lib_share_report_note = 2131690124;

        public static int lib_shortcut = 2131690125;

        public static int lib_signs_in_as = 2131690126;

        public static int lib_sort_format = 2131690127;

        public static int lib_sort_name_asc = 2131690128;

        public static int lib_sort_name_desc = 2131690129;

        public static int lib_sort_recent = 2131690130;

        public static int lib_stop = 2131690131;

        public static int lib_timeline = 2131690132;

        public static int lib_title = 2131690133;

        public static int lib_title_id = 2131690134;

        public static int lib_title_id_unreadable = 2131690135;

        public static int lib_tu = 2131690136;

        public static int lib_unfavorite = 2131690137;

        public static int lib_unsupported = 2131690138;

        public static int lib_view_carousel = 2131690139;

        public static int lib_view_grid = 2131690140;

        public static int lib_your_result = 2131690141;

        public static int lp_applied = 2131690142;

        public static int lp_apply = 2131690143;

        public static int lp_apply_ellipsis = 2131690144;

        public static int lp_apply_title = 2131690145;

        public static int lp_deleted = 2131690146;

        public static int lp_diff_controls = 2131690147;

        public static int lp_diff_landscape = 2131690148;

        public static int lp_diff_nothing = 2131690149;

        public static int lp_diff_portrait = 2131690150;

        public static int lp_export = 2131690151;

        public static int lp_exported = 2131690152;

        public static int lp_import = 2131690153;

        public static int lp_imported = 2131690154;

        public static int lp_kept_note = 2131690155;

        public static int lp_landscape_lc = 2131690156;

        public static int lp_name = 2131690157;

        public static int lp_no_landscape = 2131690158;

        public static int lp_no_portrait = 2131690159;

        public static int lp_none = 2131690160;

        public static int lp_not_imported = 2131690161;

        public static int lp_other_landscape = 2131690162;

        public static int lp_other_portrait = 2131690163;

        public static int lp_portrait_lc = 2131690164;

        public static int lp_refuse_bad_name = 2131690165;

        public static int lp_refuse_bad_size = 2131690166;

        public static int lp_refuse_cannot_open = 2131690167;

        public static int lp_refuse_cannot_read = 2131690168;

        public static int lp_refuse_damaged = 2131690169;

        public static int lp_refuse_duplicate = 2131690170;

        public static int lp_refuse_empty = 2131690171;

        public static int lp_refuse_full = 2131690172;

        public static int lp_refuse_newer = 2131690173;

        public static int lp_refuse_no_orientation = 2131690174;

        public static int lp_refuse_no_version = 2131690175;

        public static int lp_refuse_not_json = 2131690176;

        public static int lp_refuse_not_fenlefen = 2131690177;

        public static int lp_refuse_off_screen = 2131690178;

        public static int lp_refuse_too_large = 2131690179;

        public static int lp_refuse_too_many = 2131690180;

        public static int lp_refuse_unknown_version = 2131690181;

        public static int lp_refuse_unnamed = 2131690182;

        public static int lp_replaced = 2131690183;

        public static int lp_saved = 2131690184;

        public static int lp_scope_game = 2131690185;

        public static int lp_scope_shared = 2131690186;

        public static int lp_title = 2131690187;

        public static int lp_write_failed = 2131690188;

        public static int menu_aa_fxaa_extreme = 2131690246;

        public static int menu_aa_value = 2131690247;

        public static int menu_adaptive_note = 2131690248;

        public static int menu_adaptive_sticks = 2131690249;

        public static int menu_auto = 2131690250;

        public static int menu_back = 2131690251;

        public static int menu_background = 2131690252;

        public static int menu_background_value = 2131690253;

        public static int menu_cancel = 2131690254;

        public static int menu_capture_frame_note = 2131690255;

        public static int menu_chip_battery = 2131690256;

        public static int menu_chip_battery_time = 2131690257;

        public static int menu_chip_charge = 2131690258;

        public static int menu_chip_controller_battery = 2131690259;

        public static int menu_chip_gpu_memory = 2131690260;

        public static int menu_chip_graph = 2131690261;

        public static int menu_chip_power = 2131690262;

        public static int menu_clear_lsfg = 2131690263;

        public static int menu_color_contrast = 2131690264;

        public static int menu_color_filter = 2131690265;

        public static int menu_color_filter_unavailable = 2131690266;

        public static int menu_color_filter_value = 2131690267;

        public static int menu_color_grayscale = 2131690268;

        public static int menu_color_vivid = 2131690269;

        public static int menu_color_warm = 2131690270;

        public static int menu_continue = 2131690271;

        public static int menu_cutout_note = 2131690272;

        public static int menu_display_fill = 2131690273;

        public static int menu_display_fit = 2131690274;

        public static int menu_display_integer = 2131690275;

        public static int menu_display_stretch = 2131690276;

        public static int menu_dither_value = 2131690277;

        public static int menu_driver = 2131690278;

        public static int menu_driver_fallback = 2131690279;

        public static int menu_driver_next = 2131690280;

        public static int menu_driver_note = 2131690281;

        public static int menu_driver_unknown = 2131690282;

        public static int menu_edit_layout = 2131690283;

        public static int menu_exit_game = 2131690284;

        public static int menu_exit_question = 2131690285;

        public static int menu_exit_warning = 2131690286;

        public static int menu_external_display = 2131690287;

        public static int menu_fewer_options = 2131690288;

        public static int menu_fg_experimental = 2131690289;

        public static int menu_fps = 2131690290;

        public static int menu_frame_limit_title = 2131690291;

        public static int menu_from_settings = 2131690292;

        public static int menu_game_id_unavailable = 2131690293;

        public static int menu_game_limit = 2131690294;

        public static int menu_graphics_note = 2131690295;

        public static int menu_group_controllers = 2131690296;

        public static int menu_group_driver = 2131690297;

        public static int menu_group_frame_generation = 2131690298;

        public static int menu_group_frames = 2131690299;

        public static int menu_group_game_changes = 2131690300;

        public static int menu_group_gpu = 2131690301;

        public static int menu_group_gyro = 2131690302;

        public static int menu_group_hud_look = 2131690303;

        public static int menu_group_menu = 2131690304;

        public static int menu_group_picture = 2131690305;

        public static int menu_group_power = 2131690306;

        public static int menu_group_save_states = 2131690307;

        public static int menu_group_session = 2131690308;

        public static int menu_group_sound = 2131690309;

        public static int menu_group_touch = 2131690310;

        public static int menu_group_tv = 2131690311;

        public static int menu_gyro_aim_always = 2131690312;

        public static int menu_gyro_aim_lb = 2131690313;

        public static int menu_gyro_aim_lt = 2131690314;

        public static int menu_gyro_aim_title = 2131690315;

        public static int menu_gyro_aim_value = 2131690316;

        public static int menu_gyro_calibrate = 2131690317;

        public static int menu_gyro_camera = 2131690318;

        public static int menu_gyro_camera_value = 2131690319;

        public static int menu_gyro_sensitivity = 2131690320;

        public static int menu_gyro_sensitivity_value = 2131690321;

        public static int menu_gyro_unavailable = 2131690322;

        public static int menu_high = 2131690323;

        public static int menu_hint_adjust = 2131690324;

        public static int menu_hint_categories = 2131690325;

        public static int menu_hints = 2131690326;

        public static int menu_hud_compact = 2131690327;

        public static int menu_hud_detail = 2131690328;

        public static int menu_hud_full = 2131690329;

        public static int menu_hud_look = 2131690330;

        public static int menu_hud_look_box = 2131690331;

        public static int menu_hud_look_outline = 2131690332;

        public static int menu_hud_look_plain = 2131690333;

        public static int menu_hud_look_title = 2131690334;

        public static int menu_hud_metric = 2131690335;

        public static int menu_hud_panel = 2131690336;

        public static int menu_hud_position_note = 2131690337;

        public static int menu_image_live_note = 2131690338;

        public static int menu_import_lsfg = 2131690339;

        public static int menu_inherit_game_fps = 2131690340;

        public static int menu_inherits_global = 2131690341;

        public static int menu_live_limit = 2131690342;

        public static int menu_logs_all = 2131690343;

        public static int menu_logs_session = 2131690344;

        public static int menu_logs_title = 2131690345;

        public static int menu_low = 2131690346;

        public static int menu_lsfg = 2131690347;

        public static int menu_lsfg_multiplier = 2131690348;

        public static int menu_lsfg_multiplier_target = 2131690349;

        public static int menu_lsfg_multiplier_value = 2131690350;

        public static int menu_lsfg_target = 2131690351;

        public static int menu_lsfg_target_below = 2131690352;

        public static int menu_lsfg_target_display = 2131690353;

        public static int menu_lsfg_target_fps = 2131690354;

        public static int menu_lsfg_target_off = 2131690355;

        public static int menu_lsfg_target_plan = 2131690356;

        public static int menu_lsfg_target_screen = 2131690357;

        public static int menu_lsfg_target_value = 2131690358;

        public static int menu_mark_scene = 2131690359;

        public static int menu_metric_battery = 2131690360;

        public static int menu_metric_gpu_memory = 2131690361;

        public static int menu_metric_power = 2131690362;

        public static int menu_metric_soc = 2131690363;

        public static int menu_metric_submissions = 2131690364;

        public static int menu_more_options = 2131690365;

        public static int menu_msaa_2x_note = 2131690366;

        public static int menu_muted = 2131690367;

        public static int menu_next_launch = 2131690368;

        public static int menu_no_controller = 2131690369;

        public static int menu_normal = 2131690370;

        public static int menu_nothing_changed = 2131690371;

        public static int menu_off = 2131690372;

        public static int menu_on = 2131690373;

        public static int menu_open = 2131690374;

        public static int menu_open_tip = 2131690375;

        public static int menu_opt_bottom = 2131690376;

        public static int menu_opt_box = 2131690377;

        public static int menu_opt_classic = 2131690378;

        public static int menu_opt_fill = 2131690379;

        public static int menu_opt_fit = 2131690380;

        public static int menu_opt_fps_only = 2131690381;

        public static int menu_opt_horizontal = 2131690382;

        public static int menu_opt_integer = 2131690383;

        public static int menu_opt_metrics = 2131690384;

        public static int menu_opt_modern = 2131690385;

        public static int menu_opt_outline = 2131690386;

        public static int menu_opt_stretch = 2131690387;

        public static int menu_opt_text = 2131690388;

        public static int menu_opt_top = 2131690389;

        public static int menu_opt_vertical = 2131690390;

        public static int menu_paused = 2131690391;

        public static int menu_performance_hud = 2131690392;

        public static int menu_phone_controllers = 2131690393;

        public static int menu_phones_note = 2131690394;

        public static int menu_preset_balanced = 2131690395;

        public static int menu_preset_performance = 2131690396;

        public static int menu_preset_quality = 2131690397;

        public static int menu_reading_config = 2131690398;

        public static int menu_refresh_rate = 2131690399;

        public static int menu_refresh_rate_value = 2131690400;

        public static int menu_rumble = 2131690401;

        public static int menu_rumble_value = 2131690402;

        public static int menu_running = 2131690403;

        public static int menu_save_game_fps = 2131690404;

        public static int menu_save_game_image = 2131690405;

        public static int menu_save_global_fps = 2131690406;

        public static int menu_save_states_note = 2131690407;

        public static int menu_saving_config = 2131690408;

        public static int menu_scaling = 2131690409;

        public static int menu_scaling_inherited = 2131690410;

        public static int menu_scaling_value = 2131690411;

        public static int menu_screenshot_note = 2131690412;

        public static int menu_shading_rate_full = 2131690413;

        public static int menu_shading_rate_note = 2131690414;

        public static int menu_share_logs = 2131690415;

        public static int menu_sharpness_high = 2131690416;

        public static int menu_sharpness_low = 2131690417;

        public static int menu_sharpness_max = 2131690418;

        public static int menu_sharpness_medium = 2131690419;

        public static int menu_sharpness_needs = 2131690420;

        public static int menu_sharpness_soft = 2131690421;

        public static int menu_sharpness_value = 2131690422;

        public static int menu_smooth_shaders_note = 2131690423;

        public static int menu_split_title = 2131690424;

        public static int menu_split_value = 2131690425;

        public static int menu_stretch_next = 2131690426;

        public static int menu_sustained = 2131690427;

        public static int menu_sustained_value = 2131690428;

        public static int menu_system_note = 2131690429;

        public static int menu_t_aa = 2131690430;

        public static int menu_t_adaptive = 2131690431;

        public static int menu_t_autosave = 2131690432;

        public static int menu_t_autosave_off = 2131690433;

        public static int menu_t_autosave_on = 2131690434;

        public static int menu_t_capture_frame = 2131690435;

        public static int menu_t_color_filter = 2131690436;

        public static int menu_t_control_style = 2131690437;

        public static int menu_t_cutout = 2131690438;

        public static int menu_t_display = 2131690439;

        public static int menu_t_dither = 2131690440;

        public static int menu_t_edit_layout = 2131690441;

        public static int menu_t_edit_layout_note = 2131690442;

        public static int menu_t_fps = 2131690443;

        public static int menu_t_global = 2131690444;

        public static int menu_t_global_note = 2131690445;

        public static int menu_t_gyro_calibrate = 2131690446;

        public static int menu_t_gyro_calibrate_note = 2131690447;

        public static int menu_t_gyro_sensitivity = 2131690448;

        public static int menu_t_hud = 2131690449;

        public static int menu_t_hud_colors = 2131690450;

        public static int menu_t_hud_detail = 2131690451;

        public static int menu_t_hud_layout = 2131690452;

        public static int menu_t_hud_look = 2131690453;

        public static int menu_t_hud_metrics = 2131690454;

        public static int menu_t_hud_opacity = 2131690455;

        public static int menu_t_hud_position = 2131690456;

        public static int menu_t_hud_size = 2131690457;

        public static int menu_t_lsfg = 2131690458;

        public static int menu_t_lsfg_multiplier = 2131690459;

        public static int menu_t_lsfg_target = 2131690460;

        public static int menu_t_mark = 2131690461;

        public static int menu_t_mark_note = 2131690462;

        public static int menu_t_msaa_2x = 2131690463;

        public static int menu_t_mute = 2131690464;

        public static int menu_t_pause = 2131690465;

        public static int menu_t_pause_note = 2131690466;

        public static int menu_t_save_states = 2131690467;

        public static int menu_t_scaling = 2131690468;

        public static int menu_t_screenshot = 2131690469;

        public static int menu_t_secondary_dashboard = 2131690470;

        public static int menu_t_secondary_dashboard_note = 2131690471;

        public static int menu_t_shading_rate = 2131690472;

        public static int menu_t_sharpness = 2131690473;

        public static int menu_t_smooth_shaders = 2131690474;

        public static int menu_t_stretch = 2131690475;

        public static int menu_t_stretch_note = 2131690476;

        public static int menu_t_sustained = 2131690477;

        public static int menu_t_touch = 2131690478;

        public static int menu_t_touch_camera = 2131690479;

        public static int menu_t_touch_camera_note = 2131690480;

        public static int menu_t_tv = 2131690481;

        public static int menu_t_undo = 2131690482;

        public static int menu_t_volume = 2131690483;

        public static int menu_t_winfg = 2131690484;

        public static int menu_t_winfg_preset = 2131690485;

        public static int menu_t_zerofg = 2131690486;

        public static int menu_t_zerofg_multiplier = 2131690487;

        public static int menu_tab_controls = 2131690488;

        public static int menu_tab_graphics = 2131690489;

        public static int menu_tab_hud = 2131690490;

        public static int menu_tab_session = 2131690491;

        public static int menu_tab_system = 2131690492;

        public static int menu_tag_game = 2131690493;

        public static int menu_touch_camera = 2131690494;

        public static int menu_touch_camera_note = 2131690495;

        public static int menu_touch_controls = 2131690496;

        public static int menu_tv_margin = 2131690497;

        public static int menu_tv_margin_title = 2131690498;

        public static int menu_unavailable = 2131690499;

        public static int menu_unbuffered_title = 2131690500;

        public static int menu_unbuffered_value = 2131690501;

        public static int menu_unknown = 2131690502;

        public static int menu_unlimited = 2131690503;

        public static int menu_volume = 2131690504;

        public static int menu_volume_down = 2131690505;

        public static int menu_volume_up = 2131690506;

        public static int menu_winfg = 2131690507;

        public static int menu_winfg_preset = 2131690508;

        public static int menu_zerofg_active = 2131690509;

        public static int menu_zerofg_reallyzero = 2131690510;

        public static int menu_zerofg_requested = 2131690511;

        public static int menu_zerofg_zero = 2131690512;

        public static int missing_file_gone = 2131690513;

        public static int missing_folder_away = 2131690514;

        public static int missing_none = 2131690515;

        public static int missing_note = 2131690516;

        public static int missing_outside = 2131690517;

        public static int missing_title = 2131690518;

        public static int panel_audio = 2131690521;

        public static int panel_audio_clean = 2131690522;

        public static int panel_changed = 2131690523;

        public static int panel_changed_more = 2131690524;

        public static int panel_changed_none = 2131690525;

        public static int panel_driver = 2131690526;

        public static int panel_fg = 2131690527;

        public static int panel_heat_near = 2131690528;

        public static int panel_heat_ok = 2131690529;

        public static int panel_heat_throttling = 2131690530;

        public static int panel_image = 2131690531;

        public static int panel_limit = 2131690532;

        public static int panel_p99 = 2131690533;

        public static int panel_performance = 2131690534;

        public static int panel_pipelines = 2131690535;

        public static int panel_recent = 2131690536;

        public static int panel_recent_none = 2131690537;

        public static int panel_resolution = 2131690538;

        public static int panel_screen_hz = 2131690539;

        public static int panel_session_fps = 2131690540;

        public static int panel_session_none = 2131690541;

        public static int panel_stutter = 2131690542;

        public static int panel_sustained = 2131690543;

        public static int pause_hide_controls = 2131690544;

        public static int pause_quit = 2131690545;

        public static int pause_resume = 2131690546;

        public static int pause_show_controls = 2131690547;

        public static int pause_title = 2131690548;

        public static int pc_address = 2131690549;

        public static int pc_bad_address = 2131690550;

        public static int pc_bad_code = 2131690551;

        public static int pc_bt_allow = 2131690552;

        public static int pc_code = 2131690553;

        public static int pc_connect = 2131690554;

        public static int pc_connecting = 2131690555;

        public static int pc_disconnected = 2131690556;

        public static int pc_failed = 2131690557;

        public static int pc_footer = 2131690558;

        public static int pc_intro = 2131690559;

        public static int pc_leave = 2131690560;

        public static int pc_name = 2131690561;

        public static int pc_not_fenlefen = 2131690562;

        public static int pc_rejected_closed = 2131690563;

        public static int pc_rejected_code = 2131690564;

        public static int pc_rejected_full = 2131690565;

        public static int pc_rejected_other = 2131690566;

        public static int pc_rejected_version = 2131690567;

        public static int pc_unreachable = 2131690568;

        public static int pc_vibration = 2131690569;

        public static int pf_active = 2131690570;

        public static int pf_active_failed = 2131690571;

        public static int pf_active_p1 = 2131690572;

        public static int pf_active_set = 2131690573;

        public static int pf_ask = 2131690574;

        public static int pf_ask_off = 2131690575;

        public static int pf_ask_on = 2131690576;

        public static int pf_avatar = 2131690577;

        public static int pf_bad_gamertag = 2131690578;

        public static int pf_checking = 2131690579;

        public static int pf_create = 2131690580;

        public static int pf_create_failed = 2131690581;

        public static int pf_create_failed_short = 2131690582;

        public static int pf_created = 2131690583;

        public static int pf_created_no_avatar = 2131690584;

        public static int pf_creating = 2131690585;

        public static int pf_data_failed = 2131690586;

        public static int pf_del_name = 2131690587;

        public static int pf_del_no_saves = 2131690588;

        public static int pf_del_partial = 2131690589;

        public static int pf_del_trash = 2131690590;

        public static int pf_edit = 2131690591;

        public static int pf_edit_title = 2131690592;

        public static int pf_failed = 2131690593;

        public static int pf_gamertag = 2131690594;

        public static int pf_gamertag_rule = 2131690595;

        public static int pf_gone = 2131690596;

        public static int pf_image_too_large = 2131690597;

        public static int pf_image_unreadable = 2131690598;

        public static int pf_is_p1 = 2131690599;

        public static int pf_language = 2131690600;

        public static int pf_moves_from = 2131690601;

        public static int pf_no_emulator = 2131690602;

        public static int pf_nobody = 2131690603;

        public static int pf_nobody_signs_in = 2131690604;

        public static int pf_none = 2131690605;

        public static int pf_other_players = 2131690606;

        public static int pf_pick_avatar = 2131690607;

        public static int pf_player_cleared = 2131690608;

        public static int pf_player_failed = 2131690609;

        public static int pf_player_n = 2131690610;

        public static int pf_player_set = 2131690611;

        public static int pf_player_signs_in_as = 2131690612;

        public static int pf_players_note = 2131690613;

        public static int pf_purge = 2131690614;

        public static int pf_purge_failed = 2131690615;

        public static int pf_purge_text = 2131690616;

        public static int pf_purge_title = 2131690617;

        public static int pf_purged = 2131690618;

        public static int pf_purging = 2131690619;

        public static int pf_read_failed = 2131690620;

        public static int pf_reason = 2131690621;

        public static int pf_reason_busy = 2131690622;

        public static int pf_region = 2131690623;

        public static int pf_removed_on = 2131690624;

        public static int pf_restore_exists_again = 2131690625;

        public static int pf_restore_failed = 2131690626;

        public static int pf_restored = 2131690627;

        public static int pf_restoring = 2131690628;

        public static int pf_save_failed = 2131690629;

        public static int pf_save_failed_code = 2131690630;

        public static int pf_saved = 2131690631;

        public static int pf_saved_no_avatar = 2131690632;

        public static int pf_signs_in_as_p = 2131690633;

        public static int pf_trash = 2131690634;

        public static int pf_trash_failed = 2131690635;

        public static int pf_trash_header = 2131690636;

        public static int pf_trash_title = 2131690637;

        public static int pf_trashed = 2131690638;

        public static int pf_trashing = 2131690639;

        public static int pf_write_failed = 2131690640;

        public static int phone_ctl_cannot_listen = 2131690641;

        public static int phone_ctl_failed = 2131690642;

        public static int phone_ctl_how = 2131690643;

        public static int phone_ctl_locked = 2131690644;

        public static int phone_ctl_net_bluetooth = 2131690645;

        public static int phone_ctl_net_hotspot = 2131690646;

        public static int phone_ctl_net_local = 2131690647;

        public static int phone_ctl_net_usb = 2131690648;

        public static int phone_ctl_no_network = 2131690649;

        public static int phone_ctl_nobody = 2131690650;

        public static int phone_ctl_off = 2131690651;

        public static int phone_ctl_on = 2131690652;

        public static int phone_ctl_starting = 2131690653;

        public static int phone_ctl_stopping = 2131690654;

        public static int playas_dont_ask = 2131690655;

        public static int playas_moves = 2131690656;

        public static int playas_note = 2131690657;

        public static int playas_title = 2131690658;

        public static int prof_apply_note = 2131690659;

        public static int prof_apply_title = 2131690660;

        public static int prof_default = 2131690661;

        public static int prof_from_app = 2131690662;

        public static int prof_from_community = 2131690663;

        public static int prof_from_file = 2131690664;

        public static int prof_global_value = 2131690665;

        public static int prof_line_change = 2131690666;

        public static int prof_line_pin = 2131690667;

        public static int prof_line_same = 2131690668;

        public static int prof_line_yours = 2131690669;

        public static int prof_line_yours_restore = 2131690670;

        public static int prof_msg_restore_first = 2131690671;

        public static int prof_msg_restored = 2131690672;

        public static int prof_msg_restored_kept = 2131690673;

        public static int prof_msg_stale = 2131690674;

        public static int prof_not_here = 2131690675;

        public static int prof_nothing = 2131690676;

        public static int prof_off = 2131690677;

        public static int prof_on = 2131690678;

        public static int prof_other_gpu = 2131690679;

        public static int prof_preview = 2131690680;

        public static int prof_restore = 2131690681;

        public static int prof_restore_note = 2131690682;

        public static int prof_restore_previous = 2131690683;

        public static int prof_restore_title = 2131690684;

        public static int prof_skipped = 2131690685;

        public static int prof_skipped_more = 2131690686;

        public static int prof_tested = 2131690687;

        public static int prof_title = 2131690688;

        public static int pt_add = 2131690689;

        public static int pt_added = 2131690690;

        public static int pt_added_by_you = 2131690691;

        public static int pt_aspect_addr_label = 2131690692;

        public static int pt_aspect_btn = 2131690693;

        public static int pt_aspect_create = 2131690694;

        public static int pt_aspect_desc = 2131690695;

        public static int pt_aspect_no_template = 2131690696;

        public static int pt_aspect_screen = 2131690697;

        public static int pt_aspect_title = 2131690698;

        public static int pt_by = 2131690699;

        public static int pt_cannot_read = 2131690700;

        public static int pt_conflict_line = 2131690701;

        public static int pt_conflicts = 2131690702;

        public static int pt_dropped = 2131690703;

        public static int pt_empty = 2131690704;

        public static int pt_filter_enabled = 2131690705;

        public static int pt_filter_widescreen = 2131690706;

        public static int pt_keep_mine = 2131690707;

        public static int pt_load_failed = 2131690708;

        public static int pt_not_added = 2131690709;

        public static int pt_not_removed = 2131690710;

        public static int pt_not_utf8 = 2131690711;

        public static int pt_note = 2131690712;

        public static int pt_remove_note = 2131690713;

        public static int pt_remove_title = 2131690714;

        public static int pt_removed = 2131690715;

        public static int pt_search_empty = 2131690716;

        public static int pt_search_hint = 2131690717;

        public static int pt_title = 2131690718;

        public static int pt_title_game = 2131690719;

        public static int pt_undo = 2131690720;

        public static int pt_unreadable = 2131690721;

        public static int pt_update = 2131690722;

        public static int pt_update_pending = 2131690723;

        public static int pt_updated = 2131690724;

        public static int pt_version_other = 2131690725;

        public static int pt_version_unknown = 2131690726;

        public static int pt_version_yours = 2131690727;

        public static int pt_yours = 2131690728;

        public static int rate_note = 2131690731;

        public static int rate_notes = 2131690732;

        public static int rate_title = 2131690733;

        public static int report_note = 2131690734;

        public static int rumble_high = 2131690735;

        public static int rumble_low = 2131690736;

        public static int rumble_medium = 2131690737;

        public static int rumble_off = 2131690738;

        public static int savestate_action_delete = 2131690739;

        public static int savestate_action_load = 2131690740;

        public static int savestate_action_save = 2131690741;

        public static int savestate_action_undo = 2131690742;

        public static int savestate_badge_cold_ok = 2131690743;

        public static int savestate_badge_corrupt = 2131690744;

        public static int savestate_badge_session_only = 2131690745;

        public static int savestate_badge_wrong_game = 2131690746;

        public static int savestate_busy_deleting = 2131690747;

        public static int savestate_busy_loading = 2131690748;

        public static int savestate_busy_refreshing = 2131690749;

        public static int savestate_busy_saving = 2131690750;

        public static int savestate_busy_undoing = 2131690751;

        public static int savestate_delete_body = 2131690752;

        public static int savestate_delete_title = 2131690753;

        public static int savestate_deleted = 2131690754;

        public static int savestate_empty = 2131690755;

        public static int savestate_err_audio_timeout = 2131690756;

        public static int savestate_err_corrupt = 2131690757;

        public static int savestate_err_invalid_path = 2131690758;

        public static int savestate_err_io = 2131690759;

        public static int savestate_err_not_ready = 2131690760;

        public static int savestate_err_res_scale = 2131690761;

        public static int savestate_err_title_mismatch = 2131690762;

        public static int savestate_err_unrelocatable = 2131690763;

        public static int savestate_hint_delete = 2131690764;

        public static int savestate_hint_load = 2131690765;

        public static int savestate_hint_save = 2131690766;

        public static int savestate_hint_undo = 2131690767;

        public static int savestate_meta_line = 2131690768;

        public static int savestate_ok_loaded = 2131690769;

        public static int savestate_ok_saved = 2131690770;

        public static int savestate_ok_undone = 2131690771;

        public static int savestate_slot_numbered = 2131690772;

        public static int savestate_slot_quick = 2131690773;

        public static int savestate_title = 2131690774;

        public static int set_achievements = 2131690777;

        public static int set_achievements_desc = 2131690778;

        public static int set_aniso_game = 2131690779;

        public static int set_anisotropic = 2131690780;

        public static int set_anisotropic_desc = 2131690781;

        public static int set_antialiasing = 2131690782;

        public static int set_antialiasing_desc = 2131690783;

        public static int set_apply_patches = 2131690784;

        public static int set_apply_patches_desc = 2131690785;

        public static int set_back_sections = 2131690786;

        public static int set_cat_content = 2131690787;

        public static int set_cat_controller = 2131690788;

        public static int set_cat_display = 2131690789;

        public static int set_cat_essentials = 2131690790;

        public static int set_cat_general = 2131690791;

        public static int set_cat_logging = 2131690792;

        public static int set_cat_memory = 2131690793;

        public static int set_cat_storage = 2131690794;

        public static int set_cat_video = 2131690795;

        public static int set_config_failed = 2131690796;

        public static int set_contract_action = 2131690797;

        public static int set_contract_game = 2131690798;

        public static int set_contract_global = 2131690799;

        public static int set_country = 2131690800;

        public static int set_country_desc = 2131690801;

        public static int set_default_paren = 2131690802;

        public static int set_developer_note = 2131690803;

        public static int set_display_mode = 2131690804;

        public static int set_display_mode_desc = 2131690805;

        public static int set_dither = 2131690806;

        public static int set_dither_desc = 2131690807;

        public static int set_driver = 2131690808;

        public static int set_driver_desc = 2131690809;

        public static int set_driver_unavailable = 2131690810;

        public static int set_export_logs = 2131690811;

        public static int set_export_logs_desc = 2131690812;

        public static int set_fps_unlimited = 2131690813;

        public static int set_framerate_limit = 2131690814;

        public static int set_framerate_limit_desc = 2131690815;

        public static int set_game_config_failed = 2131690816;

        public static int set_game_note = 2131690817;

        public static int set_game_title = 2131690818;

        public static int set_interface = 2131690819;

        public static int set_language = 2131690820;

        public static int set_language_desc = 2131690821;

        public static int set_left_deadzone = 2131690822;

        public static int set_left_deadzone_desc = 2131690823;

        public static int set_letterbox = 2131690824;

        public static int set_letterbox_desc = 2131690825;

        public static int set_logs_exported = 2131690826;

        public static int set_logs_exporting = 2131690827;

        public static int set_logs_none = 2131690828;

        public static int set_logs_note = 2131690829;

        public static int set_menus_a = 2131690830;

        public static int set_menus_b = 2131690831;

        public static int set_menus_note = 2131690832;

        public static int set_message_box = 2131690833;

        public static int set_message_box_desc = 2131690834;

        public static int set_option_off = 2131690835;

        public static int set_player_note = 2131690836;

        public static int set_refresh_cap = 2131690837;

        public static int set_refresh_cap_desc = 2131690838;

        public static int set_retry_save = 2131690839;

        public static int set_right_deadzone = 2131690840;

        public static int set_right_deadzone_desc = 2131690841;

        public static int set_scale_x = 2131690842;

        public static int set_scale_x_desc = 2131690843;

        public static int set_scale_y = 2131690844;

        public static int set_scale_y_desc = 2131690845;

        public static int set_scaling = 2131690846;

        public static int set_scaling_desc = 2131690847;

        public static int set_search = 2131690848;

        public static int set_soft_keyboard = 2131690849;

        public static int set_soft_keyboard_desc = 2131690850;

        public static int set_swap = 2131690851;

        public static int set_to_developer = 2131690852;

        public static int set_to_player = 2131690853;

        public static int set_touch_overlay = 2131690854;

        public static int set_touch_overlay_desc = 2131690855;

        public static int set_widescreen = 2131690856;

        public static int set_widescreen_desc = 2131690857;

        public static int st_d_apu_apu_aaudio_adaptive_buffer = 2131690858;

        public static int st_d_apu_apu_aaudio_buffer_bursts = 2131690859;

        public static int st_d_apu_apu_performance_hint = 2131690860;

        public static int st_d_apu_volume = 2131690861;

        public static int st_d_apu_xma_decoder = 2131690862;

        public static int st_d_console_use_50hz_mode = 2131690863;

        public static int st_d_console_video_standard = 2131690864;

        public static int st_d_content_license_mask = 2131690865;

        public static int st_d_cpu_a64_call_aware_volatile_gprs = 2131690866;

        public static int st_d_cpu_a64_fast_vmx_estimates = 2131690867;

        public static int st_d_cpu_adpf_cpu_performance_hint = 2131690868;

        public static int st_d_cpu_collapse_memory_delay_spins = 2131690869;

        public static int st_d_cpu_enable_early_precompilation = 2131690870;

        public static int st_d_cpu_jit_warmup_jprof = 2131690871;

        public static int st_d_display_postprocess_ffx_cas_additional_sharpness = 2131690872;

        public static int st_d_display_postprocess_ffx_fsr_max_upsampling_passes = 2131690873;

        public static int st_d_display_postprocess_ffx_fsr_sharpness_reduction = 2131690874;

        public static int st_d_display_present_safe_area_x = 2131690875;

        public static int st_d_display_present_safe_area_y = 2131690876;

        public static int st_d_display_show_debug_overlay = 2131690877;

        public static int st_d_general_guest_crash_is_fatal = 2131690878;

        public static int st_d_general_launch_module = 2131690879;

        public static int st_d_gpu_async_shader_compilation = 2131690880;

        public static int st_d_gpu_async_shader_skip_draws = 2131690881;

        public static int st_d_gpu_async_shader_vs_interpreter = 2131690882;

        public static int st_d_gpu_clear_memory_page_state = 2131690883;

        public static int st_d_gpu_depth_bias_shader_offset = 2131690884;

        public static int st_d_gpu_depth_float24_convert_in_pixel_shader = 2131690885;

        public static int st_d_gpu_draw_resolution_scale_threshold = 2131690886;

        public static int st_d_gpu_gpu_texture_lod_bias = 2131690887;

        public static int st_d_gpu_memexport_enable = 2131690888;

        public static int st_d_gpu_occlusion_query = 2131690889;

        public static int st_d_gpu_pipeline_storage_precreate = 2131690890;

        public static int st_d_gpu_precise_interpolation = 2131690891;

        public static int st_d_gpu_readback_resolve = 2131690892;

        public static int st_d_gpu_readback_resolve_sync = 2131690893;

        public static int st_d_gpu_spirv_forward_jump_segments = 2131690894;

        public static int st_d_gpu_spirv_nonfinite_safe_fmul = 2131690895;

        public static int st_d_gpu_spirv_texture_iscale_specialization = 2131690896;

        public static int st_d_gpu_store_shaders = 2131690897;

        public static int st_d_gpu_vulkan_auto_vrs_thermal = 2131690898;

        public static int st_d_gpu_vulkan_defer_resolve_clears = 2131690899;

        public static int st_d_gpu_vulkan_fable2_float24_depth = 2131690900;

        public static int st_d_gpu_vulkan_mid_frame_submission_draws = 2131690901;

        public static int st_d_gpu_vulkan_shader_register_ssa = 2131690902;

        public static int st_d_hid_guide_button = 2131690903;

        public static int st_d_hid_jit_frame_start = 2131690904;

        public static int st_d_hid_vibration = 2131690905;

        public static int st_d_kernel_allow_incompatible_title_update = 2131690906;

        public static int st_d_kernel_apply_title_update = 2131690907;

        public static int st_d_kernel_cl = 2131690908;

        public static int st_d_kernel_console_type = 2131690909;

        public static int st_d_kernel_file_read_no_apc_inline = 2131690910;

        public static int st_d_kernel_guest_scheduler = 2131690911;

        public static int st_d_kernel_kernel_display_gamma_power = 2131690912;

        public static int st_d_kernel_kernel_display_gamma_type = 2131690913;

        public static int st_d_kernel_network_enabled = 2131690914;

        public static int st_d_kernel_precise_guest_delays = 2131690915;

        public static int st_d_kernel_stack_size_multiplier_hack = 2131690916;

        public static int st_d_logging_log_level = 2131690917;

        public static int st_d_logging_log_mask = 2131690918;

        public static int st_d_logging_log_sessions_keep = 2131690919;

        public static int st_d_memory_shm_coalesce_writewatch_pages = 2131690920;

        public static int st_d_network_systemlink = 2131690921;

        public static int st_d_network_systemlink_peers = 2131690922;

        public static int st_d_storage_iso_stream_pread = 2131690923;

        public static int st_d_storage_mount_memory_unit = 2131690924;

        public static int st_d_ui_achievement_notification_position_by_game = 2131690925;

        public static int st_d_video_internal_display_resolution_x = 2131690926;

        public static int st_d_video_internal_display_resolution_y = 2131690927;

        public static int st_d_vulkan_adrenotools_force_max_clocks = 2131690928;

        public static int st_d_vulkan_adrenotools_turbo_reassert_seconds = 2131690929;

        public static int st_d_vulkan_turnip_debug = 2131690930;

        public static int st_d_vulkan_vulkan_adreno_bcenabler = 2131690931;

        public static int st_d_vulkan_vulkan_allow_reverse_z = 2131690932;

        public static int st_d_vulkan_vulkan_android_present_divisor = 2131690933;

        public static int st_d_vulkan_vulkan_avoid_geometry_shaders = 2131690934;

        public static int st_d_vulkan_vulkan_depth_unorm24 = 2131690935;

        public static int st_d_vulkan_vulkan_dynamic_rendering = 2131690936;

        public static int st_d_vulkan_vulkan_graphics_pipeline_library = 2131690937;

        public static int st_d_vulkan_vulkan_memexport_batch = 2131690938;

        public static int st_d_vulkan_vulkan_msaa_4x_as_2x2 = 2131690939;

        public static int st_d_vulkan_vulkan_pipeline_creation_threads = 2131690940;

        public static int st_d_vulkan_vulkan_shader_object = 2131690941;

        public static int st_d_vulkan_vulkan_tight_render_area = 2131690942;

        public static int st_d_vulkan_vulkan_xclipse_bc_transcode = 2131690943;

        public static int st_t_apu_apu_aaudio_adaptive_buffer = 2131690944;

        public static int st_t_apu_apu_aaudio_buffer_bursts = 2131690945;

        public static int st_t_apu_apu_performance_hint = 2131690946;

        public static int st_t_apu_volume = 2131690947;

        public static int st_t_apu_xma_decoder = 2131690948;

        public static int st_t_console_use_50hz_mode = 2131690949;

        public static int st_t_console_video_standard = 2131690950;

        public static int st_t_content_license_mask = 2131690951;

        public static int st_t_cpu_a64_call_aware_volatile_gprs = 2131690952;

        public static int st_t_cpu_a64_fast_vmx_estimates = 2131690953;

        public static int st_t_cpu_adpf_cpu_performance_hint = 2131690954;

        public static int st_t_cpu_collapse_memory_delay_spins = 2131690955;

        public static int st_t_cpu_enable_early_precompilation = 2131690956;

        public static int st_t_cpu_jit_warmup_jprof = 2131690957;

        public static int st_t_display_postprocess_ffx_cas_additional_sharpness = 2131690958;

        public static int st_t_display_postprocess_ffx_fsr_max_upsampling_passes = 2131690959;

        public static int st_t_display_postprocess_ffx_fsr_sharpness_reduction = 2131690960;

        public static int st_t_display_present_safe_area_x = 2131690961;

        public static int st_t_display_present_safe_area_y = 2131690962;

        public static int st_t_display_show_debug_overlay = 2131690963;

        public static int st_t_general_guest_crash_is_fatal = 2131690964;

        public static int st_t_general_launch_module = 2131690965;

        public static int st_t_gpu_async_shader_compilation = 2131690966;

        public static int st_t_gpu_async_shader_skip_draws = 2131690967;

        public static int st_t_gpu_async_shader_vs_interpreter = 2131690968;

        public static int st_t_gpu_clear_memory_page_state = 2131690969;

        public static int st_t_gpu_depth_bias_shader_offset = 2131690970;

        public static int st_t_gpu_depth_float24_convert_in_pixel_shader = 2131690971;

        public static int st_t_gpu_draw_resolution_scale_threshold = 2131690972;

        public static int st_t_gpu_gpu_texture_lod_bias = 2131690973;

        public static int st_t_gpu_memexport_enable = 2131690974;

        public static int st_t_gpu_occlusion_query = 2131690975;

        public static int st_t_gpu_pipeline_storage_precreate = 2131690976;

        public static int st_t_gpu_precise_interpolation = 2131690977;

        public static int st_t_gpu_readback_resolve = 2131690978;

        public static int st_t_gpu_readback_resolve_sync = 2131690979;

        public static int st_t_gpu_spirv_forward_jump_segments = 2131690980;

        public static int st_t_gpu_spirv_nonfinite_safe_fmul = 2131690981;

        public static int st_t_gpu_spirv_texture_iscale_specialization = 2131690982;

        public static int st_t_gpu_store_shaders = 2131690983;

        public static int st_t_gpu_vulkan_auto_vrs_thermal = 2131690984;

        public static int st_t_gpu_vulkan_defer_resolve_clears = 2131690985;

        public static int st_t_gpu_vulkan_fable2_float24_depth = 2131690986;

        public static int st_t_gpu_vulkan_mid_frame_submission_draws = 2131690987;

        public static int st_t_gpu_vulkan_shader_register_ssa = 2131690988;

        public static int st_t_hid_guide_button = 2131690989;

        public static int st_t_hid_jit_frame_start = 2131690990;

        public static int st_t_hid_vibration = 2131690991;

        public static int st_t_kernel_allow_incompatible_title_update = 2131690992;

        public static int st_t_kernel_apply_title_update = 2131690993;

        public static int st_t_kernel_cl = 2131690994;

        public static int st_t_kernel_console_type = 2131690995;

        public static int st_t_kernel_file_read_no_apc_inline = 2131690996;

        public static int st_t_kernel_guest_scheduler = 2131690997;

        public static int st_t_kernel_kernel_display_gamma_power = 2131690998;

        public static int st_t_kernel_kernel_display_gamma_type = 2131690999;

        public static int st_t_kernel_network_enabled = 2131691000;

        public static int st_t_kernel_precise_guest_delays = 2131691001;

        public static int st_t_kernel_stack_size_multiplier_hack = 2131691002;

        public static int st_t_logging_log_level = 2131691003;

        public static int st_t_logging_log_mask = 2131691004;

        public static int st_t_logging_log_sessions_keep = 2131691005;

        public static int st_t_memory_shm_coalesce_writewatch_pages = 2131691006;

        public static int st_t_network_systemlink = 2131691007;

        public static int st_t_network_systemlink_peers = 2131691008;

        public static int st_t_storage_iso_stream_pread = 2131691009;

        public static int st_t_storage_mount_memory_unit = 2131691010;

        public static int st_t_ui_achievement_notification_position_by_game = 2131691011;

        public static int st_t_video_internal_display_resolution_x = 2131691012;

        public static int st_t_video_internal_display_resolution_y = 2131691013;

        public static int st_t_vulkan_adrenotools_force_max_clocks = 2131691014;

        public static int st_t_vulkan_adrenotools_turbo_reassert_seconds = 2131691015;

        public static int st_t_vulkan_turnip_debug = 2131691016;

        public static int st_t_vulkan_vulkan_adreno_bcenabler = 2131691017;

        public static int st_t_vulkan_vulkan_allow_reverse_z = 2131691018;

        public static int st_t_vulkan_vulkan_android_present_divisor = 2131691019;

        public static int st_t_vulkan_vulkan_avoid_geometry_shaders = 2131691020;

        public static int st_t_vulkan_vulkan_depth_unorm24 = 2131691021;

        public static int st_t_vulkan_vulkan_dynamic_rendering = 2131691022;

        public static int st_t_vulkan_vulkan_graphics_pipeline_library = 2131691023;

        public static int st_t_vulkan_vulkan_memexport_batch = 2131691024;

        public static int st_t_vulkan_vulkan_msaa_4x_as_2x2 = 2131691025;

        public static int st_t_vulkan_vulkan_pipeline_creation_threads = 2131691026;

        public static int st_t_vulkan_vulkan_shader_object = 2131691027;

        public static int st_t_vulkan_vulkan_tight_render_area = 2131691028;

        public static int st_t_vulkan_vulkan_xclipse_bc_transcode = 2131691029;

        public static int sv_backed_up = 2131691034;

        public static int sv_backing_up = 2131691035;

        public static int sv_export = 2131691036;

        public static int sv_failed = 2131691037;

        public static int sv_folder_permission = 2131691038;

        public static int sv_import = 2131691039;

        public static int sv_include_profile = 2131691040;

        public static int sv_intro = 2131691041;

        public static int sv_none = 2131691042;

        public static int sv_profile_available = 2131691043;

        public static int sv_provider_backups = 2131691044;

        public static int sv_provider_list_failed = 2131691045;

        public static int sv_provider_none = 2131691046;

        public static int sv_provider_restore = 2131691047;

        public static int sv_published = 2131691048;

        public static int sv_publishing = 2131691049;

        public static int sv_read_failed = 2131691050;

        public static int sv_replace_profiles = 2131691051;

        public static int sv_restore_title = 2131691052;

        public static int sv_restored = 2131691053;

        public static int sv_restoring = 2131691054;

        public static int sv_sync_auto = 2131691055;

        public static int sv_sync_folder = 2131691056;

        public static int sv_sync_note = 2131691057;

        public static int sv_sync_now = 2131691058;

        public static int sv_sync_title = 2131691059;

        public static int sv_title = 2131691060;

        public static int sv_validating = 2131691061;

        public static int sv_write_failed = 2131691062;

        public static int timeline_note = 2131691066;

        public static int tu_intro = 2131691069;

        public static int tu_kept = 2131691070;

        public static int tu_none = 2131691071;

        public static int tv_none = 2131691072;

        public static int tv_on = 2131691073;

        public static int tv_phone = 2131691074;

        public static int tv_unavailable = 2131691075;

        public static int ud_console_data = 2131691076;

        public static int ud_games = 2131691077;

        public static int ud_no_file_manager = 2131691078;

        public static int ud_profile_data = 2131691079;

        public static int ud_read_only_now = 2131691080;

        public static int ui_larger = 2131691081;

        public static int ui_size = 2131691082;

        public static int ui_size_limited = 2131691083;

        public static int ui_size_note = 2131691084;

        public static int ui_smaller = 2131691085;

        public static int ui_text_size = 2131691086;

        public static int ui_text_size_limited = 2131691087;

        public static int ui_text_size_note = 2131691088;

        public static int upd_allow_install = 2131691089;

        public static int upd_available = 2131691090;

        public static int upd_cooldown = 2131691091;

        public static int upd_cooldown_title = 2131691092;

        public static int upd_download_failed = 2131691093;

        public static int upd_download_install = 2131691094;

        public static int upd_err_cancelled = 2131691095;

        public static int upd_err_empty = 2131691096;

        public static int upd_err_http = 2131691097;

        public static int upd_err_mismatch = 2131691098;

        public static int upd_err_no_apk = 2131691099;

        public static int upd_err_no_sha256 = 2131691100;

        public static int upd_err_not_kept = 2131691101;

        public static int upd_err_size = 2131691102;

        public static int upd_err_stopped_early = 2131691103;

        public static int upd_err_too_large = 2131691104;

        public static int upd_later = 2131691105;

        public static int upd_latest = 2131691106;

        public static int upd_no_changelog = 2131691107;

        public static int upd_none = 2131691108;

        public static int upd_not_installed = 2131691109;

        public static int upd_not_installed_why = 2131691110;

        public static int upd_not_verifiable = 2131691111;

        public static int upd_off = 2131691112;

        public static int upd_off_note = 2131691113;

        public static int upd_preview = 2131691114;

        public static int upd_preview_note = 2131691115;

        public static int upd_preview_tag = 2131691116;

        public static int upd_refuse_not_apk = 2131691117;

        public static int upd_refuse_not_newer = 2131691118;

        public static int upd_refuse_other_app = 2131691119;

        public static int upd_refuse_other_key = 2131691120;

        public static int upd_refuse_unread_key = 2131691121;

        public static int upd_release_page = 2131691122;

        public static int upd_skip = 2131691123;

        public static int upd_stable = 2131691124;

        public static int upd_stable_note = 2131691125;

        public static int upd_title = 2131691126;

        public static int upd_verifiable = 2131691127;

        public static int xd_ab_copied = 2131691128;

        public static int xd_ab_copy_all = 2131691129;

        public static int xd_ab_credits_head = 2131691130;

        public static int xd_ab_credits_line = 2131691131;

        public static int xd_ab_full_report = 2131691132;

        public static int xd_ab_k_abi = 2131691133;

        public static int xd_ab_k_android = 2131691134;

        public static int xd_ab_k_core = 2131691135;

        public static int xd_ab_k_core_note = 2131691136;

        public static int xd_ab_k_cpu = 2131691137;

        public static int xd_ab_k_cpu_features = 2131691138;

        public static int xd_ab_k_device = 2131691139;

        public static int xd_ab_k_gpu = 2131691140;

        public static int xd_ab_k_memory = 2131691141;

        public static int xd_ab_k_soc = 2131691142;

        public static int xd_ab_k_vulkan = 2131691143;

        public static int xd_ab_report_copied = 2131691144;

        public static int xd_ab_report_cpu = 2131691145;

        public static int xd_ab_report_ext = 2131691146;

        public static int xd_ab_report_note = 2131691147;

        public static int xd_ab_shortcuts_head = 2131691148;

        public static int xd_ab_v_android = 2131691149;

        public static int xd_app_input_auto = 2131691150;

        public static int xd_app_input_auto_sub = 2131691151;

        public static int xd_app_input_controller = 2131691152;

        public static int xd_app_input_controller_sub = 2131691153;

        public static int xd_app_input_mode = 2131691154;

        public static int xd_app_input_touch = 2131691155;

        public static int xd_app_input_touch_sub = 2131691156;

        public static int xd_app_level = 2131691157;

        public static int xd_app_level_advanced_sub = 2131691158;

        public static int xd_app_level_all_sub = 2131691159;

        public static int xd_app_level_essential_sub = 2131691160;

        public static int xd_app_menus = 2131691161;

        public static int xd_app_menus_a = 2131691162;

        public static int xd_app_menus_b = 2131691163;

        public static int xd_app_text_size = 2131691164;

        public static int xd_app_ui_size = 2131691165;

        public static int xd_area_collections = 2131691166;

        public static int xd_area_content = 2131691167;

        public static int xd_area_controls = 2131691168;

        public static int xd_area_drivers = 2131691169;

        public static int xd_area_games = 2131691170;

        public static int xd_area_profiles = 2131691171;

        public static int xd_area_settings = 2131691172;

        public static int xd_back = 2131691173;

        public static int xd_back_to = 2131691174;

        public static int xd_bm_got_it = 2131691175;

        public static int xd_bm_how = 2131691176;

        public static int xd_bm_how_1 = 2131691177;

        public static int xd_bm_how_2 = 2131691178;

        public static int xd_bm_how_3 = 2131691179;

        public static int xd_bm_how_4 = 2131691180;

        public static int xd_bm_how_5 = 2131691181;

        public static int xd_bm_k_changed = 2131691182;

        public static int xd_bm_k_order = 2131691183;

        public static int xd_bm_k_pairs = 2131691184;

        public static int xd_bm_legend = 2131691185;

        public static int xd_bm_none_lead = 2131691186;

        public static int xd_bm_out = 2131691187;

        public static int xd_bm_pick = 2131691188;

        public static int xd_bm_result = 2131691189;

        public static int xd_bm_run_details = 2131691190;

        public static int xd_bm_run_title = 2131691191;

        public static int xd_bm_runs_of = 2131691192;

        public static int xd_bm_side_cd = 2131691193;

        public static int xd_bm_sub = 2131691194;

        public static int xd_bm_v_pairs = 2131691195;

        public static int xd_boot_limit = 2131691196;

        public static int xd_boot_opening = 2131691197;

        public static int xd_boot_seconds = 2131691198;

        public static int xd_boot_signs_in = 2131691199;

        public static int xd_boot_step_emulator = 2131691200;

        public static int xd_boot_step_first_frame = 2131691201;

        public static int xd_boot_step_game = 2131691202;

        public static int xd_boot_step_graphics = 2131691203;

        public static int xd_boot_title = 2131691204;

        public static int xd_boot_with_options = 2131691205;

        public static int xd_br_folder_note = 2131691206;

        public static int xd_br_here = 2131691207;

        public static int xd_br_new_folder = 2131691208;

        public static int xd_br_new_folder_bad_name = 2131691209;

        public static int xd_br_new_folder_create = 2131691210;

        public static int xd_br_new_folder_failed = 2131691211;

        public static int xd_br_new_folder_name = 2131691212;

        public static int xd_br_new_folder_title = 2131691213;

        public static int xd_br_none_here = 2131691214;

        public static int xd_br_pick_note = 2131691215;

        public static int xd_br_title_file = 2131691216;

        public static int xd_cancel = 2131691217;

        public static int xd_close = 2131691218;

        public static int xd_cm_all_note = 2131691219;

        public static int xd_cm_downloads = 2131691220;

        public static int xd_cm_downloads_none = 2131691221;

        public static int xd_cm_downloads_none_game = 2131691222;

        public static int xd_cm_folder_add = 2131691223;

        public static int xd_cm_folder_pick_hint = 2131691224;

        public static int xd_cm_folder_pick_title = 2131691225;

        public static int xd_cm_folder_unreadable = 2131691226;

        public static int xd_cm_folders_note = 2131691227;

        public static int xd_cm_folders_title = 2131691228;

        public static int xd_cm_found_game = 2131691229;

        public static int xd_cm_found_none = 2131691230;

        public static int xd_cm_found_none_game = 2131691231;

        public static int xd_cm_found_title = 2131691232;

        public static int xd_cm_free = 2131691233;

        public static int xd_cm_game_line = 2131691234;

        public static int xd_cm_in_downloads = 2131691235;

        public static int xd_cm_in_folder = 2131691236;

        public static int xd_cm_install = 2131691237;

        public static int xd_cm_install_again = 2131691238;

        public static int xd_cm_install_card = 2131691239;

        public static int xd_cm_install_game_note = 2131691240;

        public static int xd_cm_install_heading = 2131691241;

        public static int xd_cm_installed_badge = 2131691242;

        public static int xd_cm_installed_heading = 2131691243;

        public static int xd_cm_loading = 2131691244;

        public static int xd_cm_look_again = 2131691245;

        public static int xd_cm_looking = 2131691246;

        public static int xd_cm_looking_folders = 2131691247;

        public static int xd_cm_no_tu = 2131691248;

        public static int xd_cm_none_all = 2131691249;

        public static int xd_cm_pick_file = 2131691250;

        public static int xd_cm_sec_install = 2131691251;

        public static int xd_cm_sec_installed = 2131691252;

        public static int xd_cm_step1 = 2131691253;

        public static int xd_cm_step2 = 2131691254;

        public static int xd_cm_step2_game = 2131691255;

        public static int xd_cm_step3 = 2131691256;

        public static int xd_cm_step3_game = 2131691257;

        public static int xd_cm_sub_all = 2131691258;

        public static int xd_cm_sub_game = 2131691259;

        public static int xd_cm_title_n = 2131691260;

        public static int xd_cm_trash_all_games = 2131691261;

        public static int xd_cm_trash_empty = 2131691262;

        public static int xd_cm_type_game = 2131691263;

        public static int xd_cm_type_other = 2131691264;

        public static int xd_cm_type_profile = 2131691265;

        public static int xd_cm_type_save = 2131691266;

        public static int xd_cm_updates_heading = 2131691267;

        public static int xd_cm_with_tu = 2131691268;

        public static int xd_compat_boots_short = 2131691269;

        public static int xd_compat_build = 2131691270;

        public static int xd_compat_ingame_short = 2131691271;

        public static int xd_compat_intro_short = 2131691272;

        public static int xd_compat_none = 2131691273;

        public static int xd_compat_not_rated = 2131691274;

        public static int xd_compat_nothing_short = 2131691275;

        public static int xd_compat_rate = 2131691276;

        public static int xd_compat_rate_again = 2131691277;

        public static int xd_copied = 2131691278;

        public static int xd_copy = 2131691279;

        public static int xd_ct_dz_core = 2131691280;

        public static int xd_ct_game_gets = 2131691281;

        public static int xd_ct_hold_b = 2131691282;

        public static int xd_ct_left = 2131691283;

        public static int xd_ct_outer_dz = 2131691284;

        public static int xd_ct_outer_dz_hint = 2131691285;

        public static int xd_ct_right = 2131691286;

        public static int xd_ctl_card_motion = 2131691287;

        public static int xd_ctl_card_screen = 2131691288;

        public static int xd_ctl_group_controls = 2131691289;

        public static int xd_ctl_group_tools = 2131691290;

        public static int xd_ctl_hidden = 2131691291;

        public static int xd_ctl_kv_own = 2131691292;

        public static int xd_ctl_kv_rumble = 2131691293;

        public static int xd_ctl_no_pads = 2131691294;

        public static int xd_ctl_on_screen = 2131691295;

        public static int xd_ctl_opacity_value = 2131691296;

        public static int xd_ctl_phone_sub = 2131691297;

        public static int xd_ctl_phones_title = 2131691298;

        public static int xd_ctl_sec_motion = 2131691299;

        public static int xd_ctl_sec_overview = 2131691300;

        public static int xd_ctl_sec_pads = 2131691301;

        public static int xd_ctl_sec_phones = 2131691302;

        public static int xd_ctl_sec_touch = 2131691303;

        public static int xd_ctl_slot_free = 2131691304;

        public static int xd_ctl_slot_no_motor = 2131691305;

        public static int xd_ctl_slot_other = 2131691306;

        public static int xd_ctl_slot_rumble = 2131691307;

        public static int xd_ctl_slot_rumble_device = 2131691308;

        public static int xd_ctl_slot_touch = 2131691309;

        public static int xd_ctl_slot_touch_sub = 2131691310;

        public static int xd_ctl_test_sub = 2131691311;

        public static int xd_ctl_tile_editor = 2131691312;

        public static int xd_ctl_title = 2131691313;

        public static int xd_ctl_tool_editor = 2131691314;

        public static int xd_ctl_tool_keymap = 2131691315;

        public static int xd_ctl_tool_phone = 2131691316;

        public static int xd_ctl_tool_test = 2131691317;

        public static int xd_ctl_touch_lead = 2131691318;

        public static int xd_ctl_touch_off = 2131691319;

        public static int xd_ctl_touch_on = 2131691320;

        public static int xd_ctl_touch_p1_hide = 2131691321;

        public static int xd_ctl_touch_p1_keep = 2131691322;

        public static int xd_ctl_touch_settings = 2131691323;

        public static int xd_ctl_touch_title = 2131691324;

        public static int xd_ctl_who = 2131691325;

        public static int xd_ctl_who_order = 2131691326;

        public static int xd_data_cache = 2131691327;

        public static int xd_data_clear = 2131691328;

        public static int xd_data_compress = 2131691329;

        public static int xd_data_compress_sub = 2131691330;

        public static int xd_data_cover = 2131691331;

        public static int xd_data_cover_custom = 2131691332;

        public static int xd_data_cover_own = 2131691333;

        public static int xd_data_cover_reset = 2131691334;

        public static int xd_data_create = 2131691335;

        public static int xd_data_edit = 2131691336;

        public static int xd_data_no_runs = 2131691337;

        public static int xd_data_open = 2131691338;

        public static int xd_data_saves_open = 2131691339;

        public static int xd_data_saves_sub = 2131691340;

        public static int xd_data_shortcut_sub = 2131691341;

        public static int xd_dg_all = 2131691342;

        public static int xd_dg_crash = 2131691343;

        public static int xd_dg_current = 2131691344;

        public static int xd_dg_ended = 2131691345;

        public static int xd_dg_export_note = 2131691346;

        public static int xd_dg_failed = 2131691347;

        public static int xd_dg_goes = 2131691348;

        public static int xd_dg_goes_1 = 2131691349;

        public static int xd_dg_goes_2 = 2131691350;

        public static int xd_dg_goes_3 = 2131691351;

        public static int xd_dg_goes_4 = 2131691352;

        public static int xd_dg_interrupted = 2131691353;

        public static int xd_dg_k_battery = 2131691354;

        public static int xd_dg_k_driver = 2131691355;

        public static int xd_dg_k_first = 2131691356;

        public static int xd_dg_k_fps = 2131691357;

        public static int xd_dg_k_pipes = 2131691358;

        public static int xd_dg_k_played = 2131691359;

        public static int xd_dg_k_size = 2131691360;

        public static int xd_dg_k_started = 2131691361;

        public static int xd_dg_no_game = 2131691362;

        public static int xd_dg_none = 2131691363;

        public static int xd_dg_none_filter = 2131691364;

        public static int xd_dg_out = 2131691365;

        public static int xd_dg_out_1 = 2131691366;

        public static int xd_dg_out_2 = 2131691367;

        public static int xd_dg_out_3 = 2131691368;

        public static int xd_dg_out_4 = 2131691369;

        public static int xd_dg_out_note = 2131691370;

        public static int xd_dg_problems = 2131691371;

        public static int xd_dg_running = 2131691372;

        public static int xd_dg_share = 2131691373;

        public static int xd_dg_share_this = 2131691374;

        public static int xd_dg_summary = 2131691375;

        public static int xd_dg_v_battery = 2131691376;

        public static int xd_dg_v_fps = 2131691377;

        public static int xd_dg_v_seconds = 2131691378;

        public static int xd_done = 2131691379;

        public static int xd_drv_available = 2131691380;

        public static int xd_drv_available_note = 2131691381;

        public static int xd_drv_back_to = 2131691382;

        public static int xd_drv_badge_checked = 2131691383;

        public static int xd_drv_badge_games = 2131691384;

        public static int xd_drv_badge_missing = 2131691385;

        public static int xd_drv_badge_sha = 2131691386;

        public static int xd_drv_badge_system = 2131691387;

        public static int xd_drv_chosen_all = 2131691388;

        public static int xd_drv_chosen_at = 2131691389;

        public static int xd_drv_eff_custom_then = 2131691390;

        public static int xd_drv_eff_not_loaded = 2131691391;

        public static int xd_drv_eff_not_yet = 2131691392;

        public static int xd_drv_eff_other = 2131691393;

        public static int xd_drv_eff_ran = 2131691394;

        public static int xd_drv_games = 2131691395;

        public static int xd_drv_games_none = 2131691396;

        public static int xd_drv_group_advanced = 2131691397;

        public static int xd_drv_group_driver = 2131691398;

        public static int xd_drv_in_use = 2131691399;

        public static int xd_drv_installed = 2131691400;

        public static int xd_drv_installed_note = 2131691401;

        public static int xd_drv_look = 2131691402;

        public static int xd_drv_manage = 2131691403;

        public static int xd_drv_next_launch = 2131691404;

        public static int xd_drv_none_installed = 2131691405;

        public static int xd_drv_now = 2131691406;

        public static int xd_drv_older_import = 2131691407;

        public static int xd_drv_pick_sub_game = 2131691408;

        public static int xd_drv_pick_sub_global = 2131691409;

        public static int xd_drv_refresh = 2131691410;

        public static int xd_drv_remove_failed = 2131691411;

        public static int xd_drv_remove_text = 2131691412;

        public static int xd_drv_remove_title = 2131691413;

        public static int xd_drv_removed = 2131691414;

        public static int xd_drv_source_usual = 2131691415;

        public static int xd_drv_source_yours = 2131691416;

        public static int xd_drv_sources = 2131691417;

        public static int xd_drv_subtitle = 2131691418;

        public static int xd_drv_suggestion = 2131691419;

        public static int xd_drv_suggestion_note = 2131691420;

        public static int xd_drv_system_always = 2131691421;

        public static int xd_drv_system_sub = 2131691422;

        public static int xd_drv_title = 2131691423;

        public static int xd_drv_turnip = 2131691424;

        public static int xd_drv_turnip_kept = 2131691425;

        public static int xd_drv_turnip_none = 2131691426;

        public static int xd_drv_turnip_note = 2131691427;

        public static int xd_drv_turnip_result = 2131691428;

        public static int xd_drv_unsupported = 2131691429;

        public static int xd_drv_use_global = 2131691430;

        public static int xd_drv_use_system = 2131691431;

        public static int xd_ds_before = 2131691432;

        public static int xd_ds_cancel_note = 2131691433;

        public static int xd_exit_again = 2131691434;

        public static int xd_fail_busy_title = 2131691435;

        public static int xd_fail_note = 2131691436;

        public static int xd_fail_note_driver = 2131691437;

        public static int xd_fail_recovery_title = 2131691438;

        public static int xd_fail_system_driver = 2131691439;

        public static int xd_fd_change = 2131691440;

        public static int xd_fd_changed = 2131691441;

        public static int xd_fd_counting = 2131691442;

        public static int xd_fd_games_more = 2131691443;

        public static int xd_fd_install_here = 2131691444;

        public static int xd_fd_install_moved = 2131691445;

        public static int xd_fd_no_games = 2131691446;

        public static int xd_fd_removed = 2131691447;

        public static int xd_fd_scanning = 2131691448;

        public static int xd_fd_settings_note = 2131691449;

        public static int xd_fd_std = 2131691450;

        public static int xd_fd_std_done = 2131691451;

        public static int xd_fd_std_failed = 2131691452;

        public static int xd_fd_std_games = 2131691453;

        public static int xd_fd_std_note = 2131691454;

        public static int xd_fd_summary = 2131691455;

        public static int xd_fd_unavailable_detail = 2131691456;

        public static int xd_fmt_xex = 2131691457;

        public static int xd_fr_add_folder = 2131691458;

        public static int xd_fr_another = 2131691459;

        public static int xd_fr_continue = 2131691460;

        public static int xd_fr_done = 2131691461;

        public static int xd_fr_driver_note = 2131691462;

        public static int xd_fr_games_note = 2131691463;

        public static int xd_fr_locale_later = 2131691464;

        public static int xd_fr_profile_active = 2131691465;

        public static int xd_fr_profile_made = 2131691466;

        public static int xd_fr_scanning = 2131691467;

        public static int xd_fr_start = 2131691468;

        public static int xd_fr_step_locale = 2131691469;

        public static int xd_fr_step_use = 2131691470;

        public static int xd_fr_tagline = 2131691471;

        public static int xd_game_discs = 2131691472;

        public static int xd_game_dlc = 2131691473;

        public static int xd_game_file = 2131691474;

        public static int xd_game_format = 2131691475;

        public static int xd_game_group_game = 2131691476;

        public static int xd_game_group_more = 2131691477;

        public static int xd_game_group_settings = 2131691478;

        public static int xd_game_hero_last = 2131691479;

        public static int xd_game_loading = 2131691480;

        public static int xd_game_media = 2131691481;

        public static int xd_game_no_title = 2131691482;

        public static int xd_game_none = 2131691483;

        public static int xd_game_ov_perf_link = 2131691484;

        public static int xd_game_ov_trailing = 2131691485;

        public static int xd_game_patches = 2131691486;

        public static int xd_game_patches_all = 2131691487;

        public static int xd_game_patches_any = 2131691488;

        public static int xd_game_patches_manage = 2131691489;

        public static int xd_game_patches_none = 2131691490;

        public static int xd_game_patches_note = 2131691491;

        public static int xd_game_patches_on = 2131691492;

        public static int xd_game_patches_others = 2131691493;

        public static int xd_game_patches_others_note = 2131691494;

        public static int xd_game_patches_title = 2131691495;

        public static int xd_game_patches_yours = 2131691496;

        public static int xd_game_quick_lead = 2131691497;

        public static int xd_game_rate = 2131691498;

        public static int xd_game_sec_all = 2131691499;

        public static int xd_game_sec_compat = 2131691500;

        public static int xd_game_sec_content = 2131691501;

        public static int xd_game_sec_data = 2131691502;

        public static int xd_game_sec_launch = 2131691503;

        public static int xd_game_sec_overview = 2131691504;

        public static int xd_game_sec_perf = 2131691505;

        public static int xd_game_sec_quick = 2131691506;

        public static int xd_game_tu = 2131691507;

        public static int xd_game_tu_dlc = 2131691508;

        public static int xd_game_version_of = 2131691509;

        public static int xd_gp_asks_disc = 2131691510;

        public static int xd_gp_asks_text = 2131691511;

        public static int xd_gp_choose = 2131691512;

        public static int xd_gp_paused = 2131691513;

        public static int xd_gp_waiting = 2131691514;

        public static int xd_group_audio = 2131691515;

        public static int xd_group_compat = 2131691516;

        public static int xd_group_debug = 2131691517;

        public static int xd_group_driver = 2131691518;

        public static int xd_group_image = 2131691519;

        public static int xd_group_input = 2131691520;

        public static int xd_group_performance = 2131691521;

        public static int xd_group_system = 2131691522;

        public static int xd_guide_about = 2131691523;

        public static int xd_guide_active = 2131691524;

        public static int xd_guide_compare = 2131691525;

        public static int xd_guide_diagnostics = 2131691526;

        public static int xd_guide_library = 2131691527;

        public static int xd_guide_no_profile = 2131691528;

        public static int xd_guide_settings = 2131691529;

        public static int xd_guide_use_touch = 2131691530;

        public static int xd_hint_back = 2131691531;

        public static int xd_hint_jump = 2131691532;

        public static int xd_hint_menu = 2131691533;

        public static int xd_hint_page = 2131691534;

        public static int xd_hint_sections = 2131691535;

        public static int xd_hint_select = 2131691536;

        public static int xd_hint_tabs = 2131691537;

        public static int xd_hud_battery = 2131691538;

        public static int xd_hud_battery_time = 2131691539;

        public static int xd_hud_charge = 2131691540;

        public static int xd_hud_charging = 2131691541;

        public static int xd_hud_controller_battery = 2131691542;

        public static int xd_hud_full_in = 2131691543;

        public static int xd_hud_gpu_memory = 2131691544;

        public static int xd_hud_now = 2131691545;

        public static int xd_hud_pacing = 2131691546;

        public static int xd_hud_per_second = 2131691547;

        public static int xd_hud_power = 2131691548;

        public static int xd_hud_settings = 2131691549;

        public static int xd_hud_vulkan = 2131691550;

        public static int xd_hud_work = 2131691551;

        public static int xd_kb_cancel = 2131691552;

        public static int xd_kb_cursor = 2131691553;

        public static int xd_kb_delete = 2131691554;

        public static int xd_kb_done = 2131691555;

        public static int xd_kb_shift = 2131691556;

        public static int xd_kb_space = 2131691557;

        public static int xd_kb_symbols = 2131691558;

        public static int xd_kb_type = 2131691559;

        public static int xd_km_also = 2131691560;

        public static int xd_km_cleared = 2131691561;

        public static int xd_km_hint = 2131691562;

        public static int xd_km_hint_pick = 2131691563;

        public static int xd_km_leave_unbound = 2131691564;

        public static int xd_km_legend_changed = 2131691565;

        public static int xd_km_legend_shared = 2131691566;

        public static int xd_km_legend_unbound = 2131691567;

        public static int xd_km_restored = 2131691568;

        public static int xd_km_sub = 2131691569;

        public static int xd_km_swap_note = 2131691570;

        public static int xd_km_swapped_off = 2131691571;

        public static int xd_km_swapped_on = 2131691572;

        public static int xd_launch_cl = 2131691573;

        public static int xd_launch_cl_none = 2131691574;

        public static int xd_launch_cl_sub = 2131691575;

        public static int xd_launch_driver = 2131691576;

        public static int xd_launch_driver_configured = 2131691577;

        public static int xd_launch_driver_sub = 2131691578;

        public static int xd_launch_ignore = 2131691579;

        public static int xd_launch_ignore_none = 2131691580;

        public static int xd_launch_module = 2131691581;

        public static int xd_launch_module_sub = 2131691582;

        public static int xd_launch_no_patches = 2131691583;

        public static int xd_launch_no_patches_none = 2131691584;

        public static int xd_launch_note = 2131691585;

        public static int xd_launch_play_with = 2131691586;

        public static int xd_launch_profile = 2131691587;

        public static int xd_launch_profile_sub = 2131691588;

        public static int xd_launch_sub = 2131691589;

        public static int xd_launch_xex_pick = 2131691590;

        public static int xd_launch_xex_pick_sub = 2131691591;

        public static int xd_lib_all = 2131691592;

        public static int xd_lib_all_settings = 2131691593;

        public static int xd_lib_density_l = 2131691594;

        public static int xd_lib_density_m = 2131691595;

        public static int xd_lib_density_s = 2131691596;

        public static int xd_lib_disc_badge = 2131691597;

        public static int xd_lib_empty_tab = 2131691598;

        public static int xd_lib_favorite = 2131691599;

        public static int xd_lib_fps_line = 2131691600;

        public static int xd_lib_last_session = 2131691601;

        public static int xd_lib_never = 2131691602;

        public static int xd_lib_never_played = 2131691603;

        public static int xd_lib_no_frames = 2131691604;

        public static int xd_lib_patches_short = 2131691605;

        public static int xd_lib_pick = 2131691606;

        public static int xd_lib_play_time = 2131691607;

        public static int xd_lib_quick_game = 2131691608;

        public static int xd_lib_recent = 2131691609;

        public static int xd_lib_rescan = 2131691610;

        public static int xd_lib_search_title = 2131691611;

        public static int xd_lib_sheet = 2131691612;

        public static int xd_lib_signs_in = 2131691613;

        public static int xd_lib_unfavorite = 2131691614;

        public static int xd_lp_both = 2131691615;

        public static int xd_lp_delete = 2131691616;

        public static int xd_lp_import = 2131691617;

        public static int xd_lp_save_current = 2131691618;

        public static int xd_lp_saved_at = 2131691619;

        public static int xd_menu_battery = 2131691620;

        public static int xd_menu_logs_note = 2131691621;

        public static int xd_menu_paused = 2131691622;

        public static int xd_menu_running = 2131691623;

        public static int xd_mo_aim_always = 2131691624;

        public static int xd_mo_aim_lb = 2131691625;

        public static int xd_mo_aim_lt = 2131691626;

        public static int xd_mo_calibrate = 2131691627;

        public static int xd_mo_device_rumble_fallback = 2131691628;

        public static int xd_mo_device_rumble_fallback_desc = 2131691629;

        public static int xd_mo_gyro_aim = 2131691630;

        public static int xd_mo_gyro_aim_desc = 2131691631;

        public static int xd_mo_gyro_camera = 2131691632;

        public static int xd_mo_gyro_camera_desc = 2131691633;

        public static int xd_mo_gyro_group = 2131691634;

        public static int xd_mo_gyro_sens = 2131691635;

        public static int xd_mo_gyro_sens_desc = 2131691636;

        public static int xd_mo_high = 2131691637;

        public static int xd_mo_input_group = 2131691638;

        public static int xd_mo_low = 2131691639;

        public static int xd_mo_no_gyro = 2131691640;

        public static int xd_mo_normal = 2131691641;

        public static int xd_mo_note = 2131691642;

        public static int xd_mo_rumble = 2131691643;

        public static int xd_mo_rumble_desc = 2131691644;

        public static int xd_mo_rumble_group = 2131691645;

        public static int xd_mo_unbuffered = 2131691646;

        public static int xd_mo_unbuffered_desc = 2131691647;

        public static int xd_ms_add_folder = 2131691648;

        public static int xd_ms_added = 2131691649;

        public static int xd_ms_find = 2131691650;

        public static int xd_ms_find_note = 2131691651;

        public static int xd_ms_find_title = 2131691652;

        public static int xd_ms_remove = 2131691653;

        public static int xd_ms_removed = 2131691654;

        public static int xd_nv_copied = 2131691655;

        public static int xd_nv_copy = 2131691656;

        public static int xd_nv_note = 2131691657;

        public static int xd_nv_text = 2131691658;

        public static int xd_nv_title = 2131691659;

        public static int xd_of = 2131691660;

        public static int xd_off = 2131691661;

        public static int xd_on = 2131691662;

        public static int xd_open = 2131691663;

        public static int xd_opt_console_devkit = 2131691664;

        public static int xd_opt_console_retail = 2131691665;

        public static int xd_opt_console_testkit = 2131691666;

        public static int xd_opt_custom = 2131691667;

        public static int xd_opt_div_auto = 2131691668;

        public static int xd_opt_div_half = 2131691669;

        public static int xd_opt_div_native = 2131691670;

        public static int xd_opt_div_third = 2131691671;

        public static int xd_opt_fxaa_extreme = 2131691672;

        public static int xd_opt_gamma_power = 2131691673;

        public static int xd_opt_lod_1 = 2131691674;

        public static int xd_opt_lod_2 = 2131691675;

        public static int xd_opt_lod_off = 2131691676;

        public static int xd_opt_log_debug = 2131691677;

        public static int xd_opt_log_error = 2131691678;

        public static int xd_opt_log_info = 2131691679;

        public static int xd_opt_log_warning = 2131691680;

        public static int xd_opt_mask_all = 2131691681;

        public static int xd_opt_mask_audio = 2131691682;

        public static int xd_opt_mask_cpu = 2131691683;

        public static int xd_opt_mask_gpu = 2131691684;

        public static int xd_opt_mask_kernel = 2131691685;

        public static int xd_opt_mask_no_gpu = 2131691686;

        public static int xd_opt_mask_no_kernel = 2131691687;

        public static int xd_opt_occ_fake = 2131691688;

        public static int xd_opt_occ_fast = 2131691689;

        public static int xd_opt_occ_fast_alt = 2131691690;

        public static int xd_opt_occ_strict = 2131691691;

        public static int xd_opt_rb_all = 2131691692;

        public static int xd_opt_rb_fast = 2131691693;

        public static int xd_opt_rb_uma = 2131691694;

        public static int xd_opt_up_to_px = 2131691695;

        public static int xd_pad_core = 2131691696;

        public static int xd_pad_core_note = 2131691697;

        public static int xd_pad_core_scope = 2131691698;

        public static int xd_pad_gyro = 2131691699;

        public static int xd_pad_gyro_no = 2131691700;

        public static int xd_pad_gyro_yes = 2131691701;

        public static int xd_pad_id = 2131691702;

        public static int xd_pad_keyboard_sub = 2131691703;

        public static int xd_pad_keymap = 2131691704;

        public static int xd_pad_no_slot = 2131691705;

        public static int xd_pad_others = 2131691706;

        public static int xd_pad_rumble = 2131691707;

        public static int xd_pad_rumble_default = 2131691708;

        public static int xd_pad_rumble_set = 2131691709;

        public static int xd_pad_test = 2131691710;

        public static int xd_pc_intro = 2131691711;

        public static int xd_pc_sub = 2131691712;

        public static int xd_pc_vibration = 2131691713;

        public static int xd_perf_audio = 2131691714;

        public static int xd_perf_audio_bad = 2131691715;

        public static int xd_perf_audio_ok = 2131691716;

        public static int xd_perf_audio_silent = 2131691717;

        public static int xd_perf_battery = 2131691718;

        public static int xd_perf_battery_value = 2131691719;

        public static int xd_perf_crash = 2131691720;

        public static int xd_perf_driver = 2131691721;

        public static int xd_perf_fg = 2131691722;

        public static int xd_perf_first = 2131691723;

        public static int xd_perf_fps_caption = 2131691724;

        public static int xd_perf_ft_caption = 2131691725;

        public static int xd_perf_logs = 2131691726;

        public static int xd_perf_low = 2131691727;

        public static int xd_perf_low_label = 2131691728;

        public static int xd_perf_median = 2131691729;

        public static int xd_perf_median_label = 2131691730;

        public static int xd_perf_no_numbers = 2131691731;

        public static int xd_perf_none_yet = 2131691732;

        public static int xd_perf_p99 = 2131691733;

        public static int xd_perf_pacing = 2131691734;

        public static int xd_perf_pipelines = 2131691735;

        public static int xd_perf_pipelines_value = 2131691736;

        public static int xd_perf_profile = 2131691737;

        public static int xd_perf_session_change = 2131691738;

        public static int xd_perf_session_latest_with_numbers = 2131691739;

        public static int xd_perf_session_no_numbers = 2131691740;

        public static int xd_perf_session_numbers = 2131691741;

        public static int xd_perf_sessions_sub = 2131691742;

        public static int xd_perf_sessions_title = 2131691743;

        public static int xd_perf_settings_none = 2131691744;

        public static int xd_perf_settings_title = 2131691745;

        public static int xd_perf_settings_unknown = 2131691746;

        public static int xd_perf_share = 2131691747;

        public static int xd_perf_timeline_all = 2131691748;

        public static int xd_perf_unlimited = 2131691749;

        public static int xd_pf_active_is = 2131691750;

        public static int xd_pf_avatar_new = 2131691751;

        public static int xd_pf_busy = 2131691752;

        public static int xd_pf_c_note = 2131691753;

        public static int xd_pf_change = 2131691754;

        public static int xd_pf_change_active = 2131691755;

        public static int xd_pf_choose = 2131691756;

        public static int xd_pf_edit_sub = 2131691757;

        public static int xd_pf_form_note = 2131691758;

        public static int xd_pf_lang_region = 2131691759;

        public static int xd_pf_make_active = 2131691760;

        public static int xd_pf_make_active_sub = 2131691761;

        public static int xd_pf_new_sub = 2131691762;

        public static int xd_pf_no_active = 2131691763;

        public static int xd_pf_no_saves = 2131691764;

        public static int xd_pf_note = 2131691765;

        public static int xd_pf_players_lead = 2131691766;

        public static int xd_pf_saves = 2131691767;

        public static int xd_pf_saves_of = 2131691768;

        public static int xd_pf_sec_list = 2131691769;

        public static int xd_pf_sec_players = 2131691770;

        public static int xd_pf_sec_trash = 2131691771;

        public static int xd_pf_slot_p1_note = 2131691772;

        public static int xd_pf_slot_p1_title = 2131691773;

        public static int xd_pf_to_trash_cd = 2131691774;

        public static int xd_pf_trash_empty = 2131691775;

        public static int xd_pf_trash_heading = 2131691776;

        public static int xd_pf_trash_note = 2131691777;

        public static int xd_ph_here = 2131691778;

        public static int xd_ph_here_text = 2131691779;

        public static int xd_ph_net_other = 2131691780;

        public static int xd_ph_net_wifi = 2131691781;

        public static int xd_ph_network = 2131691782;

        public static int xd_ph_note = 2131691783;

        public static int xd_ph_this = 2131691784;

        public static int xd_ph_this_text = 2131691785;

        public static int xd_playas_sub = 2131691786;

        public static int xd_preset_already = 2131691787;

        public static int xd_preset_applied = 2131691788;

        public static int xd_preset_apply = 2131691789;

        public static int xd_preset_bal = 2131691790;

        public static int xd_preset_bal_desc = 2131691791;

        public static int xd_preset_community = 2131691792;

        public static int xd_preset_community_off = 2131691793;

        public static int xd_preset_perf = 2131691794;

        public static int xd_preset_perf_desc = 2131691795;

        public static int xd_preset_qual = 2131691796;

        public static int xd_preset_qual_desc = 2131691797;

        public static int xd_preset_recommended = 2131691798;

        public static int xd_preset_recommended_none = 2131691799;

        public static int xd_presets_sub = 2131691800;

        public static int xd_rate_sub = 2131691801;

        public static int xd_run_closed_early = 2131691802;

        public static int xd_run_ended = 2131691803;

        public static int xd_run_failed = 2131691804;

        public static int xd_run_interrupted = 2131691805;

        public static int xd_run_open = 2131691806;

        public static int xd_set_about_open = 2131691807;

        public static int xd_set_action = 2131691808;

        public static int xd_set_badge_new = 2131691809;

        public static int xd_set_badge_new_option = 2131691810;

        public static int xd_set_c_game_from_global = 2131691811;

        public static int xd_set_c_live = 2131691812;

        public static int xd_set_c_live_global = 2131691813;

        public static int xd_set_choose_driver = 2131691814;

        public static int xd_set_clear_filters = 2131691815;

        public static int xd_set_community = 2131691816;

        public static int xd_set_community_how = 2131691817;

        public static int xd_set_community_off = 2131691818;

        public static int xd_set_community_on = 2131691819;

        public static int xd_set_community_privacy = 2131691820;

        public static int xd_set_community_title = 2131691821;

        public static int xd_set_compare_sub = 2131691822;

        public static int xd_set_data = 2131691823;

        public static int xd_set_default_value = 2131691824;

        public static int xd_set_depends = 2131691825;

        public static int xd_set_diag_sub = 2131691826;

        public static int xd_set_diagnostics = 2131691827;

        public static int xd_set_driver = 2131691828;

        public static int xd_set_driver_all = 2131691829;

        public static int xd_set_driver_last = 2131691830;

        public static int xd_set_export = 2131691831;

        public static int xd_set_filter_all = 2131691832;

        public static int xd_set_filter_changed = 2131691833;

        public static int xd_set_filter_changed_game = 2131691834;

        public static int xd_set_filter_live = 2131691835;

        public static int xd_set_filter_new = 2131691836;

        public static int xd_set_filter_pinned = 2131691837;

        public static int xd_set_group_app = 2131691838;

        public static int xd_set_group_emulation = 2131691839;

        public static int xd_set_group_general = 2131691840;

        public static int xd_set_interface = 2131691841;

        public static int xd_set_interface_lead = 2131691842;

        public static int xd_set_language = 2131691843;

        public static int xd_set_language_console = 2131691844;

        public static int xd_set_less_text = 2131691845;

        public static int xd_set_level_advanced = 2131691846;

        public static int xd_set_level_all = 2131691847;

        public static int xd_set_level_essential = 2131691848;

        public static int xd_set_live = 2131691849;

        public static int xd_set_live_note = 2131691850;

        public static int xd_set_log_level = 2131691851;

        public static int xd_set_log_level_sub = 2131691852;

        public static int xd_set_mixed = 2131691853;

        public static int xd_set_more_text = 2131691854;

        public static int xd_set_next_launch = 2131691855;

        public static int xd_set_none = 2131691856;

        public static int xd_set_none_in = 2131691857;

        public static int xd_set_note_game = 2131691858;

        public static int xd_set_note_game_global = 2131691859;

        public static int xd_set_note_global = 2131691860;

        public static int xd_set_off = 2131691861;

        public static int xd_set_on = 2131691862;

        public static int xd_set_open_tab = 2131691863;

        public static int xd_set_other_tabs = 2131691864;

        public static int xd_set_overriding_open = 2131691865;

        public static int xd_set_overriding_sub = 2131691866;

        public static int xd_set_overriding_uses = 2131691867;

        public static int xd_set_pad_test = 2131691868;

        public static int xd_set_pad_test_sub = 2131691869;

        public static int xd_set_pin = 2131691870;

        public static int xd_set_pinned = 2131691871;

        public static int xd_set_presets = 2131691872;

        public static int xd_set_reset_all = 2131691873;

        public static int xd_set_reset_all_done = 2131691874;

        public static int xd_set_reset_default = 2131691875;

        public static int xd_set_reset_global = 2131691876;

        public static int xd_set_resolution = 2131691877;

        public static int xd_set_resolution_desc = 2131691878;

        public static int xd_set_scope_game = 2131691879;

        public static int xd_set_scope_global = 2131691880;

        public static int xd_set_search = 2131691881;

        public static int xd_set_search_everywhere = 2131691882;

        public static int xd_set_search_in = 2131691883;

        public static int xd_set_show_hidden = 2131691884;

        public static int xd_set_src_app = 2131691885;

        public static int xd_set_src_changed = 2131691886;

        public static int xd_set_src_default = 2131691887;

        public static int xd_set_src_game = 2131691888;

        public static int xd_set_src_global = 2131691889;

        public static int xd_set_src_global_changed = 2131691890;

        public static int xd_set_subtitle = 2131691891;

        public static int xd_set_summary = 2131691892;

        public static int xd_set_summary_all_default = 2131691893;

        public static int xd_set_summary_changed = 2131691894;

        public static int xd_set_summary_default = 2131691895;

        public static int xd_set_summary_games = 2131691896;

        public static int xd_set_summary_no_games = 2131691897;

        public static int xd_set_summary_value = 2131691898;

        public static int xd_set_title = 2131691899;

        public static int xd_set_toml = 2131691900;

        public static int xd_set_toml_global = 2131691901;

        public static int xd_set_unpinned = 2131691902;

        public static int xd_set_updates = 2131691903;

        public static int xd_set_userdata = 2131691904;

        public static int xd_set_userdata_content = 2131691905;

        public static int xd_set_userdata_games = 2131691906;

        public static int xd_set_userdata_open = 2131691907;

        public static int xd_set_userdata_saves = 2131691908;

        public static int xd_set_userdata_saves_sub = 2131691909;

        public static int xd_set_value_none = 2131691910;

        public static int xd_set_version = 2131691911;

        public static int xd_set_version_checked = 2131691912;

        public static int xd_set_version_installed = 2131691913;

        public static int xd_set_warn_barycentrics = 2131691914;

        public static int xd_set_warn_max_clocks = 2131691915;

        public static int xd_set_warn_turnip = 2131691916;

        public static int xd_sv_auto = 2131691917;

        public static int xd_sv_auto_desc = 2131691918;

        public static int xd_sv_backups = 2131691919;

        public static int xd_sv_change_folder = 2131691920;

        public static int xd_sv_choose = 2131691921;

        public static int xd_sv_export_n = 2131691922;

        public static int xd_sv_folder = 2131691923;

        public static int xd_sv_folder_chosen = 2131691924;

        public static int xd_sv_here_title = 2131691925;

        public static int xd_sv_hide = 2131691926;

        public static int xd_sv_in_trash = 2131691927;

        public static int xd_sv_kb = 2131691928;

        public static int xd_sv_last_save = 2131691929;

        public static int xd_sv_last_sync = 2131691930;

        public static int xd_sv_list_backups = 2131691931;

        public static int xd_sv_never = 2131691932;

        public static int xd_sv_no_folder = 2131691933;

        public static int xd_sv_restore_ellipsis = 2131691934;

        public static int xd_sv_restore_from = 2131691935;

        public static int xd_sv_sec_here = 2131691936;

        public static int xd_sv_sec_sync = 2131691937;

        public static int xd_sv_show = 2131691938;

        public static int xd_sv_trashed_profile = 2131691939;

        public static int xd_sv_unknown_profile = 2131691940;

        public static int xd_te_collapse = 2131691941;

        public static int xd_te_ctl_back = 2131691942;

        public static int xd_te_ctl_dpad = 2131691943;

        public static int xd_te_ctl_l3 = 2131691944;

        public static int xd_te_ctl_ls = 2131691945;

        public static int xd_te_ctl_r3 = 2131691946;

        public static int xd_te_ctl_rs = 2131691947;

        public static int xd_te_ctl_start = 2131691948;

        public static int xd_te_globals_sub = 2131691949;

        public static int xd_te_group_note = 2131691950;

        public static int xd_te_hint_pick = 2131691951;

        public static int xd_te_hint_settings = 2131691952;

        public static int xd_te_hint_tools = 2131691953;

        public static int xd_te_larger = 2131691954;

        public static int xd_te_less_dz = 2131691955;

        public static int xd_te_more_dz = 2131691956;

        public static int xd_te_only_game = 2131691957;

        public static int xd_te_reset_done = 2131691958;

        public static int xd_te_smaller = 2131691959;

        public static int xd_te_tip_pad = 2131691960;

        public static int xd_te_tip_touch = 2131691961;

        public static int xd_te_tools = 2131691962;

        public static int xd_te_visible = 2131691963;

        public static int xd_tg_autohide = 2131691964;

        public static int xd_tg_autohide_desc = 2131691965;

        public static int xd_tg_camera = 2131691966;

        public static int xd_tg_camera_area = 2131691967;

        public static int xd_tg_camera_area_desc = 2131691968;

        public static int xd_tg_camera_desc = 2131691969;

        public static int xd_tg_camera_speed = 2131691970;

        public static int xd_tg_camera_speed_desc = 2131691971;

        public static int xd_tg_general = 2131691972;

        public static int xd_tg_haptics_desc = 2131691973;

        public static int xd_tg_layout_off = 2131691974;

        public static int xd_tg_layouts = 2131691975;

        public static int xd_tg_layouts_note = 2131691976;

        public static int xd_tg_opacity = 2131691977;

        public static int xd_tg_opacity_desc = 2131691978;

        public static int xd_tg_overlay_desc = 2131691979;

        public static int xd_tg_save_failed = 2131691980;

        public static int xd_tg_seconds = 2131691981;

        public static int xd_tg_slide = 2131691982;

        public static int xd_tg_slide_buttons_desc = 2131691983;

        public static int xd_tg_slide_sticks_desc = 2131691984;

        public static int xd_tg_style = 2131691985;

        public static int xd_tg_style_desc = 2131691986;

        public static int xd_toml_game_header = 2131691987;

        public static int xd_toml_game_sub = 2131691988;

        public static int xd_toml_game_title = 2131691989;

        public static int xd_toml_global_header = 2131691990;

        public static int xd_toml_global_sub = 2131691991;

        public static int xd_toml_global_title = 2131691992;

        public static int xd_toml_none = 2131691993;

        public static int xd_tu_flushall = 2131691994;

        public static int xd_tu_forcebin = 2131691995;

        public static int xd_tu_gmem = 2131691996;

        public static int xd_tu_noconcurrentresolves = 2131691997;

        public static int xd_tu_noconcurrentunresolves = 2131691998;

        public static int xd_tu_nolrz = 2131691999;

        public static int xd_tu_nolrzfc = 2131692000;

        public static int xd_tu_nomultipos = 2131692001;

        public static int xd_tu_noubwc = 2131692002;

        public static int xd_tu_syncdraw = 2131692003;

        public static int xd_tu_sysmem = 2131692004;

        public static int xd_undo = 2131692005;

        public static int xd_up_allow = 2131692006;

        public static int xd_up_cancel = 2131692007;

        public static int xd_up_check_failed = 2131692008;

        public static int xd_up_check_now = 2131692009;

        public static int xd_up_checking = 2131692010;

        public static int xd_up_cooldown = 2131692011;

        public static int xd_up_hero_line = 2131692012;

        public static int xd_up_hero_no_feed = 2131692013;

        public static int xd_up_no_feed = 2131692014;

        public static int xd_up_not_offered = 2131692015;

        public static int xd_up_of = 2131692016;

        public static int xd_up_off = 2131692017;

        public static int xd_up_step_download = 2131692018;

        public static int xd_up_step_install = 2131692019;

        public static int xd_up_step_verify = 2131692020;

        public static int xd_up_try_again = 2131692021;

        public static int xd_up_verified = 2131692022;
    }

    public static final class style {

        private style() {}

        public static int Theme_fenlefenCompose = 2131755279;

        public static int Theme_fenlefenEmu = 2131755280;
    }

    public static final class xml {

        private xml() {}

        public static int game_mode_config = 2131886080;

        public static int locales_config = 2131886081;

        public static int share_paths = 2131886082;
    }
}
