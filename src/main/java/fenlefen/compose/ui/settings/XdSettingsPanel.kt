/*
 * One tab of settings: a header with the scope switch and the panel actions, the filters, and a
 * row per option of the group that the level and filter let through. A row shows the title with
 * its badges, the description, where the value comes from, whether it applies live or at the next
 * launch, its editor, and reset / pin / overriding buttons. XdQuickSettings shows the pinned rows.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.settings.SettingLevel
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdChipRow
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.design.XdStepper
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Filters a group's settings in two steps, first by visibility at the panel's level and then by
 * the panel's view mode, and draws an XdSettingRow for each setting that passes. Header buttons,
 * group chips and other-tab chips appear only when their callback or slot is passed; the filter
 * chips and the hidden-by-level notice are always built. Each row reads and writes through the
 * SettingsEditing overlay, so the same rows serve both global and per-game scopes; their source
 * label, reset text and overriding button depend on editing.forGame. SettingEditor picks an editor
 * by the Setting subtype and clamps steppers to the setting's range.
 */
@Composable
fun XdSettingsPanel(
    editing: SettingsEditing,
    panel: SettingsPanelState,
    pinned: List<String>,
    onPinned: (List<String>) -> Unit,
    group: SettingGroup,
    title: String? = null,
    onPresets: (() -> Unit)? = null,
    /** Shows the TOML of the scope being edited. */
    onLayerDump: (() -> Unit)? = null,
    onResetAll: (() -> Unit)? = null,
    onDrivers: (() -> Unit)? = null,
    scopeSwitch: (@Composable () -> Unit)? = null,
    onGroupSelected: ((SettingGroup) -> Unit)? = null,
    onOverridingOf: ((Setting) -> Unit)? = null,
    onJump: ((SettingGroup) -> Unit)? = null,
) {
    val c = Xd.colors
    val inGroup = SettingCatalog.settingsOf(group)
    // The level is applied first; the view-mode filter only narrows this list further.
    val atLevel = inGroup.filter { SettingCatalog.meta(it).visibleAt(panel.level) }
    val shown = atLevel.filter { s ->
        val meta = SettingCatalog.meta(s)
        when (panel.viewMode) {
            SettingsViewMode.ALL -> true
            // Changed means set in the scope being edited: in a game scope, only that game's
            // overrides count.
            SettingsViewMode.CHANGED -> editing.changed(s)
            SettingsViewMode.PINNED -> s.key in pinned
            SettingsViewMode.LIVE -> meta.live
            // A setting counts as new when it is marked new itself or has at least one new option.
            SettingsViewMode.NEW -> meta.isNew || meta.newOptions.isNotEmpty()
        }
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (title != null) Text(title, style = XdText.cardHead, color = c.fg2)
        scopeSwitch?.invoke()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (onPresets != null) {
                XdButton(stringResource(R.string.xd_set_presets), onPresets, size = XdButtonSize.SM, icon = XdIcons.spark)
            }
            if (onLayerDump != null) {
                XdButton(stringResource(R.string.xd_set_toml), onLayerDump, size = XdButtonSize.SM, icon = XdIcons.code)
            }
            if (onResetAll != null) {
                XdButton(
                    stringResource(R.string.xd_set_reset_all),
                    onResetAll,
                    kind = XdButtonKind.GHOST,
                    size = XdButtonSize.SM,
                    icon = XdIcons.reset,
                )
            }
        }
        if (onGroupSelected != null) {
            XdChipRow {
                for (g in SettingCatalog.groups) {
                    XdChip(groupTitle(g), g == group, { onGroupSelected(g) }, icon = groupIcon(g))
                }
            }
        }
        XdChipRow {
            for (mode in SettingsViewMode.entries) {
                // Only the CHANGED label differs between scopes.
                XdChip(filterLabel(mode, editing.forGame), panel.viewMode == mode, { panel.viewMode = mode })
            }
        }
        if (shown.isEmpty()) {
            Text(stringResource(R.string.xd_set_none), style = XdText.note, color = c.fg3)
        }
        for (s in shown) {
            XdSettingRow(editing, s, pinned, onPinned, onDrivers, onOverridingOf)
        }
        // Counts only the settings hidden by level, not by the filter; for example, 12 in the
        // group with 9 visible gives 3. The notice appears only in ALL mode, where the count
        // matches what is missing from the list.
        val hidden = inGroup.size - atLevel.size
        if (hidden > 0 && panel.viewMode == SettingsViewMode.ALL) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    pluralStringResource(R.plurals.xd_set_hidden_by_level, hidden, hidden),
                    Modifier.weight(1f),
                    style = XdText.small,
                    color = c.fg3,
                )
                XdButton(
                    stringResource(R.string.xd_set_show_hidden),
                    { panel.level = SettingLevel.ALL },
                    kind = XdButtonKind.GHOST,
                    size = XdButtonSize.SM,
                )
            }
        }
        if (onJump != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.xd_set_other_tabs), style = XdText.small, color = c.fg3)
                XdChipRow {
                    // Offers every group except the one shown.
                    for (g in SettingCatalog.groups.filter { it != group }) {
                        XdChip(groupTitle(g), false, { onJump(g) })
                    }
                }
                OtherTabsChevron(onJump, c)
            }
        }
    }
}

/** The pinned settings, as a card on the game page. */
@Composable
fun XdQuickSettings(editing: SettingsEditing, pinned: List<String>, onDrivers: (() -> Unit)?) {
    XdCard(title = stringResource(R.string.xd_set_pinned), icon = XdIcons.pin) {
        // Pinned keys with no schema entry are skipped, and the rows follow the order of the
        // pinned list.
        val settings = pinned.mapNotNull { SettingsSchema.byKey[it] }
        if (settings.isEmpty()) {
            Text(stringResource(R.string.xd_set_none), style = XdText.note, color = Xd.colors.fg3)
        }
        for (s in settings) {
            // Null callbacks hide the pin and overriding buttons; the row still edits and resets.
            XdSettingRow(editing, s, pinned, null, onDrivers, null)
        }
    }
}

@Composable
private fun filterLabel(mode: SettingsViewMode, forGame: Boolean): String = stringResource(
    when (mode) {
        SettingsViewMode.ALL -> R.string.xd_set_filter_all
        SettingsViewMode.CHANGED -> if (forGame) R.string.xd_set_filter_changed_game else R.string.xd_set_filter_changed
        SettingsViewMode.PINNED -> R.string.xd_set_filter_pinned
        SettingsViewMode.LIVE -> R.string.xd_set_filter_live
        SettingsViewMode.NEW -> R.string.xd_set_filter_new
    },
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun XdSettingRow(
    editing: SettingsEditing,
    s: Setting,
    pinned: List<String>,
    /** Null hides the pin button (the quick settings card lists only pinned rows). */
    onPinned: ((List<String>) -> Unit)?,
    onDrivers: (() -> Unit)?,
    onOverridingOf: ((Setting) -> Unit)?,
) {
    val c = Xd.colors
    val toast = LocalXdToast.current
    val context = LocalContext.current
    val meta = SettingCatalog.meta(s)
    val changed = editing.changed(s)
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { XdSettingRowBadges(s, c, meta) }
        settingDescription(s)?.let { Text(it, style = XdText.small, color = c.fg3) }
        // Checked in order. A game override reads "game", and a global value set in the global
        // scope reads "global". In a game scope, an option that is not overridden reads "global"
        // when the global value differs from the default, for example default 0 and global 2.
        // Every other case reads "default".
        val source = stringResource(
            when {
                editing.forGame && changed -> R.string.xd_set_src_game
                changed -> R.string.xd_set_src_global
                // Only needed in a game scope: in the global scope, globalRaw returns raw, and an
                // unset option shows the default.
                editing.forGame && editing.globalRaw(s) != editing.defaultRaw(s) -> R.string.xd_set_src_global
                else -> R.string.xd_set_src_default
            },
        )
        val applies = stringResource(if (meta.live) R.string.xd_set_live else R.string.xd_set_next_launch)
        // Accent colour only when this scope sets the value itself.
        Text("$source · $applies", style = XdText.small, color = if (changed) c.acc else c.fg2)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(Modifier.weight(1f)) { SettingEditor(editing, s, onDrivers) }
            // Reset appears only when this scope sets the value; the label says whether it falls
            // back to the global value or to the default.
            if (changed) {
                XdIconButton(
                    XdIcons.reset,
                    stringResource(if (editing.forGame) R.string.xd_set_reset_global else R.string.xd_set_reset_default),
                    { editing.reset(s) },
                    size = 34.dp,
                )
            }
            val isPinned = s.key in pinned
            if (onPinned != null) XdIconButton(
                XdIcons.pin,
                stringResource(R.string.xd_set_pin),
                {
                    // Unpinning removes the key; pinning appends it, so new pins go last in the
                    // quick card.
                    onPinned(if (isPinned) pinned - s.key else pinned + s.key)
                    toast.show(context.getString(if (isPinned) R.string.xd_set_unpinned else R.string.xd_set_pinned))
                },
                size = 34.dp,
                active = isPinned,
            )
            // Offered only in the global scope and when a handler is passed, since it lists the
            // games overriding the global value.
            if (onOverridingOf != null && !editing.forGame) {
                XdIconButton(XdIcons.layers, stringResource(R.string.xd_set_overriding_sub), { onOverridingOf(s) }, size = 34.dp)
            }
        }
    }
}

/** The option edited with [TurnipFlagsSheet]. */
private const val TURNIP_KEY = "Vulkan|turnip_debug"

@Composable
private fun SettingEditor(editing: SettingsEditing, s: Setting, onDrivers: (() -> Unit)?) {
    val raw = editing.raw(s)
    val context = LocalContext.current
    when (s) {
        is Setting.Toggle -> XdSwitch(raw.toBoolean(), { editing.set(s, it.toString()) }, label = valueLabel(s, raw))
        is Setting.IntRange -> {
            // Unparsable text falls back to the default for stepping, while the stepper still
            // shows the raw text. For example, with min 0, max 4 and step 1, a value of 3 steps up
            // to 4, and at 4 increment is disabled.
            val v = raw.toIntOrNull() ?: s.default
            XdStepper(
                raw,
                { editing.set(s, (v - s.step).coerceAtLeast(s.min).toString()) },
                { editing.set(s, (v + s.step).coerceAtMost(s.max).toString()) },
                decEnabled = v > s.min,
                incEnabled = v < s.max,
                width = 64.dp,
            )
        }
        is Setting.FloatRange -> {
            val v = raw.toDoubleOrNull() ?: s.default
            // The number of decimal places comes from the step: 0.05 gives 2, and 10.0 strips to a
            // negative scale that is raised to 0. Rounding half-up hides float drift, so 0.1 plus
            // 0.05 is written as "0.15".
            val scale = BigDecimal.valueOf(s.step).stripTrailingZeros().scale().coerceAtLeast(0)
            fun text(x: Double) = BigDecimal.valueOf(x).setScale(scale, RoundingMode.HALF_UP).toPlainString()
            XdStepper(
                raw,
                { editing.set(s, text((v - s.step).coerceAtLeast(s.min))) },
                { editing.set(s, text((v + s.step).coerceAtMost(s.max))) },
                decEnabled = v > s.min,
                incEnabled = v < s.max,
                width = 64.dp,
            )
        }
        is Setting.ListChoice -> XdSelect(
            s.options.map { it.value to optionText(context, s, it.value, it.label) },
            raw,
            { editing.set(s, it) },
        )
        is Setting.Text -> if (s.key == TURNIP_KEY) {
            // Kept per row, so each text row opens its own sheet.
            var open by remember { mutableStateOf(false) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An empty value shows the "no flags" text.
                Text(raw.ifEmpty { stringResource(R.string.tu_none) }, Modifier.weight(1f, fill = false), style = XdText.mono, color = Xd.colors.fg)
                XdButton(stringResource(R.string.xd_data_open), { open = true }, size = XdButtonSize.SM)
            }
            if (open) TurnipFlagsSheet(editing, s) { open = false }
        } else {
            XdTextInput(raw, { editing.set(s, it) }, mono = true)
        }
        is Setting.Action -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(valueLabel(s, raw), Modifier.weight(1f, fill = false), style = XdText.label, color = Xd.colors.fg)
            // Opens the driver picker sheet for this action; closing the sheet resets the flag.
            var open by remember { mutableStateOf(false) }
            XdButton(stringResource(R.string.xd_set_choose_driver), { open = true }, size = XdButtonSize.SM, icon = XdIcons.chip)
            if (open) DriverPickerSheet(s, editing, onDrivers) { open = false }
        }
    }
}
