/*
 * Draws the region entry of the profile form as a labelled Field holding a dropdown built from the
 * COUNTRY choice. Each option's value is paired with display text from optionText, and the pairs
 * are then sorted by that text so the list reads alphabetically in the current locale's strings.
 * The Int in country is shown as the selected value, and a pick is parsed back to an Int and
 * stored in the same state. When COUNTRY is null, the Field renders with empty content.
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

/** Country picker field of the profile form; options are sorted by their shown text. */
@Composable
internal fun CountryField(country: MutableIntState, modifier: Modifier) {
    val context = LocalContext.current
    Field(stringResource(R.string.pf_region), modifier) {
        val choice = COUNTRY
        if (choice != null) {
            // sortedBy is stable and compares the shown text, not the value: ("2","Chile") and
            // ("1","Austria") come out with Austria first, and equal texts keep their order.
            val optionTexts = choice.options
                .map { option -> option.value to optionText(context, choice, option.value, option.label) }
                .sortedBy { it.second }
            // A value that is not an integer fails toIntOrNull and is ignored, so the previous
            // country stays selected.
            val onSelect = remember(country) { { v: String -> v.toIntOrNull()?.let { country.intValue = it }; Unit } }
            XdSelect(optionTexts, country.intValue.toString(), onSelect, width = 400.dp)
        }
    }
}
