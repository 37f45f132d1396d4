/*
 * How the app arranges the options: the group (tab) each belongs to, the per-game index category,
 * the interface level that shows it, and whether it changes live in a running game. The data sits
 * beside each option in SettingsSchema; this file names the kinds and looks them up.
 */
package fenlefen.compose.settings

/** Tabs of the settings panel, in page order. */
enum class SettingGroup { SYSTEM, PERFORMANCE, IMAGE, DRIVER, AUDIO, INPUT, COMPAT, DEBUG }

/** Sections of the per-game settings index. ESSENTIALS gathers the options of the first level. */
enum class SettingsCategory { ESSENTIALS, GENERAL, DISPLAY, VIDEO, CONTROLLER, CONTENT, STORAGE, MEMORY, LOGGING }

/** How many options the interface shows: each level shows its own and those of the levels before it. */
enum class SettingLevel { ESSENTIAL, ADVANCED, ALL }

data class SettingMeta(
    val group: SettingGroup,
    val level: SettingLevel,
    /** The in-game menu changes it while a game runs; elsewhere it applies from the next launch. */
    val live: Boolean = false,
    /** New in this version of the app (NEW badge). */
    val isNew: Boolean = false,
    /** Values of its list that are new in this version. */
    val newOptions: Set<String> = emptySet(),
) {
    /** Whether an interface at [shown] lists the option. */
    fun visibleAt(shown: SettingLevel): Boolean = level <= shown
}

object SettingCatalog {
    val groups: List<SettingGroup> = SettingGroup.entries

    fun meta(s: Setting): SettingMeta = SettingsSchema.metaByKey.getValue(s.key)

    /** The per-game index category of [s] (never ESSENTIALS, which [settingsOf] fills by level). */
    fun category(s: Setting): SettingsCategory = when (s.section) {
        "Display", "UI", "Video" -> SettingsCategory.DISPLAY
        "GPU", "Vulkan" -> SettingsCategory.VIDEO
        "HID" -> SettingsCategory.CONTROLLER
        "Content" -> SettingsCategory.CONTENT
        "Storage" -> SettingsCategory.STORAGE
        "Memory" -> SettingsCategory.MEMORY
        "Logging" -> SettingsCategory.LOGGING
        else -> SettingsCategory.GENERAL
    }

    /** The options listed under [category] on the per-game index. */
    fun settingsOf(category: SettingsCategory): List<Setting> =
        if (category == SettingsCategory.ESSENTIALS) {
            SettingsSchema.allSettings.filter { meta(it).level == SettingLevel.ESSENTIAL }
        } else {
            SettingsSchema.allSettings.filter { category(it) == category }
        }

    /** The options of one tab. */
    fun settingsOf(group: SettingGroup): List<Setting> =
        SettingsSchema.allSettings.filter { meta(it).group == group }
}
