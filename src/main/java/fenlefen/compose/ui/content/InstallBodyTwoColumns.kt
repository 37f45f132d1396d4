/*
 * Shows a card of detected packages, then a button that starts the search again. The nullable
 * `found` list picks one of three card states: null while the search runs, empty when nothing
 * matched, or a sorted list of rows. `busy` disables every button. `onInstall` receives the chosen
 * package, and `onLookAgain` fires from the bottom button, which stays disabled until `found` is
 * non-null.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

/**
 * Card listing the detected packages, followed by a button to look for
 * packages again.
 */
@Composable
internal fun ColumnScope.InstallBodyTwoColumns(
    found: List<FoundPackage>?,
    c: XdColors,
    all: Boolean,
    onLookAgain: () -> Unit,
    busy: Boolean,
    name: (String) -> String,
    size: (Long) -> String,
    narrow: Boolean,
    wide: Boolean,
    onInstall: (FoundPackage) -> Unit,
) {
    // -- DETECTED PACKAGES ---------------------------------------------------
    XdCard(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(R.string.xd_cm_found_title),
        icon = XdIcons.box,
        headLabel = found?.takeIf { it.isNotEmpty() }?.size?.toString(),
    ) {
        // The null branch must come first, because the smart cast makes `found` non-null in the
        // later branches.
        when {
            // A null `found` also makes `headLabel` null and disables the look-again button.
            found == null -> Text(
                text = stringResource(R.string.xd_cm_looking_folders),
                color = c.fg3,
                style = XdText.note,
            )

            // `all` chooses between two empty-result strings.
            found.isEmpty() -> Text(
                text = stringResource(
                    if (all)
                        R.string.xd_cm_found_none
                    else
                        R.string.xd_cm_found_none_game,
                ),
                color = c.fg3,
                style = XdText.note,
            )

            else -> Column {
                // `false` sorts before `true`, so packages that are not installed come first, with
                // file names descending inside each group. For example, uninstalled "b.zip" and
                // "a.zip" come before installed "c.zip".
                val sortedFound = found.sortedWith(
                    compareBy<FoundPackage> { it.installed }.thenByDescending { it.fileName }
                )
                // The fifth argument is true for every row except the last. The sixth merges
                // `narrow` and `wide` into one flag. Only installed packages get a badge text; the
                // others pass null.
                sortedFound.forEachIndexed { index, pkg ->
                    ItemRow(
                        pkg.fileName,
                        pkg.describe(name, size),
                        iconOf(pkg.contentType),
                        index < sortedFound.lastIndex,
                        narrow || wide,
                        if (pkg.installed) stringResource(R.string.xd_cm_installed_badge) else null,
                    ) {
                        // Each row's click lambda captures its own `pkg`.
                        XdButton(
                            label = stringResource(R.string.xd_cm_install),
                            onClick = { onInstall(pkg) },
                            size = XdButtonSize.SM,
                            enabled = !busy,
                        )
                    }
                }
            }
        }
    }

    // -- LOOK AGAIN ----------------------------------------------------------
    XdButton(
        label = stringResource(R.string.xd_cm_look_again),
        onClick = onLookAgain,
        kind = XdButtonKind.GHOST,
        size = XdButtonSize.SM,
        icon = XdIcons.refresh,
        enabled = found != null && !busy,
    )
}
