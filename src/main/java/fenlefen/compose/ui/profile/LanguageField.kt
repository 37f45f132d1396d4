/*
 * Draws the language entry of the profile form as a labelled Field whose content is a dropdown
 * built from the LANGUAGE choice. Each option's value is paired with display text from optionText,
 * and the list keeps LANGUAGE's own order. The Int held in language is shown as the selected
 * value, and a pick is parsed back to an Int and written into that same state. When LANGUAGE is
 * null, the Field still shows its label but its content is empty.
 */
package fenlefen.compose.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.settings.optionText

/** Language picker field of the profile form. */
@Composable
internal fun LanguageField(language: MutableIntState, modifier: Modifier) {
    val context = LocalContext.current
    Field(stringResource(R.string.pf_language), modifier) {
        val choice = LANGUAGE
        if (choice != null) {
            // Example: an option whose value is "3" becomes the pair ("3", its localized text),
            // and these pairs feed the dropdown unsorted.
            val optionTexts = choice.options.map { option -> option.value to optionText(context, choice, option.value, option.label) }
            // A value that is not an integer, such as "abc", fails toIntOrNull and is dropped,
            // leaving the stored language unchanged. The callback is rebuilt only for a new holder.
            val onSelect = remember(language) { { v: String -> v.toIntOrNull()?.let { language.intValue = it }; Unit } }
            // Options are matched by string value, so the stored Int is converted with toString.
            XdSelect(optionTexts, language.intValue.toString(), onSelect, width = 400.dp)
        }
    }
}
