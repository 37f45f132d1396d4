/*
 * The building blocks of the content manager's lists: a package row with its actions, the title
 * update card, the trash body, the loading / error wrapper, the install steps, and the icon and
 * label of a content type.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.saves.TrashedContent
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText

/** Content type of saved games. */
private const val TYPE_SAVE = 0x1
/** Content type of profiles. */
private const val TYPE_PROFILE = 0x10000

/** One list row: icon, title, subtitle, an optional badge and trailing actions. */
@Composable
internal fun ItemRow(
    title: String,
    subtitle: String,
    icon: ImageVector,
    showDivider: Boolean,
    narrow: Boolean,
    badge: String? = null,
    actions: @Composable RowScope.() -> Unit,
) {
    // A badge is wrapped in a lambda only when it is non-null, so a row without one passes null
    // rather than an empty slot. Every badge is drawn in the OK tone.
    XdListRow(
        title = title,
        meta = subtitle,
        icon = icon,
        badges = badge?.let { b -> { XdBadge(b, tone = BadgeTone.OK) } },
        trailing = actions,
        divider = showDivider,
        narrow = narrow,
    )
}

/**
 * Branch order decides the result: the launchable-game test runs first, so any type it accepts
 * gets the disc icon even if it equals a constant below. Anything no branch matches falls back to
 * the box icon. For example, 0x10000 (TYPE_PROFILE) gets the user icon unless isLaunchableGameType
 * accepts it.
 */
fun iconOf(contentType: Int): ImageVector = when {
    ContentPaths.isLaunchableGameType(contentType) -> XdIcons.disc
    contentType == ContentManagerViewModel.TYPE_UPDATE -> XdIcons.download
    contentType == TYPE_SAVE -> XdIcons.save
    contentType == TYPE_PROFILE -> XdIcons.user
    else -> XdIcons.box
}

/**
 * This keeps the same branch order as iconOf, so a type's label and icon come from the same case;
 * a new type must be added to both.
 */
@Composable
fun typeText(contentType: Int): String = stringResource(
    when {
        ContentPaths.isLaunchableGameType(contentType) -> R.string.xd_cm_type_game
        contentType == ContentManagerViewModel.TYPE_UPDATE -> R.string.cm_type_tu
        contentType == TYPE_SAVE -> R.string.xd_cm_type_save
        contentType == TYPE_PROFILE -> R.string.xd_cm_type_profile
        else -> R.string.xd_cm_type_other
    },
)

/** Numbered steps, one line each. */
@Composable
internal fun Steps(steps: List<String>) {
    // Each step gets a line with its number in the accent color and its text beside it.
    val c = Xd.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Numbering counts from one (i + 1), so three steps read 1, 2 and 3.
        steps.forEachIndexed { i, step ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Text("${i + 1}", style = XdText.monoNum, color = c.acc)
                Text(step, style = XdText.bodySm, color = c.fg2)
            }
        }
    }
}

/** An installed package with its remove action. */
@Composable
internal fun PackageRow(
    e: ContentManagerViewModel.ContentEntry,
    divider: Boolean,
    narrow: Boolean,
    size: (Long) -> String,
    busy: Boolean,
    onRemove: (ContentManagerViewModel.ContentEntry) -> Unit,
) {
    // listOfNotNull drops a null version, so no empty segment is left between the dots. The
    // version is null for every non-update entry and for updates installed as folders, giving for
    // example "<type> · 12 MB".
    val meta = listOfNotNull(typeText(e.contentType), e.version, size(e.bytes)).joinToString(" \u00b7 ")
    ItemRow(e.displayName, meta, iconOf(e.contentType), divider, narrow) {
        // Remove only hands the entry to onRemove; on the game page that is requestRemove, which
        // asks before anything is moved. The button is disabled while busy.
        XdButton(
            label = stringResource(R.string.common_remove),
            onClick = { onRemove(e) },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            enabled = !busy,
        )
    }
}

/** The title updates: the installed ones with an install-again action, or [noTuLabel]. */
@Composable
internal fun PackageCard(
    updates: List<ContentManagerViewModel.ContentEntry>,
    noTuLabel: String,
    size: (Long) -> String,
    busy: Boolean,
    onRef: (ContentManagerViewModel.ContentEntry) -> Unit,
) {
    // With no updates only the label is drawn, and the early return skips the column.
    if (updates.isEmpty()) {
        Text(noTuLabel, style = XdText.note, color = Xd.colors.fg3)
        return
    }
    Column {
        updates.forEachIndexed { i, e ->
            val meta = listOfNotNull(e.version, size(e.bytes)).joinToString(" \u00b7 ")
            // Every row except the last gets a divider, and narrow is fixed to false whatever the
            // width. The meta has no type label, since every row here is an update.
            ItemRow(e.displayName, meta, iconOf(e.contentType), i < updates.lastIndex, false) {
                // Install-again passes the entry to onRef; it is disabled while another operation
                // runs.
                XdButton(
                    label = stringResource(R.string.xd_cm_install_again),
                    onClick = { onRef(e) },
                    kind = XdButtonKind.GHOST,
                    size = XdButtonSize.SM,
                    enabled = !busy,
                )
            }
        }
    }
}

/** The trash: its usage against the quota with the empty action, then the entries. */
@Composable
internal fun TrashBody(
    state: ContentManagerViewModel.ListState.Loaded,
    all: Boolean,
    displayName: (String) -> String,
    size: (Long) -> String,
    busy: Boolean,
    onEmptyTrash: () -> Unit,
    onRestore: (TrashedContent) -> Unit,
    onPurge: (TrashedContent) -> Unit,
) {
    // The narrow layout is chosen from this box's own maximum width, below 600 dp, not from the
    // screen's width.
    BoxWithConstraints {
        val narrow = maxWidth < 600.dp
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The usage-and-empty header is drawn even when the trash holds nothing, so the quota
            // stays visible.
            with(TrashBodyRow(state, Xd.colors, size, onEmptyTrash, busy)) { Content() }
            if (state.trashed.isEmpty()) {
                XdEmpty(stringResource(R.string.xd_cm_trash_empty))
            } else {
                // The trailing () invokes what TrashedListContent returns, inside this column.
                TrashedListContent(state, size, all, displayName, narrow, onRestore, busy, onPurge)()
            }
        }
    }
}

/** Draws [content] once the list is loaded; a loading line or the error before that. */
@Composable
internal fun Listed(state: ContentManagerViewModel.ListState, content: @Composable (ContentManagerViewModel.ListState.Loaded) -> Unit) {
    // Only a Loaded state reaches content, so callers never handle Loading or Error themselves. An
    // error is shown as an error note with its message.
    when (state) {
        ContentManagerViewModel.ListState.Loading -> XdEmpty(stringResource(R.string.xd_cm_loading))
        is ContentManagerViewModel.ListState.Error -> XdNote(state.message, tone = NoteTone.ERROR)
        is ContentManagerViewModel.ListState.Loaded -> content(state)
    }
}
