/*
 * Builds the full-screen first-run assistant, which walks the user through the `FirstRunStep`
 * entries. The caller holds all state (the current step, folder list, scan progress, covers,
 * profile name) and passes it in with one callback per user action, so nothing here changes that
 * state itself. This composable handles back presses, padding for system insets and moving focus
 * for controllers. It then gives everything to `FirstRunAssistantBoxContent`, together with the
 * shared `FocusRequester` that the footer attaches to its primary button.
 */
package fenlefen.compose.ui.library

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalWindowInfo
import kotlin.enums.EnumEntries
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdDialogEdgeToEdge

/**
 * Stateless: every value comes from the caller and every action goes back out through a callback,
 * such as `onNext` or `onStep`.
 */
@Composable
@Suppress("CyclomaticComplexMethod", "LongMethod", "LongParameterList")
internal fun FirstRunAssistantContent(
    step: FirstRunStep,
    steps: EnumEntries<FirstRunStep>,
    onBack: () -> Unit,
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
    onClose: () -> Unit,
    onNext: () -> Unit,
    onStep: (FirstRunStep) -> Unit
) {
    XdDialogEdgeToEdge()
    // The handler is turned off on the first step, so a back press there is left to whatever
    // handles it outside this screen. On later steps it calls `onBack`.
    BackHandler(enabled = step != steps.first(), onBack = onBack)
    val c = Xd.colors
    // `remember` keeps the same requester across recompositions, so the effect below and the
    // footer both refer to the same focus target.
    val primary = remember { FocusRequester() }
    // Reading window focus here makes the effect run again when the window gets focus back, for
    // example after a folder picker closes.
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    // Move focus to the primary action when the step, input mode or window focus changes.
    LaunchedEffect(step, c.controller, windowFocused) {
        if (c.controller) {
            // `requestFocus` throws if the requester is not yet attached to a focus target.
            // `runCatching` ignores that case instead of crashing the screen.
            runCatching { primary.requestFocus() }
        }
    }

    // `BoxWithConstraints` gives the child its `maxWidth` and `maxHeight`, which it uses to choose
    // a layout. The `safeDrawing` padding keeps content clear of system bars and cutouts.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        FirstRunAssistantBoxContent(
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
            c = c,
            onClose = onClose,
            steps = steps,
            onBack = onBack,
            onNext = onNext,
            primary = primary,
            onStep = onStep
        )
    }
}
