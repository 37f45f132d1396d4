/*
 * Advice offered after a session: which rule gave it, the settings it would change, and the keys
 * under which the player can mute a rule for one game, a whole game, or a rule everywhere (the
 * rule's own id).
 */
package fenlefen.compose.sessions

import java.util.Locale
import fenlefen.compose.settings.ConfigStore

object SessionAdvice {
    /** How advice is offered: after every session, only after failed ones, or never. */
    enum class Mode { ALWAYS, ERRORS, NEVER }

    /** The rules; [id] is stable and serves as the rule's mute key. */
    enum class Rule(val id: String) {
        AUDIO("audio"),
        HEAT("heat"),
        HEAT_LIMIT("heat_limit"),
        PIPELINES("pipelines"),
        RESET_GAME("reset_game"),
        SCALE("scale"),
        STEADY("steady"),
        SYSTEM_DRIVER("system_driver"),
    }

    /**
     * One piece of advice: its [rule] and the settings ("Section|name" to value) applying it would
     * write into the own config of [titleId]; [UNSET] removes the title's own value.
     */
    data class Advice(
        val rule: Rule,
        val settings: Map<String, String> = emptyMap(),
        val titleId: String = "",
    )

    /** A value that removes the title's own option (the title falls back to the global one). */
    const val UNSET = "\u0000"

    /** Key of the title in the map [apply] returns. */
    private const val TITLE = "@title"

    /** Battery temperature at start, in °C, from which the device counts as hot. */
    const val HOT_C = 40

    /** Median frame rate below which the game ran too slow. */
    const val SLOW_FPS = 25

    /** Frame time, in ms, of the slowest 1% of frames from which the run stuttered. */
    const val STUTTER_MS = 100

    private const val LIMIT = "GPU|framerate_limit"
    private const val SCALE_X = "GPU|draw_resolution_scale_x"
    private const val SCALE_Y = "GPU|draw_resolution_scale_y"
    private const val DRIVER = "Vulkan|vulkan_lib_path"

    /**
     * The advice for a finished [run], from what it recorded. A failed run (crashed, or gone
     * without leaving) on a custom driver gets the system driver, else, when it booted with
     * changed settings, a reset of the game's own settings. A hot start gets a frame-rate cap when
     * the run had none, else thermal shading. Then the performance rules: too slow while upscaled
     * (scale back to 1x) or merely too slow (a larger audio buffer so sound holds up); long frame
     * spikes at a good rate (pipelines built ahead and off the render thread); a high but
     * uneven, uncapped rate (a steady 30).
     */
    fun adviceFor(run: SessionRun): List<Advice> {
        val titleId = run.titleId ?: return emptyList()
        val out = ArrayList<Advice>()
        fun add(rule: Rule, vararg settings: Pair<String, String>) {
            out += Advice(rule, mapOf(*settings), titleId)
        }
        val boot = run.settingsAtBoot.orEmpty()
        if (run.state == RunState.FAILED || run.state == RunState.INTERRUPTED) {
            when {
                !run.driver?.library.isNullOrEmpty() -> add(Rule.SYSTEM_DRIVER, DRIVER to "")
                boot.isNotEmpty() -> add(Rule.RESET_GAME)
            }
        }
        val perf = run.performance ?: return out
        val uncapped = perf.fpsLimits.isEmpty() || 0 in perf.fpsLimits
        if ((perf.batteryStartC ?: 0) >= HOT_C) {
            if (uncapped) add(Rule.HEAT_LIMIT, LIMIT to "30") else add(Rule.HEAT, "GPU|vulkan_auto_vrs_thermal" to "true")
        }
        val median = perf.fpsPercentile(0.5) ?: return out
        val low = perf.fpsPercentile(0.05) ?: median
        val scaled = listOf(SCALE_X, SCALE_Y).any { (boot[it]?.toIntOrNull() ?: 1) > 1 }
        when {
            median < SLOW_FPS && scaled -> add(Rule.SCALE, SCALE_X to "1", SCALE_Y to "1")
            median < SLOW_FPS && perf.frameGenerationSeconds == 0L ->
                add(Rule.AUDIO, "APU|apu_aaudio_adaptive_buffer" to "true", "APU|apu_aaudio_buffer_bursts" to "4")
            (perf.frameTimeUpperMs(0.99) ?: 0) >= STUTTER_MS ->
                add(Rule.PIPELINES, "GPU|async_shader_compilation" to "true", "GPU|pipeline_storage_precreate" to "true")
            median >= 40 && low * 3 < median * 2 && uncapped && out.none { it.rule == Rule.HEAT_LIMIT } ->
                add(Rule.STEADY, LIMIT to "30")
        }
        return out
    }

    /**
     * Writes [advice] into its title's own config in [store] (RESET_GAME removes every own
     * value) and returns what it replaced, for [undo].
     */
    fun apply(store: ConfigStore, advice: Advice): Map<String, String> {
        val h = store.openGameConfig(advice.titleId)
        val settings = if (advice.rule == Rule.RESET_GAME) h.values().mapValues { UNSET } else advice.settings
        val old = linkedMapOf(TITLE to advice.titleId)
        for ((key, raw) in settings) {
            val (section, name) = key.split('|', limit = 2)
            old[key] = h.getString(section, name) ?: UNSET
            if (raw == UNSET) h.remove(section, name) else h.setString(section, name, raw)
        }
        h.close()
        return old
    }

    /** Writes back the values [apply] returned. */
    fun undo(store: ConfigStore, old: Map<String, String>) {
        val h = store.openGameConfig(old[TITLE] ?: return)
        for ((key, raw) in old - TITLE) {
            val (section, name) = key.split('|', limit = 2)
            if (raw == UNSET) h.remove(section, name) else h.setString(section, name, raw)
        }
        h.close()
    }

    /** Mute key of [rule] for one title. */
    fun ruleKey(rule: Rule, titleId: String): String = "${rule.id}@${titleId.uppercase(Locale.ROOT)}"

    /** Mute key of all advice for one title. */
    fun gameKey(titleId: String): String = "*@${titleId.uppercase(Locale.ROOT)}"
}
