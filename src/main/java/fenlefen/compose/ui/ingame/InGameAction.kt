/*
 * The rows of the in-game menu: each belongs to a page, shows one kind of control and has a title
 * (and maybe a note) string.
 */
package fenlefen.compose.ui.ingame

import fenlefen.compose.R

/**
 * The page picks the in-game menu tab the row belongs to, and the kind picks how MenuRow draws it
 * and what a tap sends. Title and note are string resource ids. Declaration order is not menu
 * order: rows appear in the order groupsOf lists them, so a new constant shows up only once it is
 * added to a group there.
 */
enum class InGameAction(val page: InGamePage, val kind: RowKind, val title: Int, val note: Int? = null) {
    /**
     * The only SLIDER row: InGameMenu draws it with −/+ steps and a Slider, and reads the fps
     * argument instead of valueText.
     */
    FPS(InGamePage.GRAPHICS, RowKind.SLIDER, R.string.menu_t_fps),
    CLEAR_LSFG(InGamePage.GRAPHICS, RowKind.BUTTON, R.string.menu_clear_lsfg),
    STRETCH(InGamePage.GRAPHICS, RowKind.TOGGLE, R.string.menu_t_stretch, R.string.menu_t_stretch_note),
    EXTERNAL_DISPLAY(InGamePage.SYSTEM, RowKind.BUTTON, R.string.menu_external_display),
    /**
     * CYCLE rows show the string from valueText at the right; a tap on the row goes to onPerform.
     */
    TV_MARGIN(InGamePage.SYSTEM, RowKind.CYCLE, R.string.menu_tv_margin_title),
    SECONDARY_DASHBOARD(InGamePage.SYSTEM, RowKind.TOGGLE, R.string.menu_t_secondary_dashboard, R.string.menu_t_secondary_dashboard_note),
    PAUSE(InGamePage.SYSTEM, RowKind.TOGGLE, R.string.menu_t_pause, R.string.menu_t_pause_note),
    HUD(InGamePage.HUD, RowKind.TOGGLE, R.string.menu_t_hud),
    HUD_SIZE(InGamePage.HUD, RowKind.CYCLE, R.string.menu_t_hud_size),
    HUD_OPACITY(InGamePage.HUD, RowKind.CYCLE, R.string.menu_t_hud_opacity),
    GYRO_CALIBRATE(InGamePage.CONTROLS, RowKind.BUTTON, R.string.menu_t_gyro_calibrate, R.string.menu_t_gyro_calibrate_note),
    EDIT_LAYOUT(InGamePage.CONTROLS, RowKind.BUTTON, R.string.menu_t_edit_layout, R.string.menu_t_edit_layout_note),
    PHONE_CONTROLLERS(InGamePage.CONTROLS, RowKind.BUTTON, R.string.menu_phone_controllers, R.string.menu_phones_note),
    SAVE_STATES(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_t_save_states, R.string.menu_save_states_note),
    SCREENSHOT(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_t_screenshot, R.string.menu_screenshot_note),
    MARK(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_t_mark, R.string.menu_t_mark_note),
    SHARE_LOGS(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_share_logs),
    UNDO(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_t_undo),
    GLOBAL(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_t_global, R.string.menu_t_global_note),
    EXIT_GAME(InGamePage.SESSION, RowKind.BUTTON, R.string.menu_exit_game),
    ;

    /**
     * MenuState.rows flattens these groups in order, and MenuState.selected indexes into that
     * list. Reordering or regrouping actions therefore changes which action a given selected index
     * points at.
     */
    companion object {
        /** The groups of [page], in menu order. */
        fun groupsOf(page: InGamePage): List<MenuGroup> = when (page) {
            // STRETCH comes before CLEAR_LSFG here although it is declared after it, so the page's
            // rows are FPS, STRETCH, CLEAR_LSFG.
            InGamePage.GRAPHICS -> listOf(
                MenuGroup(R.string.menu_group_frames, listOf(FPS)),
                MenuGroup(R.string.menu_group_picture, listOf(STRETCH)),
                MenuGroup(R.string.menu_group_frame_generation, listOf(CLEAR_LSFG)),
            )
            // PAUSE is the first row of this page, ahead of the TV rows it is declared before. Its
            // group reuses the menu_group_session title that the SESSION page also uses.
            InGamePage.SYSTEM -> listOf(
                MenuGroup(R.string.menu_group_session, listOf(PAUSE)),
                MenuGroup(R.string.menu_group_tv, listOf(EXTERNAL_DISPLAY, TV_MARGIN, SECONDARY_DASHBOARD)),
            )
            InGamePage.HUD -> listOf(MenuGroup(R.string.menu_group_hud_look, listOf(HUD, HUD_SIZE, HUD_OPACITY)))
            // Three one-row groups, each with its own header.
            InGamePage.CONTROLS -> listOf(MenuGroup(R.string.menu_group_gyro, listOf(GYRO_CALIBRATE)), MenuGroup(R.string.menu_group_touch, listOf(EDIT_LAYOUT)),
                MenuGroup(R.string.menu_group_controllers, listOf(PHONE_CONTROLLERS)),
            )
            // The SESSION rows run SAVE_STATES, SCREENSHOT, UNDO, GLOBAL, MARK, SHARE_LOGS,
            // EXIT_GAME, so MenuState's default selected index 0 is SAVE_STATES.
            InGamePage.SESSION -> listOf(
                MenuGroup(R.string.menu_group_save_states, listOf(SAVE_STATES, SCREENSHOT)),
                MenuGroup(R.string.menu_group_game_changes, listOf(UNDO, GLOBAL)),
                MenuGroup(R.string.menu_group_session, listOf(MARK, SHARE_LOGS, EXIT_GAME)),
            )
        }
    }
}
