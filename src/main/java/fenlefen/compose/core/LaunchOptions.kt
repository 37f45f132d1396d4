/*
 * One-shot options of a launch, from the launch form: the profile that plays as P1, the GPU
 * driver, the module to start, whether patches and the game's own settings apply, extra game
 * arguments and per-key overrides. toArgs turns them into the core's --key=value arguments.
 */
package fenlefen.compose.core

data class LaunchOptions(
    val profileXuid: String? = null,
    val driver: String? = null,
    val module: String? = null,
    val noPatches: Boolean = false,
    val ignoreGameSettings: Boolean = false,
    val commandLine: String = "",
    val overrides: Map<String, String> = emptyMap(),
) {
    /**
     * The core arguments. With a profile, [profileSlots] (4 XUIDs, index 0 = P1) give the other
     * players: the chosen profile takes P1 and leaves the slot it held elsewhere.
     */
    fun toArgs(profileSlots: List<String?>): List<String> = buildList {
        overrides.forEach { (key, value) -> add("--$key=$value") }
        profileXuid?.takeIf { it.isNotBlank() }?.let { xuid ->
            val slots = MutableList<String?>(PLAYERS) { profileSlots.getOrNull(it)?.takeIf(String::isNotBlank) }
            for (i in slots.indices) if (slots[i].equals(xuid, ignoreCase = true)) slots[i] = null
            slots[0] = xuid
            slots.forEachIndexed { i, slot -> slot?.let { add("--profile_slot_$i=${it.uppercase()}") } }
        }
        driver?.takeIf { it.isNotBlank() }?.let { add("--vulkan_lib_path=$it") }
        module?.trim()?.takeIf { it.isNotEmpty() }?.let { add("--launch_module=$it") }
        if (noPatches) add("--apply_patches=false")
        if (ignoreGameSettings) add("--ignore_game_config=true")
        commandLine.trim().takeIf { it.isNotEmpty() }?.let { add("--cl=$it") }
    }

    private companion object {
        const val PLAYERS = 4
    }
}
