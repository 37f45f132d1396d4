/*
 * The editor of Vulkan|turnip_debug: one checkbox row per known TU_DEBUG flag over a draft of the
 * comma-separated text; names the app does not know are kept and listed. Save writes the draft.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.TurnipFlags
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdSheet

/**
 * Edits the turnip debug setting through a draft string that starts as the overlay's current raw
 * value. Every known flag row reads the names parsed from the draft and writes back into it. Only
 * the save button passes the draft to editing.set, so cancelling or dismissing discards it. FLAGS
 * pairs each known flag name with its help string, in row order.
 */
private val FLAGS: List<Pair<String, Int>> = listOf(
    "flushall" to R.string.xd_tu_flushall,
    "forcebin" to R.string.xd_tu_forcebin,
    "gmem" to R.string.xd_tu_gmem,
    "noconcurrentresolves" to R.string.xd_tu_noconcurrentresolves,
    "noconcurrentunresolves" to R.string.xd_tu_noconcurrentunresolves,
    "nolrz" to R.string.xd_tu_nolrz,
    "nolrzfc" to R.string.xd_tu_nolrzfc,
    "nomultipos" to R.string.xd_tu_nomultipos,
    "noubwc" to R.string.xd_tu_noubwc,
    "syncdraw" to R.string.xd_tu_syncdraw,
    "sysmem" to R.string.xd_tu_sysmem,
)

@Composable
fun TurnipFlagsSheet(editing: SettingsEditing, setting: Setting, onDismiss: () -> Unit) {
    // Not keyed, so the draft is taken once when the sheet opens; changes to the setting made
    // elsewhere are not picked up while it is open.
    val draft = remember { mutableStateOf(editing.raw(setting)) }
    val flags = FLAGS.map { (name, help) -> TurnipFlags.Flag(name, stringResource(help)) }
    // Re-parsed from the draft on every recomposition, so toggling one row updates every row.
    val chosen = TurnipFlags.names(draft.value)
    // Names outside FLAGS are kept in the draft and listed last; if the parsed names are gmem and
    // foo, kept is [foo].
    val kept = chosen.filter { name -> FLAGS.none { it.first == name } }
    XdSheet(
        onDismiss = onDismiss,
        title = settingTitle(setting),
        subtitle = stringResource(R.string.tu_intro),
        footer = {
            XdButton(stringResource(R.string.common_cancel), onDismiss, kind = XdButtonKind.GHOST)
            XdButton(
                stringResource(R.string.common_save),
                {
                    editing.set(setting, draft.value)
                    onDismiss()
                },
                kind = XdButtonKind.PRIMARY,
            )
        },
    ) {
        // Capped at 420dp, so a long flag list scrolls inside the sheet.
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            item { DraftDebugItem(draft)(this) }
            items(flags.size) { index -> FlagRowItem(flags, chosen, draft)(this, index) }
            if (kept.isNotEmpty()) item { KeptFlagsItem(kept)(this) }
        }
    }
}
