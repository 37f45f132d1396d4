/*
 * Draws the language entry of the profile form as a labelled Field whose content is a dropdown
 * built from the LANGUAGE choice. Each option's value is paired with display text from optionText,
 * and the list keeps LANGUAGE's own order. The Int held in languageDelegate is shown as the
 * selected value, and a pick is parsed back to an Int and written into that same state. When
 * LANGUAGE is null, the Field still shows its label but its content is empty. The select callback
 * is remembered per state holder, so recompositions reuse it.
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
 * Language picker field of the profile form.
 */
internal class LanguageField(private val languageDelegate: MutableIntState, private val context: Context) : (Modifier, Composer, Int) -> Unit {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        sourceInformation(composer, "C575@31555L36,575@31596L258,575@31549L305:ProfilesScreen.kt#5hi9ry")
        var dirty = changed
        // The modifier is compared only when changed carries no verdict for it yet; the result is
        // merged into dirty for the skip test below.
        if ((changed and 6) == 0) {
            dirty = dirty or when { composer.changed(modifier) -> 4; else -> 2 }
        }
        if ((dirty and 0x13) != 18 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(-1109831108, dirty, -1, "fenlefen.compose.ui.profile.ProfileForm.<anonymous>.<anonymous>.<anonymous> (ProfilesScreen.kt:575)")
            // The content lambda is held by the runtime and captures only languageDelegate and
            // context, so the Field can skip re-running it when neither changes.
            Field(stringResource(R.string.pf_language, composer, 0), modifier, rememberComposableLambda(-1172535671, true, { composer: Composer, changed: Int ->
                    sourceInformation(composer, "C*577@31767L47,576@31639L195:ProfilesScreen.kt#5hi9ry")
                    if ((changed and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) traceEventStart(-1172535671, changed, -1, "fenlefen.compose.ui.profile.ProfileForm.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfilesScreen.kt:576)")
                        val choice = LANGUAGE
                        if (choice != null) {
                            run {
                                val gpField = choice
                                run {
                                    val listChoice = gpField
                                    // Example: an option whose value is "3" becomes the pair ("3",
                                    // its localized text), and these pairs feed the dropdown
                                    // unsorted.
                                    val optionTexts = listChoice.options.map { option -> option.value to optionText(context, gpField, option.value, option.label) }
                                    // Options are matched by string value, so the stored Int is
                                    // converted with toString to line up with the option values.
                                    val selected = languageDelegate.intValue.toString()
                                    val store = languageDelegate
                                    composer.startReplaceGroup(-1638005177)
                                    sourceInformation(composer, "CC(remember):ProfilesScreen.kt#9igjgp")
                                    // Keyed on the state holder, so the callback is rebuilt only
                                    // if a different MutableIntState is passed in.
                                    val invalid = composer.changed(store)
                                    var onSelect = composer.rememberedValue()
                                    if (invalid || onSelect === Composer.Empty) {
                                        // A value that is not an integer, such as "abc", fails
                                        // toIntOrNull and is dropped, leaving the stored language
                                        // unchanged.
                                        val select: (String) -> Unit = { v: String ->
                                            v.toIntOrNull()?.let { store.intValue = it }
                                        }
                                        onSelect = select
                                        composer.updateRememberedValue(select)
                                    }
                                    @Suppress("UNCHECKED_CAST")
                                    val onValueChange = onSelect as (String) -> Unit
                                    composer.endReplaceGroup()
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
