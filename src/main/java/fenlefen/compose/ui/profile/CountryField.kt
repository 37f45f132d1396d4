/*
 * Draws the region entry of the profile form as a labelled Field holding a dropdown built from the
 * COUNTRY choice. Each option's value is paired with display text from optionText, and the pairs
 * are then sorted by that text so the list reads alphabetically in the current locale's strings.
 * The Int in countryDelegate is shown as the selected value, and a pick is parsed back to an Int
 * and stored in the same state. When COUNTRY is null, the Field renders with empty content. The
 * select callback is remembered per state holder, so recompositions reuse it.
 */
package fenlefen.compose.ui.profile

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.settings.optionText

/**
 * Country picker field of the profile form; options are sorted by their shown text.
 */
internal class CountryField(private val countryDelegate: MutableIntState, private val context: Context) : (Modifier, Composer, Int) -> Unit {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        sourceInformation(composer, "C579@31887L34,579@31926L278,579@31881L323:ProfilesScreen.kt#5hi9ry")
        var dirty = changed
        // The modifier is compared only when changed carries no verdict for it yet; the outcome
        // joins dirty and decides whether this field may be skipped.
        if ((changed and 6) == 0) {
            dirty = dirty or when { composer.changed(modifier) -> 4; else -> 2 }
        }
        if ((dirty and 0x13) != 18 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(1145672701, dirty, -1, "fenlefen.compose.ui.profile.ProfileForm.<anonymous>.<anonymous>.<anonymous> (ProfilesScreen.kt:579)")
            // The remembered content lambda captures countryDelegate and context, so the runtime
            // can skip re-running it when neither changes.
            Field(stringResource(R.string.pf_region, composer, 0), modifier, rememberComposableLambda(1082968138, true, { composer: Composer, changed: Int ->
                    sourceInformation(composer, "C*581@32118L46,580@31968L216:ProfilesScreen.kt#5hi9ry")
                    if ((changed and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) traceEventStart(1082968138, changed, -1, "fenlefen.compose.ui.profile.ProfileForm.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfilesScreen.kt:580)")
                        val choice = COUNTRY
                        if (choice != null) {
                            run {
                                val gpField = choice
                                run {
                                    val listChoice = gpField
                                    // The list is presized to the option count because each option
                                    // yields exactly one pair.
                                    val pairs = ArrayList<Pair<String, String>>(listChoice.options.size)
                                    for (option in listChoice.options) {
                                        val entries = option.value to optionText(context, gpField, option.value, option.label)
                                        pairs.add(entries)
                                    }
                                    // sortedBy is stable and compares the shown text, not the
                                    // value. For example, ("2","Chile") and ("1","Austria") come
                                    // out with Austria first, and equal texts keep their original
                                    // order.
                                    val optionTexts = pairs.sortedBy { it.second }
                                    // Selection matching is by string, so the stored Int is
                                    // converted with toString to compare against each pair's
                                    // value.
                                    val selected = countryDelegate.intValue.toString()
                                    val store = countryDelegate
                                    composer.startReplaceGroup(-1637993946)
                                    sourceInformation(composer, "CC(remember):ProfilesScreen.kt#9igjgp")
                                    // Keyed on the state holder, so only a different
                                    // MutableIntState instance rebuilds the callback.
                                    val invalid = composer.changed(store)
                                    var onSelect = composer.rememberedValue()
                                    if (invalid || onSelect === Composer.Empty) {
                                        // A value that is not an integer, such as "abc", fails
                                        // toIntOrNull and is ignored, so the previous country
                                        // stays selected.
                                        val select: (String) -> Unit = { v: String ->
                                            v.toIntOrNull()?.let { store.intValue = it }
                                        }
                                        onSelect = select
                                        composer.updateRememberedValue(select)
                                    }
                                    @Suppress("UNCHECKED_CAST")
                                    val onValueChange = onSelect as (String) -> Unit
                                    composer.endReplaceGroup()
                                    // The sorted pairs go to the dropdown, so its order follows
                                    // the shown text rather than the order of COUNTRY's option
                                    // list.
                                    XdSelect(optionTexts, selected, onValueChange, null, false, null, 400.dp, composer, 1572864, 56)
                                }
                            }
                        }
                        if (isTraceInProgress()) traceEventEnd()
                    } else composer.skipToGroupEnd()
                }, composer, 54), composer, ((dirty shl 3) and 0x70) or 0x180)
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
