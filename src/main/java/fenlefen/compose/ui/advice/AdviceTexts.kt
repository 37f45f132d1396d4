/*
 * The title and the reason of each advice rule, as the advice sheet shows them.
 */
package fenlefen.compose.ui.advice

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.sessions.SessionAdvice.Rule

@Composable
fun adviceTitle(advice: SessionAdvice.Advice): String = stringResource(
    when (advice.rule) {
        Rule.AUDIO -> R.string.adv_t_audio
        Rule.HEAT, Rule.HEAT_LIMIT -> R.string.adv_t_heat
        Rule.PIPELINES -> R.string.adv_t_pipelines
        Rule.RESET_GAME -> R.string.adv_t_reset_game
        Rule.SCALE -> R.string.adv_t_scale
        Rule.STEADY -> R.string.adv_t_steady
        Rule.SYSTEM_DRIVER -> R.string.adv_t_system_driver
    },
)

@Composable
fun adviceReason(advice: SessionAdvice.Advice): String = stringResource(
    when (advice.rule) {
        Rule.AUDIO -> R.string.adv_r_audio
        Rule.HEAT -> R.string.adv_r_heat
        Rule.HEAT_LIMIT -> R.string.adv_r_heat_limit
        Rule.PIPELINES -> R.string.adv_r_pipelines
        Rule.RESET_GAME -> R.string.adv_r_reset_game
        Rule.SCALE -> R.string.adv_r_scale
        Rule.STEADY -> R.string.adv_r_steady
        Rule.SYSTEM_DRIVER -> R.string.adv_r_system_driver
    },
)
