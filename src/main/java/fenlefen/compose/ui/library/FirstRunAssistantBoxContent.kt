/*
 * Lays out the assistant's contents in one of two arrangements, based on the space
 * `BoxWithConstraints` provides. Both arrangements use the same step body and the same footer.
 * These are built once as local composable lambdas, so each branch only decides where they go and
 * how large they are. In the wide arrangement, a fixed-width `StepRail` sits to the left of a
 * column with the body and footer. Otherwise, a `StepStrip` sits above the body and footer in one
 * column. The body always takes the height the other pieces leave free.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlin.enums.EnumEntries
import fenlefen.compose.ui.design.XdColors

/**
 * The receiver is required because `maxWidth` and `maxHeight` are read from
 * `BoxWithConstraintsScope`.
 */
@Composable
@Suppress("CyclomaticComplexMethod", "LongMethod", "LongParameterList")
internal fun BoxWithConstraintsScope.FirstRunAssistantBoxContent(
    step: FirstRunStep,
    folderReady: Boolean,
    folders: List<String>,
    gamesFound: Int?,
    scanning: Boolean,
    covers: List<Any>,
    onChooseFolder: () -> Unit,
    onCreateStandard: () -> Unit,
    onChangeFolder: (String) -> Unit,
    onRemoveFolder: (String) -> Unit,
    activeProfileName: String,
    onCreateProfile: (String) -> Unit,
    onOpenProfiles: () -> Unit,
    c: XdColors,
    onClose: () -> Unit,
    steps: EnumEntries<FirstRunStep>,
    onBack: () -> Unit,
    onNext: () -> Unit,
    primary: FocusRequester,
    onStep: (FirstRunStep) -> Unit
) {
    // Landscape layouts get a side rail, portrait ones a strip on top.
    val wide = maxWidth > maxHeight
    // The body takes its modifier from the caller because `Modifier.weight` only exists inside a
    // `Row` or `Column` scope. Each branch therefore builds the weighted modifier inside its own
    // `Column`.
    val content = @Composable { contentModifier: Modifier ->
        FirstRunStepBody(
            wide = wide,
            step = step,
            folderReady = folderReady,
            folders = folders,
            gamesFound = gamesFound,
            scanning = scanning,
            covers = covers,
            onChooseFolder = onChooseFolder,
            onCreateStandard = onCreateStandard,
            onChangeFolder = onChangeFolder,
            onRemoveFolder = onRemoveFolder,
            activeProfileName = activeProfileName,
            onCreateProfile = onCreateProfile,
            onOpenProfiles = onOpenProfiles,
            modifier = contentModifier
        )
    }
    // The footer gets the shared `FocusRequester` so the parent's focus effect can move focus to
    // its primary action.
    val footer = @Composable {
        FirstRunFooter(
            c = c,
            onClose = onClose,
            step = step,
            steps = steps,
            onBack = onBack,
            onNext = onNext,
            primaryFocus = primary
        )
    }
    // For example, a 1280×720 dp area is wide and gets the rail, while 720×1280 gets the strip. A
    // square area is not wide, because the comparison is strict.
    if (wide) {
        Row(
            Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top
        ) {
            // The rail is always 250 dp wide. The column next to it uses `weight(1f)` to take all
            // the remaining width.
            StepRail(
                step = step,
                onStep = onStep,
                modifier = Modifier
                    .width(250.dp)
                    .fillMaxHeight()
            )
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                // `weight(1f)` gives the body the height left after the footer is measured, which
                // keeps the footer at the bottom. For example, an 800 dp column with a 96 dp
                // footer leaves 704 dp for the body.
                content(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
                footer()
            }
        }
    } else {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The strip uses only its own height. The weighted body below it takes what is left
            // after both the strip and the footer.
            StepStrip(step = step, onStep = onStep)
            content(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
            )
            footer()
        }
    }
}
