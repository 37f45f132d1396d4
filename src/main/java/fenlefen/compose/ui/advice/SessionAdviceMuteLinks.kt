/*
 * Builds the sheet-wide row of three links that silence advice at different reach: quieting until
 * restart, muting the current title, and setting the advice mode to NEVER. Each handler makes its
 * preference change first and then calls onDismiss, so the sheet closes whichever link is used. As
 * with the per-advice row, each handler lives in a remembered slot and is rebuilt only when a
 * value it captures reports a change. context is held only to pass to SessionAdvicePrefs.setMode.
 */
package fenlefen.compose.ui.advice

import android.content.Context

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.res.StringResources_androidKt

import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.XdControlsKt

internal class SessionAdviceMuteLinks(
    private val onDismiss: () -> Unit,
    private val mute: (String) -> Unit,
    private val review: SessionReview,
    private val context: Context,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(flowRow: FlowRowScope, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C222@12483L34,222@12519L60,222@12476L104,223@12604L38,223@12644L60,223@12597L108,224@12729L34,224@12765L78,224@12722L122:SessionAdviceHost.kt#vtesjn",
        )
        // Composes unless the flags masked by 17 equal 16 during a skipping pass; otherwise the
        // whole link row is skipped below.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1999732801,
                    changed,
                    -1,
                    "fenlefen.compose.ui.advice.SessionAdviceSheet.<anonymous>.<anonymous>.<anonymous> (SessionAdviceHost.kt:222)",
                )
            }

            val quietLabel: String =
                StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_quiet, composer, 0)
            composer.startReplaceGroup(-1375532971)
            ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
            // Only onDismiss is compared because the quiet handler captures nothing else;
            // SessionAdvicePrefs is reached through its own name rather than a parameter.
            val quietInvalid: Boolean = composer.changed(onDismiss)
            var rememberedQuiet: Any? = composer.rememberedValue()
            if (quietInvalid || rememberedQuiet == Composer.Empty) {
                // setQuietUntilRestart takes no context, unlike setMode in the last link, which is
                // why context is not a key here.
                rememberedQuiet = {
                    SessionAdvicePrefs.setQuietUntilRestart(true)
                    onDismiss()
                    Unit
                }
                composer.updateRememberedValue(rememberedQuiet)
            }

            val onQuiet: Function0<Unit> = rememberedQuiet as Function0<Unit>
            composer.endReplaceGroup()
            XdControlsKt.XdLink(
                quietLabel,
                onQuiet,
                null,
                null,
                composer,
                0,
                12,
            )
            val muteGameLabel: String =
                StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_mute_game, composer, 0)
            composer.startReplaceGroup(-1375528971)
            ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
            // review is a key because the game key is derived from review.titleId; a different
            // review rebuilds the handler with the new title.
            val muteGameInvalid: Boolean = (composer.changed(mute) or
                    composer.changedInstance(review)) or
                    composer.changed(onDismiss)
            var rememberedMuteGame: Any? = composer.rememberedValue()
            if (muteGameInvalid || rememberedMuteGame == Composer.Empty) {
                // Unlike the per-advice mute links, this handler does not trim any list of
                // remaining advice and dismisses immediately after muting.
                rememberedMuteGame = {
                    mute(SessionAdvice.gameKey(review.titleId))
                    onDismiss()
                    Unit
                }
                composer.updateRememberedValue(rememberedMuteGame)
            }

            val onMuteGame: Function0<Unit> = rememberedMuteGame as Function0<Unit>
            composer.endReplaceGroup()
            XdControlsKt.XdLink(
                muteGameLabel,
                onMuteGame,
                null,
                null,
                composer,
                0,
                12,
            )
            val neverLabel: String =
                StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_never, composer, 0)
            composer.startReplaceGroup(-1375525081)
            ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
            // context is compared by instance, so a new Context rebuilds the handler and setMode
            // is then passed the current one.
            val neverInvalid: Boolean = composer.changedInstance(context) or composer.changed(onDismiss)
            var rememberedNever: Any? = composer.rememberedValue()
            if (neverInvalid || rememberedNever == Composer.Empty) {
                rememberedNever = {
                    SessionAdvicePrefs.setMode(context, SessionAdvice.Mode.NEVER)
                    onDismiss()
                    Unit
                }
                composer.updateRememberedValue(rememberedNever)
            }

            val onNever: Function0<Unit> = rememberedNever as Function0<Unit>
            composer.endReplaceGroup()
            XdControlsKt.XdLink(
                neverLabel,
                onNever,
                null,
                null,
                composer,
                0,
                12,
            )
            // Closes the trace opened at the top of the composing branch; the skip branch below
            // never starts one.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
