/*
 * Renders a five-step first-run wizard in a full-screen dialog whose current step belongs to the
 * caller: every navigation goes out through onStepChange and only takes effect when a new step
 * argument comes back. FirstRunAssistantBoxContent picks a side rail or a top strip based on the
 * available size. Both are built from StepItem, and the chosen one sits beside or above the step
 * content (FirstRunStepBody) and a Back/Skip/Next bar (FirstRunFooter). Step order is FirstRunStep.entries, so ordinal arithmetic drives next,
 * back and the done/active markers. Each step composable reads its own stores or calls the
 * caller's callbacks, and PhoneStep turns FirstRun check results into CheckLine rows with
 * localized titles and details.
 */
package fenlefen.compose.ui.library

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import fenlefen.compose.core.AllFilesAccess
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.Gamertag
import fenlefen.compose.settings.SettingLevelStore
import fenlefen.compose.settings.UiMode
import fenlefen.compose.settings.UiModeStore
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdLogo
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.design.focusRing
import fenlefen.compose.ui.profile.ProfileAvatar
import fenlefen.compose.ui.settings.InputModeOption
import fenlefen.compose.ui.settings.SettingLevelOption
import java.util.Locale
import kotlin.enums.EnumEntries

/**
 * First-run assistant as a full-screen dialog: Phone → Your games → Locale → Profile → Use.
 * The current step is owned by the caller ([step] / [onStepChange]).
 */
@Composable
fun FirstRunAssistant(
    hasFolder: Boolean,
    onChooseFolder: () -> Unit,
    onOpenProfiles: () -> Unit,
    onClose: () -> Unit,
    libraryFolders: List<String> = emptyList(),
    libraryGameCount: Int? = null,
    scanning: Boolean = false,
    gameDirs: List<Any> = emptyList(),
    activeProfileGamertag: String? = null,
    onCreateProfile: (String) -> Unit = {},
    onCreateStandard: () -> Unit = {},
    onChangeFolder: (String) -> Unit = {},
    onRemoveFolder: (String) -> Unit = {},
    step: FirstRunStep = FirstRunStep.PHONE,
    onStepChange: (FirstRunStep) -> Unit = {},
) {
    val context = LocalContext.current
    // The steps are indexed by ordinal ±1. next and back guard both ends so the index stays within
    // 0..size-1. For example, at PROFILE (ordinal 3) next asks for steps[4], which is USE.
    val steps = FirstRunStep.entries
    // Skip and Next on the last step both call finish, so both end in onClose. The dialog has no
    // other way to close.
    val finish = {
        // Finishing without a choice falls back to the player UI mode.
        if (!UiModeStore.isChosen(context)) UiModeStore.write(context, UiMode.PLAYER)
        onClose()
    }
    // On the last step Next finishes instead of indexing past the end. With five entries, Next on
    // USE (ordinal 4) closes the wizard.
    val next = {
        if (step == steps.last()) finish()
        else onStepChange(steps[step.ordinal + 1])
    }
    // On the first step this does nothing, so a back press on PHONE is swallowed rather than
    // closing the wizard.
    val back: () -> Unit = {
        if (step != steps.first()) onStepChange(steps[step.ordinal - 1])
    }
    // onDismissRequest is empty and both dismiss flags are off, so neither a tap outside nor the
    // system back press can close the dialog. usePlatformDefaultWidth = false and
    // decorFitsSystemWindows = false let the content span the whole window, which is why the
    // content pads itself for the system bars.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false,
            usePlatformDefaultWidth = false, decorFitsSystemWindows = false,
        ),
    ) {
        // The newer assistant (focus for controllers, change and remove folder) fills the dialog;
        // back climbs one step, Skip finishes.
        FirstRunAssistantContent(
            step = step, steps = steps, onBack = back,
            folderReady = hasFolder, folders = libraryFolders, gamesFound = libraryGameCount,
            scanning = scanning, covers = gameDirs,
            onChooseFolder = onChooseFolder, onCreateStandard = onCreateStandard,
            onChangeFolder = onChangeFolder, onRemoveFolder = onRemoveFolder,
            activeProfileName = activeProfileGamertag.orEmpty(),
            onCreateProfile = onCreateProfile, onOpenProfiles = onOpenProfiles,
            onClose = finish, onNext = next, onStep = onStepChange,
        )
    }
}

/**
 * The body of one step, scrolling inside [modifier]. [activeProfileName] is empty while no profile
 * is active.
 */
@Composable
@Suppress("LongParameterList")
internal fun FirstRunStepBody(
    wide: Boolean,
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
    modifier: Modifier = Modifier,
) {
    // verticalScroll needs the bounded height the caller's weight gives.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(if (wide) 26.dp else 18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // This when is exhaustive over FirstRunStep, so a new entry needs a branch here and in
        // stepTitle.
        when (step) {
            FirstRunStep.PHONE -> PhoneStep(folderReady)
            FirstRunStep.GAMES -> GamesStep(
                folderReady, folders, gamesFound, scanning, covers,
                onChooseFolder, onCreateStandard, onChangeFolder, onRemoveFolder,
            )
            FirstRunStep.LOCALE -> LocaleStep()
            FirstRunStep.PROFILE -> ProfileStep(activeProfileName.ifEmpty { null }, onCreateProfile, onOpenProfiles)
            FirstRunStep.USE -> UseStep()
        }
    }
}

/**
 * Back / Skip / Next bar. Back is hidden on the first step and Skip (which closes) on the last,
 * where the primary button reads Done. [primaryFocus] is attached to the primary button.
 */
@Composable
internal fun FirstRunFooter(
    c: XdColors,
    onClose: () -> Unit,
    step: FirstRunStep,
    steps: EnumEntries<FirstRunStep>,
    onBack: () -> Unit,
    onNext: () -> Unit,
    primaryFocus: FocusRequester,
) {
    HorizontalDivider(thickness = 1.dp, color = c.line)
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 26.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (step != steps.first()) {
            XdButton(stringResource(fenlefen.compose.R.string.common_back), onBack, kind = XdButtonKind.GHOST)
        }
        Spacer(Modifier.weight(1f))
        if (step != steps.last()) {
            XdButton(stringResource(fenlefen.compose.R.string.fr_skip), onClose, kind = XdButtonKind.GHOST)
        }
        // Only the label changes on the last step; onNext decides whether to advance or finish.
        XdButton(
            stringResource(
                if (step == steps.last()) fenlefen.compose.R.string.xd_fr_done
                else fenlefen.compose.R.string.xd_fr_continue,
            ),
            onNext, Modifier.focusRequester(primaryFocus), kind = XdButtonKind.PRIMARY,
        )
    }
}

/** The wizard title for a step. */
@Composable private fun FirstRunStep.stepTitle(): String = stringResource(
    when (this) {
        // StepItem uses these titles in both the rail and the strip.
        FirstRunStep.PHONE -> fenlefen.compose.R.string.fr_this_phone
        FirstRunStep.GAMES -> fenlefen.compose.R.string.fr_your_games
        FirstRunStep.LOCALE -> fenlefen.compose.R.string.xd_fr_step_locale
        FirstRunStep.PROFILE -> fenlefen.compose.R.string.fr_profile
        FirstRunStep.USE -> fenlefen.compose.R.string.xd_fr_step_use
    },
)

/** Side rail: logo, app name, tagline and the vertical step list. */
@Composable
internal fun StepRail(step: FirstRunStep, onStep: (FirstRunStep) -> Unit, modifier: Modifier) {
    val colors = Xd.colors
    // The caller's modifier brings the height and weight. The vertical scroll keeps every step
    // item reachable when the window is short.
    Column(
        modifier = modifier.background(colors.s1)
            .verticalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        XdLogo(40.dp)
        Text(
            stringResource(fenlefen.compose.R.string.app_name),
            style = XdText.h2, color = colors.fg,
            modifier = Modifier.padding(top = 12.dp),
        )
        Text(
            stringResource(fenlefen.compose.R.string.xd_fr_tagline),
            style = XdText.note, color = colors.fg3,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        // Every entry is rendered and each one is clickable, so the user can jump straight to any
        // step, not only a neighbouring one.
        FirstRunStep.entries.forEach { StepItem(it, step, onStep) }
    }
}

/** One step marker: full width in the rail, content width in the strip. */
@Composable
private fun StepItem(target: FirstRunStep, current: FirstRunStep, onGo: (FirstRunStep) -> Unit, horizontal: Boolean = false) {
    val colors = Xd.colors
    // With current = GAMES (ordinal 1), PHONE (0) is done, GAMES is active, and LOCALE, PROFILE
    // and USE are pending.
    val done = target.ordinal < current.ordinal
    val active = target == current
    val shape = RoundedCornerShape(10.dp)
    // clip comes before background and clickable, so the highlight and the ripple both get the
    // rounded shape. Role.Tab plus the selected semantics let accessibility services announce each
    // item as a tab and say whether it is selected.
    Row(
        modifier = Modifier
            .then(if (horizontal) Modifier else Modifier.fillMaxWidth())
            .focusRing(shape)
            .clip(shape)
            .background(if (active) colors.s3 else Color.Transparent)
            .clickable(role = Role.Tab) { onGo(target) }
            .semantics { selected = active }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle is filled with the accent colour for done and active steps, and with s3 for
        // pending ones.
        Box(
            modifier = Modifier.size(24.dp).clip(CircleShape)
                .background(if (!done && !active) colors.s3 else colors.acc),
            contentAlignment = Alignment.Center,
        ) {
            // Done steps show a check. The others show a 1-based number: LOCALE, at ordinal 2,
            // shows "3".
            if (done) Icon(XdIcons.check, null, modifier = Modifier.size(14.dp), tint = colors.onAcc)
            else Text((target.ordinal + 1).toString(), style = XdText.monoNum, color = if (active) colors.onAcc else colors.fg2)
        }
        // maxLines = 1 keeps every marker on one line, so the strip's height does not change
        // between steps.
        Text(
            target.stepTitle(), style = XdText.labelSm,
            color = if (active) colors.fg else colors.fg2,
            maxLines = 1,
        )
    }
}

/** Top step strip: logo row, then the horizontally scrolling step list. */
@Composable
internal fun StepStrip(step: FirstRunStep, onStep: (FirstRunStep) -> Unit) {
    val colors = Xd.colors
    Column(Modifier.fillMaxWidth().background(colors.s1)) {
        Row(
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            XdLogo(28.dp)
            Text(stringResource(fenlefen.compose.R.string.app_name), style = XdText.label, color = colors.fg)
        }
        // fillMaxWidth before horizontalScroll bounds the viewport to the screen width, so the
        // five markers can scroll sideways on narrow widths.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FirstRunStep.entries.forEach { StepItem(it, step, onStep, horizontal = true) }
        }
        HorizontalDivider(thickness = 1.dp, color = colors.line)
    }
}

/**
 * Step heading: the title in h1, with a subtitle line only when sub is not null.
 */
@Composable private fun StepHead(title: String, sub: String? = null) {
    val colors = Xd.colors
    Text(title, style = XdText.h1, color = colors.fg)
    if (sub != null) Text(sub, style = XdText.body, color = colors.fg2)
}

@Composable private fun PhoneStep(hasFolder: Boolean) {
    // Keyed on hasFolder, so the checks are computed once and rebuilt only when the folder flag
    // changes, not on every recomposition.
    val checks = remember(hasFolder) {
        // The device checks are fed the GPU name from EmulatorRuntime, the supported ABIs and the
        // SDK level.
        val devChecks = FirstRun.deviceChecks(
            EmulatorRuntime.gpuDeviceName, Build.SUPPORTED_ABIS.toList(), Build.VERSION.SDK_INT,
        )
        // The folder check is appended after the device checks, so it always renders last.
        devChecks + FirstRun.folderCheck(hasFolder, AllFilesAccess.isSupported())
    }
    StepHead(
        stringResource(fenlefen.compose.R.string.fr_welcome),
        stringResource(fenlefen.compose.R.string.fr_intro),
    )
    XdCard(Modifier.fillMaxWidth()) { checks.forEach { CheckLine(it) } }
}

/** Your games step: folder choice while none is set, otherwise the library folders. */
@OptIn(ExperimentalLayoutApi::class)
@Composable private fun GamesStep(
    hasFolder: Boolean,
    libraryFolders: List<String>,
    libraryGameCount: Int?,
    scanning: Boolean,
    gameDirs: List<Any>,
    onChooseFolder: () -> Unit,
    onCreateStandard: (() -> Unit)?,
    onChangeFolder: ((String) -> Unit)? = null,
    onRemoveFolder: ((String) -> Unit)? = null,
) {
    val colors = Xd.colors
    StepHead(stringResource(fenlefen.compose.R.string.fr_your_games))
    // Without folder access there is nothing to pick: say so instead of offering the picker.
    if (!AllFilesAccess.isSupported()) {
        XdNote(stringResource(fenlefen.compose.R.string.fr_check_folder_unsupported),
            tone = NoteTone.WARN)
        // The early return leaves out the folder picker and the folder card below.
        return
    }
    Text(
        stringResource(fenlefen.compose.R.string.xd_fr_games_note),
        style = XdText.body, color = colors.fg2,
    )
    // The picker appears only when there is no folder flag and no library folders. hasFolder true
    // with an empty list falls through to the card.
    if (!hasFolder && libraryFolders.isEmpty()) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            XdButton(stringResource(fenlefen.compose.R.string.fr_choose_folder), onChooseFolder,
                kind = XdButtonKind.PRIMARY, size = XdButtonSize.LG, icon = XdIcons.folder)
            // The standard-folder button and its note at the line below both appear only when the
            // caller supplies onCreateStandard.
            if (onCreateStandard != null) {
                XdButton(stringResource(fenlefen.compose.R.string.xd_fd_std),
                    onCreateStandard, kind = XdButtonKind.SECONDARY, size = XdButtonSize.LG,
                    icon = XdIcons.plus)
            }
        }
        if (onCreateStandard != null) {
            Text(
                stringResource(
                    fenlefen.compose.R.string.xd_fd_std_note,
                    stringResource(fenlefen.compose.R.string.xd_fd_std_games),
                ),
                style = XdText.note, color = colors.fg3,
            )
        }
        // Returning here keeps the library card from being drawn under the picker.
        return
    }
    // The card lists each folder, then the game count when it is known. A null count is omitted,
    // while 0 still shows "0".
    XdCard(Modifier.fillMaxWidth()) {
        // Each folder can be changed or removed here, when the caller handles it.
        libraryFolders.forEach { folder ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(displayPath(folder), Modifier.weight(1f), style = XdText.label, color = colors.fg)
                if (onChangeFolder != null) XdButton(stringResource(fenlefen.compose.R.string.xd_fd_change),
                    { onChangeFolder(folder) }, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
                if (onRemoveFolder != null) XdButton(stringResource(fenlefen.compose.R.string.common_remove),
                    { onRemoveFolder(folder) }, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
            }
        }
        libraryGameCount?.let { Text(it.toString(), style = XdText.monoNum, color = colors.fg2) }
        // In this state choosing a folder is the secondary action, next to the existing folders.
        XdButton(stringResource(fenlefen.compose.R.string.fr_choose_folder), onChooseFolder,
            kind = XdButtonKind.SECONDARY, icon = XdIcons.folder)
    }
}

/** Locale from the current phone — explicit "use this", never applied silently. */
@Composable private fun LocaleStep() {
    val context = LocalContext.current
    val colors = Xd.colors
    // This scope is cancelled when LocaleStep leaves the composition, so moving to another step
    // during a save cancels the launched coroutine.
    val scope = rememberCoroutineScope()
    // phone, status and done use remember, not rememberSaveable. Leaving the step discards them,
    // and coming back recomputes the locale and shows the button again.
    val phone = remember {
        val it = Locale.getDefault()
        FirstRun.guestLocale(it.language, it.country)
    }
    var status by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }
    StepHead(stringResource(fenlefen.compose.R.string.fr_locale))
    XdCard(Modifier.fillMaxWidth()) {
        // When the guest locale has nothing to use, only a message is shown and there is no
        // button.
        if (!phone.any) {
            Text(stringResource(fenlefen.compose.R.string.fr_no_locale), style = XdText.body, color = colors.fg2)
        } else {
            val lang = Locale.getDefault()
            // The language tag becomes a display name in the device's locale, with the first
            // letter title-cased. For example, "de" on an English phone reads "German". A blank
            // display name falls back to the raw tag.
            val langDisplay = phone.languageLabel?.let { tag ->
                Locale.forLanguageTag(tag).getDisplayLanguage(lang)
                    .replaceFirstChar { it.titlecase(lang) }.ifBlank { tag }
            }
            // Locale("", tag) builds a country-only locale. For example, "FR" on an English phone
            // displays as "France", with the same blank-name fallback.
            val regDisplay = phone.countryLabel?.let { tag ->
                Locale("", tag).getDisplayCountry(lang).ifBlank { tag }
            }
            // listOfNotNull drops a missing language or region, so a single label is shown without
            // the " · " separator.
            val descParts = listOfNotNull(
                langDisplay?.let { stringResource(fenlefen.compose.R.string.fr_language, it) },
                regDisplay?.let { stringResource(fenlefen.compose.R.string.fr_region, it) },
            )
            val desc = stringResource(fenlefen.compose.R.string.fr_from_phone, descParts.joinToString(" · "))
            Text(desc, style = XdText.body, color = colors.fg)
            // After a successful save, the note replaces the button row, so the locale cannot be
            // saved twice from this screen.
            if (done) XdNote(
                stringResource(fenlefen.compose.R.string.fr_locale_saved),
                tone = NoteTone.OK,
            )
            else Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                XdButton(stringResource(fenlefen.compose.R.string.fr_use_locale), {
                    // The saving status is set before the coroutine starts, so it shows
                    // immediately.
                    status = context.getString(fenlefen.compose.R.string.fr_saving)
                    scope.launch {
                        // On true, done flips and the success text shows. On false, the failure
                        // text shows and the button stays, allowing a retry.
                        status = if (FirstRun.saveGuestLocale(context, phone)) {
                            done = true
                            context.getString(fenlefen.compose.R.string.fr_locale_saved)
                        } else {
                            context.getString(fenlefen.compose.R.string.fr_locale_failed)
                        }
                    }
                }, kind = XdButtonKind.PRIMARY)
                status?.let { Text(it, style = XdText.note, color = colors.fg3,
                    modifier = Modifier.weight(1f)) }
            }
        }
    }
    // This note is always shown, even when no locale was found.
    XdNote(stringResource(fenlefen.compose.R.string.xd_fr_locale_later))
}

/** Profile step: create a gamertag, or show the active profile. */
@Composable private fun ProfileStep(
    activeProfileGamertag: String?,
    onCreateProfile: ((gamertag: String) -> Unit)?,
    onOpenProfiles: () -> Unit,
) {
    val colors = Xd.colors
    // rememberSaveable keeps the entry across configuration changes.
    var tag by rememberSaveable { mutableStateOf("") }
    // Once made holds a gamertag, the confirmation branch wins over every other input until this
    // state is lost.
    var made by rememberSaveable { mutableStateOf<String?>(null) }
    // another lets the user open the form for a further profile when one is already active.
    var another by rememberSaveable { mutableStateOf(false) }
    StepHead(stringResource(fenlefen.compose.R.string.fr_profile), stringResource(fenlefen.compose.R.string.fr_profile_note))
    XdCard(Modifier.fillMaxWidth()) {
        // Copying into a local val allows the smart cast to String that the delegated var does not
        // permit.
        val justMade = made
        when {
            justMade != null -> Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                ProfileAvatar("", justMade, false, 56.dp)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(justMade, style = XdText.h2, color = colors.fg)
                    XdNote(
                        stringResource(fenlefen.compose.R.string.xd_fr_profile_made),
                        tone = NoteTone.OK,
                    )
                }
            }
            // The form shows only when creation is possible and either no profile is active or
            // "another" was chosen. With an active profile and another false, the else branch
            // runs.
            onCreateProfile != null && (activeProfileGamertag == null || another) -> {
                Text(stringResource(fenlefen.compose.R.string.pf_gamertag), style = XdText.labelSm, color = colors.fg2)
                XdTextInput(
                    tag, { tag = it.take(15) }, Modifier, "XenPlayer", false, maxWidth = 320.dp,
                )
                val valid = Gamertag.isValid(tag)
                // The rule note appears only for a non-empty invalid tag, so an empty field shows
                // no error. valid also enables or disables the create button.
                if (tag.isNotEmpty() && !valid) XdNote(
                    stringResource(fenlefen.compose.R.string.pf_gamertag_rule),
                    tone = NoteTone.ERROR,
                    icon = XdIcons.warn,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // made is set right after the callback, switching the card to the confirmation
                    // branch with the same tag.
                    XdButton(stringResource(fenlefen.compose.R.string.pf_create), {
                        onCreateProfile(tag)
                        made = tag
                    }, kind = XdButtonKind.PRIMARY, enabled = valid)
                    XdButton(stringResource(fenlefen.compose.R.string.fr_open_profiles), onOpenProfiles, kind = XdButtonKind.GHOST)
                }
            }
            else -> {
                // The else branch is reached when creation is unavailable, or when a profile is
                // active and "another" was not chosen. With no callback and no active profile,
                // only the open-profiles button remains.
                if (activeProfileGamertag != null) Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    ProfileAvatar("", activeProfileGamertag, false, 48.dp)
                    Text(stringResource(fenlefen.compose.R.string.xd_fr_profile_active, activeProfileGamertag),
                        style = XdText.label, color = colors.fg)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The "another" button is offered only when profiles can be created here.
                    if (onCreateProfile != null) {
                        XdButton(stringResource(fenlefen.compose.R.string.xd_fr_another), { another = true }, kind = XdButtonKind.SECONDARY)
                    }
                    XdButton(stringResource(fenlefen.compose.R.string.fr_open_profiles), onOpenProfiles, kind = XdButtonKind.GHOST)
                }
            }
        }
    }
}

/** Use step: input mode, setting level and a driver note. */
@Composable private fun UseStep() {
    val context = LocalContext.current
    val colors = Xd.colors
    // The level is read once from SettingLevelStore and held as local state. SettingLevelOption
    // reports each change through the lambda, which updates the state so the option recomposes
    // with the new value.
    var level by remember { mutableStateOf(SettingLevelStore.read(context)) }
    StepHead(stringResource(fenlefen.compose.R.string.xd_fr_step_use))
    XdCard(Modifier.fillMaxWidth()) {
        // InputModeOption takes no arguments and manages its own state.
        InputModeOption()
        SettingLevelOption(level) { level = it }
    }
    // The driver card is static text under a chip icon.
    XdCard(Modifier.fillMaxWidth(), title = stringResource(fenlefen.compose.R.string.fr_driver), icon = XdIcons.chip) {
        Text(stringResource(fenlefen.compose.R.string.xd_fr_driver_note), style = XdText.bodySm, color = colors.fg2)
    }
}

/** Localized Check title per kind; a check without a kind keeps its own title. */
@Composable private fun FirstRun.Check.checkTitle(): String = when (kind) {
    // Paired OK and failure kinds share one title. Only ANDROID uses a literal, unlocalized
    // "Android".
    FirstRun.Kind.GPU_OK, FirstRun.Kind.GPU_NONE -> stringResource(fenlefen.compose.R.string.fr_check_gpu)
    FirstRun.Kind.ARM64_OK, FirstRun.Kind.ARM64_NONE -> stringResource(fenlefen.compose.R.string.fr_check_arm64)
    FirstRun.Kind.ANDROID_OK, FirstRun.Kind.ANDROID_OLD -> "Android"
    FirstRun.Kind.FOLDER_SET, FirstRun.Kind.FOLDER_UNSUPPORTED, FirstRun.Kind.FOLDER_UNSET ->
        stringResource(fenlefen.compose.R.string.fr_check_folder)
    // A check without a kind keeps the title it already has.
    null -> title
}

/** Localized Check detail per kind, filled with the carried value; without a kind the own detail. */
@Composable private fun FirstRun.Check.checkDetail(): String = when (kind) {
    // For the OK kinds the carried value is the detail, falling back to the check's own detail
    // when arg is null.
    FirstRun.Kind.GPU_OK, FirstRun.Kind.ARM64_OK -> arg ?: detail
    FirstRun.Kind.GPU_NONE -> stringResource(fenlefen.compose.R.string.fr_check_gpu_none)
    FirstRun.Kind.ARM64_NONE -> stringResource(fenlefen.compose.R.string.fr_check_arm64_none)
    // arg.orEmpty() fills the format placeholder with an empty string when no value was carried.
    FirstRun.Kind.ANDROID_OK -> stringResource(fenlefen.compose.R.string.fr_check_android, arg.orEmpty())
    FirstRun.Kind.ANDROID_OLD -> stringResource(fenlefen.compose.R.string.fr_check_android_old, arg.orEmpty())
    FirstRun.Kind.FOLDER_SET -> stringResource(fenlefen.compose.R.string.fr_check_folder_set)
    FirstRun.Kind.FOLDER_UNSUPPORTED -> stringResource(fenlefen.compose.R.string.fr_check_folder_unsupported)
    FirstRun.Kind.FOLDER_UNSET -> stringResource(fenlefen.compose.R.string.fr_check_folder_unset)
    null -> detail
}

/** One Check: a tinted status icon, the title, and the detail. */
@Composable fun CheckLine(check: FirstRun.Check) {
    val colors = Xd.colors
    // Icon and tint per status.
    val (icon, color) = when (check.status) {
        FirstRun.Status.OK -> XdIcons.checkCircle to colors.ok
        FirstRun.Status.WARNING -> XdIcons.alert to colors.warn
        FirstRun.Status.BLOCKED -> XdIcons.xCircle to colors.errText
    }
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // With Top alignment, the 1dp top padding lines the 22dp icon up with the title's first
        // line.
        Icon(icon, null, modifier = Modifier.padding(top = 1.dp).size(22.dp), tint = color)
        // weight(1f) gives the text the width left after the icon, so long details wrap instead of
        // pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(check.checkTitle(), style = XdText.label, color = colors.fg)
            Text(check.checkDetail(), style = XdText.small, color = colors.fg3)
        }
    }
}
