/*
 * Advice offered after a session: which rule gave it, the settings it would change, and the keys
 * under which the player can mute a rule for one game, a whole game, or a rule everywhere (the
 * rule's own id).
 */
package fenlefen.compose.sessions

import java.util.Locale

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

    /** One piece of advice: its [rule] and the settings (key to value) applying it would write. */
    data class Advice(
        val rule: Rule,
        val settings: Map<String, String> = emptyMap(),
    )

    /** Mute key of [rule] for one title. */
    fun ruleKey(rule: Rule, titleId: String): String = "${rule.id}@${titleId.uppercase(Locale.ROOT)}"

    /** Mute key of all advice for one title. */
    fun gameKey(titleId: String): String = "*@${titleId.uppercase(Locale.ROOT)}"
}
