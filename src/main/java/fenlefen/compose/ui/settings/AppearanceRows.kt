/*
 * Settings rows that step the UI size and text size up or down and choose the app language.
 * UiScaleRows reads the saved scale once into remembered state and shows the requested
 * percentages. When the value UiScaling fits to the screen is lower than requested, it adds a
 * note. Each minus or plus press computes the next scale, updates the state and writes to
 * UiScaleStore only when the value changed. AppLanguageRow keeps the current language and a dialog
 * flag, and passes a newly picked language to AppLanguageStore with the Activity that findActivity
 * locates.
 */
package fenlefen.compose.ui.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import fenlefen.compose.R
import fenlefen.compose.settings.AppLanguage
import fenlefen.compose.settings.AppLanguageStore
import fenlefen.compose.ui.theme.UiScale
import fenlefen.compose.ui.theme.UiScaleStore
import fenlefen.compose.ui.theme.UiScaling

@Composable
fun UiScaleRows() {
    val context = LocalContext.current
    // The store is read only on first composition; after that the state is the source of truth and
    // every change is written back by the button handlers, not re-read.
    val scale = remember { mutableStateOf(UiScaleStore.read(context)) }
    val configuration = LocalConfiguration.current
    // Taking the smaller side makes the limit the same in portrait and landscape, so a 411 by 891
    // dp screen gives 411 either way.
    val shortestWidth =
        minOf(configuration.screenWidthDp, configuration.screenHeightDp)
    // The limited note is shown only when the fitted value is strictly below the requested one;
    // when they are equal the supporting text is just the base note.
    val fittedSize = UiScaling.fittingSize(scale.value.size, shortestWidth)
    val fittedText = UiScaling.fittingText(scale.value.text, configuration.fontScale)
    ListItem(
        headlineContent = { Text(stringResource(R.string.ui_size, percent(scale.value.size))) },
        supportingContent = {
            val limited = if (fittedSize < scale.value.size) {
                "\n" +
                    stringResource(R.string.ui_size_limited, percent(fittedSize))
            } else {
                ""
            }
            Text(stringResource(R.string.ui_size_note) + limited)
        },
        trailingContent = {
            SmallerLarger(
                canSmaller = scale.value.size > UiScale.SIZES.first(),
                smaller = {
                    val next = scale.value.smaller()
                    if (next != scale.value) {
                        // State is set before the write so the label and enabled flags recompose
                        // at once. The inequality check skips a redundant write when smaller()
                        // returns the same scale at the low end.
                        scale.value = next
                        UiScaleStore.write(context, next)
                    }
                },
                canLarger = scale.value.size < UiScale.SIZES.last(),
                larger = {
                    val next = scale.value.larger()
                    if (next != scale.value) {
                        scale.value = next
                        UiScaleStore.write(context, next)
                    }
                },
            )
        },
    )
    // This row mirrors the size row for text, bounding the buttons by UiScale.TEXTS and fitting
    // against the system font scale instead of screen width.
    ListItem(
        headlineContent = {
            Text(stringResource(R.string.ui_text_size, percent(scale.value.text)))
        },
        supportingContent = {
            val limited = if (fittedText < scale.value.text) {
                "\n" +
                    stringResource(R.string.ui_text_size_limited, percent(fittedText))
            } else {
                ""
            }
            Text(stringResource(R.string.ui_text_size_note) + limited)
        },
        trailingContent = {
            SmallerLarger(
                canSmaller = scale.value.text > UiScale.TEXTS.first(),
                smaller = {
                    val next = scale.value.smallerText()
                    if (next != scale.value) {
                        // Same order as the size row: update the shown state, then persist.
                        scale.value = next
                        UiScaleStore.write(context, next)
                    }
                },
                canLarger = scale.value.text < UiScale.TEXTS.last(),
                larger = {
                    val next = scale.value.largerText()
                    if (next != scale.value) {
                        scale.value = next
                        UiScaleStore.write(context, next)
                    }
                },
            )
        },
    )
}

/**
 * Draws a minus and a plus button whose enabled flags and actions come entirely from the caller,
 * so the bounds logic stays in UiScaleRows.
 */
@Composable
private fun SmallerLarger(
    canSmaller: Boolean,
    smaller: () -> Unit,
    canLarger: Boolean,
    larger: () -> Unit,
) {
    // Labels are resolved here because stringResource is composable and cannot be called inside
    // the non-composable semantics block below.
    val smallerLabel = stringResource(R.string.ui_smaller)
    val largerLabel = stringResource(R.string.ui_larger)
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        TextButton(
            onClick = smaller,
            modifier = Modifier.semantics { contentDescription = smallerLabel },
            enabled = canSmaller,
        ) {
            // The icon has no description because the button already carries one through
            // semantics, so a screen reader announces it once.
            Text("\u2212")
        }
        TextButton(
            onClick = larger,
            modifier = Modifier.semantics { contentDescription = largerLabel },
            enabled = canLarger,
        ) {
            Icon(Icons.Outlined.Add, contentDescription = null)
        }
    }
}

/**
 * Uses the default locale's percent format, so 1.25f becomes "125%" in English.
 */
private fun percent(value: Float): String =
    NumberFormat.getPercentInstance().format(value)

/**
 * A null autonym stands for following the system language, shown with a localized label instead of
 * a language name.
 */
@Composable
private fun languageName(language: AppLanguage): String =
    language.autonym ?: stringResource(R.string.app_language_system)

@Composable
fun AppLanguageRow() {
    val context = LocalContext.current
    // The current language is also read once; later picks update this state directly.
    val current = remember { mutableStateOf(AppLanguageStore.current(context)) }
    val choosing = remember { mutableStateOf(false) }
    ListItem(
        headlineContent = {
            Text(stringResource(R.string.app_language, languageName(current.value)))
        },
        supportingContent = { Text(stringResource(R.string.app_language_note)) },
        trailingContent = {
            TextButton(
                onClick = { choosing.value = true },
            ) { Text(stringResource(R.string.app_language_change)) }
        },
    )
    // The dialog is composed only while choosing is true; dismissing, Close, or picking any option
    // sets it back to false.
    if (choosing.value) {
        AlertDialog(
            onDismissRequest = { choosing.value = false },
            confirmButton = {
                TextButton(
                    onClick = { choosing.value = false },
                ) { Text(stringResource(R.string.common_close)) }
            },
            title = { Text(stringResource(R.string.app_language_title)) },
            text = {
                Column(
                    modifier = Modifier.selectableGroup(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // One radio row per AppLanguage entry, in declaration order, with the current
                    // one marked.
                    AppLanguage.entries.forEach { option ->
                        val selected = option == current.value
                        // The whole row is the click target with the RadioButton role, which is
                        // why the button itself gets a null onClick.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = selected,
                                    onClick = {
                                        choosing.value = false
                                        if (option != current.value) {
                                            // Picking the already-current option only closes the
                                            // dialog. If no Activity is found, the shown language
                                            // changes but nothing is passed to the store.
                                            current.value = option
                                            findActivity(context)
                                                ?.let { activity ->
                                                    AppLanguageStore.set(activity, option)
                                                }
                                        }
                                    },
                                    role = Role.RadioButton,
                                )
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // With a null onClick the radio button only displays state; taps fall
                            // through to the row's selectable modifier.
                            RadioButton(
                                selected = option == current.value,
                                onClick = null,
                            )
                            // A fixed 12 dp gap separates the radio button from the language name.
                            Spacer(Modifier.width(12.dp))
                            Text(languageName(option))
                        }
                    }
                }
            },
        )
    }
}

/** Walks the ContextWrapper chain to the hosting Activity; null if there is none. */
private fun findActivity(context: Context): Activity? {
    var ctx: Context = context
    // The loop ends at the first context that is not a wrapper, returning null below.
    while (ctx is ContextWrapper) {
        // An Activity is itself a ContextWrapper, so it must be checked before unwrapping, or the
        // loop would step past it to its base context.
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
