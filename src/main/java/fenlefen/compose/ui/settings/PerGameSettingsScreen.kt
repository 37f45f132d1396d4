/*
 * The settings page of one game: an index of the categories with how many options the game
 * overrides in each, the recommended profiles, and, once a category is open, its rows edited
 * through GameSettingsEditing. Edits are flushed on pause and when the page leaves; a failed save
 * offers retry or dismiss.
 */
package fenlefen.compose.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.PinnedSettings
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingLevelStore
import fenlefen.compose.settings.SettingsCategory
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText

@Composable
fun PerGameSettingsScreen(vm: GameSettingsViewModel, gameName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Each flow is collected only while the lifecycle is at least started, and the page recomposes
    // when one emits.
    val overrides by vm.overrides.collectAsStateWithLifecycle()
    val ready by vm.ready.collectAsStateWithLifecycle()
    val inheritedRevision by vm.inheritedRevision.collectAsStateWithLifecycle()
    val profiles by vm.profilesState.collectAsStateWithLifecycle()
    // The panel starts at the stored settings level and is kept for as long as the page stays in
    // composition.
    val panel = remember { SettingsPanelState(SettingLevelStore.read(context)) }
    // Pins are read once here, and onPinned keeps this state and the store in step, setting the
    // state first so the rows redraw at once.
    var pinned by remember { mutableStateOf(PinnedSettings.read(context)) }
    val onPinned = { keys: List<String> ->
        pinned = keys
        PinnedSettings.write(context, keys)
    }
    // inheritedRevision only keys the overlay, so inherited rows follow a reload of the global file.
    val editing = remember(vm, overrides, inheritedRevision) { GameSettingsEditing(vm, overrides) }

    val owner = LocalLifecycleOwner.current
    // A new owner or view model removes the old registration and registers again.
    DisposableEffect(owner, vm) {
        // Pausing calls vm.flush, resuming calls vm.onResume, and every other event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> vm.flush()
                Lifecycle.Event.ON_RESUME -> vm.onResume()
                else -> Unit
            }
        }
        // addObserver replays the events up to the owner's current state, so registering while the
        // page is already resumed calls vm.onResume at once.
        owner.lifecycle.addObserver(observer)
        // The returned value is the effect's dispose step, built from the same owner, observer and
        // view model.
        ObserverDisposable(owner, observer, vm)
    }

    // Read once, so the back handler and the choice of branch below see the same category.
    val category = panel.category
    // Back closes an open category first; on the index this handler is off, and back goes to the
    // handlers further out.
    BackHandler(enabled = category != null) { panel.category = null }
    // One note shared by both branches, so a failed save shows on the index and inside a category
    // alike.
    val saveError: @Composable () -> Unit = { SaveErrorNote(vm) }

    if (category == null) {
        XdSingleScreen(
            title = stringResource(R.string.set_game_title),
            onBack = onBack,
            subtitle = gameName,
            icon = XdIcons.gear,
            scroll = false,
        ) {
            // The screen is built with scroll off, which leaves the scrolling to this lazy list.
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Text(stringResource(R.string.set_game_note), style = XdText.note, color = Xd.colors.fg3)
                }
                item { saveError() }
                // The profiles card, with its restore button, appears only when there are
                // profiles.
                if (!profiles.isEmpty()) {
                    item {
                        // remember(vm) keeps the same callback objects across recompositions of
                        // this item.
                        RecommendedProfilesCard(profiles, remember(vm) { ProfilePreviewRef(vm) }, vm::deleteProfile)
                        // Restoring is offered only while the state holds a previous entry to go
                        // back to.
                        if (profiles.previous != null) {
                            XdButton(
                                stringResource(R.string.prof_restore_previous),
                                remember(vm) { PreviewRestoreRef(vm) },
                                kind = XdButtonKind.GHOST,
                                size = XdButtonSize.SM,
                                icon = XdIcons.reset,
                            )
                        }
                    }
                }
                // One row per category, keyed by name; its count is how many of the category's
                // options have a key in overrides, so two overridden video options put 2 on the
                // video row.
                items(SettingsCategory.entries, key = { it.name }) { cat ->
                    PerGameIndexItem(cat, SettingCatalog.settingsOf(cat).count { it.key in overrides }) { panel.category = it }
                }
            }
        }
    } else {
        XdSingleScreen(
            title = categoryTitle(category),
            onBack = { panel.category = null },
            subtitle = gameName,
            icon = XdIcons.gear,
        ) {
            // The save error sits above the rows and shows even before the first read has
            // finished.
            saveError()
            // Rows wait for the first read, so no row shows a value the files do not hold.
            if (ready) {
                // An option the game overrides is listed whatever the level, so every override can be seen and reset.
                val rows = editing.catalog(category).filter { SettingCatalog.meta(it).visibleAt(panel.level) || editing.changed(it) }
                // A category with no rows at the current level shows the empty state instead of a
                // blank page.
                if (rows.isEmpty()) XdEmpty(stringResource(R.string.xd_set_none))
                for (s in rows) XdSettingRow(editing, s, pinned, onPinned, null, null)
            }
        }
    }

    // The dialogs come after either branch, so a preview or message shows over the index and over
    // an open category alike.
    ProfileDialogs(vm)
}

/** A failed save of the game's config, with retry and dismiss; nothing while saves succeed. */
@Composable
internal fun SaveErrorNote(vm: GameSettingsViewModel) {
    val error by vm.error.collectAsStateWithLifecycle()
    val clearError = remember(vm) { ClearErrorRef(vm) }
    error?.let { message ->
        XdNote(stringResource(R.string.set_game_config_failed, message), tone = NoteTone.ERROR)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The error is cleared before flushing, so a save that fails again sets the error anew
            // and the note comes back.
            XdButton(stringResource(R.string.set_retry_save), { vm.clearError(); vm.flush() }, size = XdButtonSize.SM)
            // Close only clears the error; it starts no save.
            XdButton(stringResource(R.string.common_close), clearError, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
        }
    }
}

/** The profile preview and the message after applying or restoring one. */
@Composable
private fun ProfileDialogs(vm: GameSettingsViewModel) {
    val preview by vm.profilePreview.collectAsStateWithLifecycle()
    val message by vm.profileMessage.collectAsStateWithLifecycle()
    // The preview dialog shows while the view model holds a preview, and its confirm and dismiss
    // go straight back to the view model.
    preview?.let { ProfilePreviewDialog(it, vm::confirmPreview, vm::dismissPreview) }
    // With no message the function stops here, so no sheet is drawn.
    val shown = message ?: return
    val clear = remember(vm) { ClearProfileMessageRef(vm) }
    // Tapping outside the sheet and OK both clear the message through the same callback.
    XdSheet(
        onDismiss = clear,
        title = null,
        footer = { XdButton(stringResource(R.string.common_ok), clear, kind = XdButtonKind.PRIMARY) },
    ) {
        Text(profileMessageText(shown), style = XdText.body, color = Xd.colors.fg2)
    }
}
