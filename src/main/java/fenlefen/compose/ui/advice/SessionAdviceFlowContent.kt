/*
 * Builds one advice's action row inside a flow layout. When done is null it shows an Apply button;
 * otherwise it shows an "applied" badge and an Undo button, and in both cases two mute links
 * follow. Apply runs doApply in the coroutine scope and stores the returned map in applied under
 * the advice's rule. Undo hands done to doUndo and then removes that rule's entry. Both mute links
 * call mute with a key, then shrink leftState and dismiss once it is empty. Each click handler is
 * cached in a remembered slot and rebuilt only when an input it captures reports a change.
 */
package fenlefen.compose.ui.advice

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.StringResources_androidKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBlocksKt
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdControlsKt
import fenlefen.compose.ui.design.XdIcons

/**
 * Implements the three-argument composable content shape, so an instance can be passed directly as
 * a flow row's content; everything it reads or writes comes from its constructor.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class SessionAdviceFlowContent(
    private val done: Map<String, String>?,
    private val scope: CoroutineScope,
    private val advice: SessionAdvice.Advice,
    private val doApply: (SessionAdvice.Advice) -> Map<String, String>,
    private val doUndo: (Map<String, String>) -> Unit,
    private val mute: (String) -> Unit,
    private val review: SessionReview,
    private val onDismiss: () -> Unit,
    private val applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    private val leftState: MutableState<List<SessionAdvice.Advice>>,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(flowRow: FlowRowScope, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C212@11800L38,212@11840L157,212@11793L249,215@12074L38,215@12114L121,215@12067L213:SessionAdviceHost.kt#vtesjn",
        )
        // dirty merges the caller's change flags with this call's own check: when the bits masked
        // by 6 are clear, flowRow is compared with its last value and 4 (changed) or 2 (unchanged)
        // is added.
        val dirty: Int
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(flowRow)) 4 else 2)
        } else {
            dirty = changed
        }

        // Skipping happens only when the masked flags read exactly 18 and the composer is in a
        // skipping pass; the row then keeps its previous output untouched.
        if ((dirty and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -350199009,
                    dirty,
                    -1,
                    "fenlefen.compose.ui.advice.SessionAdviceSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SessionAdviceHost.kt:203)",
                )
            }

            // The two branches open replace groups with different keys, so switching between the
            // Apply and Undo layouts drops the other branch's remembered handler instead of
            // reusing its slot.
            if (done == null) {
                composer.startReplaceGroup(1544519990)
                ComposerKt.sourceInformation(
                    composer,
                    "203@11021L34,203@11057L133,203@11012L254",
                )
                val applyLabel: String =
                    StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_apply, composer, 0)
                composer.startReplaceGroup(1544521309)
                ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
                // Bitwise or is used instead of a short-circuit so that every changed and
                // changedInstance call runs on each pass; each reads and stores its own slot, and
                // skipping one would shift the slots after it.
                val applyInvalid: Boolean = composer.changedInstance(scope) or
                        composer.changedInstance(advice) or composer.changed(doApply)
                var rememberedApply: Any? = composer.rememberedValue()
                // On the first composition rememberedValue yields Composer.Empty, so the handler
                // is built on that pass even though no input has changed yet.
                if (applyInvalid || rememberedApply == Composer.Empty) {
                    // launch returns at once; doApply runs and its map is written into applied
                    // inside the coroutine, and because applied is a snapshot map, readers of it
                    // observe the new entry.
                    rememberedApply = {
                        scope.launch { applied[advice.rule] = doApply(advice) }
                        Unit
                    }
                    composer.updateRememberedValue(rememberedApply)
                }

                val onApply: Function0<Unit> =
                    rememberedApply as Function0<Unit>
                composer.endReplaceGroup()
                XdControlsKt.XdButton(
                    applyLabel,
                    onApply,
                    null,
                    XdButtonKind.PRIMARY,
                    XdButtonSize.SM,
                    XdIcons.check,
                    false,
                    composer,
                    27648,
                    68,
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(635767922)
                ComposerKt.sourceInformation(
                    composer,
                    "207@11334L36,207@11326L121,208@11485L32,208@11519L149,208@11476L266",
                )
                val appliedLabel: String =
                    StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_applied, composer, 0)
                // The badge is aligned through the flow row scope so it sits vertically centred
                // among the other items in its line.
                XdBlocksKt.XdBadge(
                    appliedLabel,
                    with(flowRow) { Modifier.align(Alignment.CenterVertically) },
                    BadgeTone.OK,
                    null,
                    composer,
                    384,
                    8,
                )
                val undoLabel: String =
                    StringResources_androidKt.stringResource(fenlefen.compose.R.string.xd_undo, composer, 0)
                composer.startReplaceGroup(1544536109)
                ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
                // The Undo handler also captures done, so a new result map for the same advice
                // rebuilds the handler rather than keeping the earlier map.
                val undoInvalid: Boolean = (composer.changedInstance(scope) or
                        composer.changed(doUndo) or composer.changedInstance(done)) or
                        composer.changedInstance(advice)
                var rememberedUndo: Any? = composer.rememberedValue()
                if (undoInvalid || rememberedUndo == Composer.Empty) {
                    rememberedUndo = {
                        scope.launch {
                            // doUndo runs before the entry is removed; if it throws, the coroutine
                            // ends there and the rule stays in applied.
                            doUndo(done)
                            applied.remove(advice.rule)
                        }
                        Unit
                    }
                    composer.updateRememberedValue(rememberedUndo)
                }

                val onUndo: Function0<Unit> =
                    rememberedUndo as Function0<Unit>
                composer.endReplaceGroup()
                XdControlsKt.XdButton(
                    undoLabel,
                    onUndo,
                    null,
                    XdButtonKind.GHOST,
                    XdButtonSize.SM,
                    XdIcons.reset,
                    false,
                    composer,
                    27648,
                    68,
                )
                composer.endReplaceGroup()
            }

            val muteHereLabel: String =
                StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_mute_here, composer, 0)
            composer.startReplaceGroup(1544546389)
            ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
            // review is among the keys because the key passed to mute is built from
            // review.titleId; leftState is read at click time through its value, so its current
            // list is used.
            val muteHereInvalid: Boolean = ((composer.changed(mute) or
                    composer.changedInstance(advice)) or
                    composer.changedInstance(review)) or
                    composer.changed(onDismiss)
            var rememberedMuteHere: Any? = composer.rememberedValue()
            if (muteHereInvalid || rememberedMuteHere == Composer.Empty) {
                // Example: with leftState holding [A, B], muting A leaves [B] and the sheet stays
                // open; muting B then leaves [] and onDismiss runs. List minus removes only the
                // first element equal to advice.
                rememberedMuteHere = {
                    mute(SessionAdvice.ruleKey(advice.rule, review.titleId))
                    // Drop this advice from the remaining ones; close the sheet once none are left.
                    leftState.value = leftState.value - advice
                    if (leftState.value.isEmpty()) {
                        onDismiss()
                    }
                    Unit
                }
                composer.updateRememberedValue(rememberedMuteHere)
            }

            val onMuteHere: Function0<Unit> =
                rememberedMuteHere as Function0<Unit>
            composer.endReplaceGroup()
            // This link and the next sit outside the done branch, so they appear in both the Apply
            // and the Undo layouts.
            XdControlsKt.XdLink(
                muteHereLabel,
                onMuteHere,
                with(flowRow) { Modifier.align(Alignment.CenterVertically) },
                null,
                composer,
                0,
                8,
            )
            val muteRuleLabel: String =
                StringResources_androidKt.stringResource(fenlefen.compose.R.string.adv_mute_rule, composer, 0)
            composer.startReplaceGroup(1544555121)
            ComposerKt.sourceInformation(composer, "CC(remember):SessionAdviceHost.kt#9igjgp")
            // review is not compared here because this handler never reads it.
            val muteRuleInvalid: Boolean = (composer.changed(mute) or
                    composer.changedInstance(advice)) or
                    composer.changed(onDismiss)
            var rememberedMuteRule: Any? = composer.rememberedValue()
            if (muteRuleInvalid || rememberedMuteRule == Composer.Empty) {
                // Passes advice.rule.id with no title part, whereas the link above passes a key
                // built from the rule and review.titleId; the list update and dismissal are the
                // same.
                rememberedMuteRule = {
                    mute(advice.rule.id)
                    leftState.value = leftState.value - advice
                    if (leftState.value.isEmpty()) {
                        onDismiss()
                    }
                    Unit
                }
                composer.updateRememberedValue(rememberedMuteRule)
            }

            val onMuteRule: Function0<Unit> =
                rememberedMuteRule as Function0<Unit>
            composer.endReplaceGroup()
            XdControlsKt.XdLink(
                muteRuleLabel,
                onMuteRule,
                with(flowRow) { Modifier.align(Alignment.CenterVertically) },
                null,
                composer,
                0,
                8,
            )
            // The trace end pairs with traceEventStart above and is reached only on the composing
            // path, where that start could have been emitted.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
