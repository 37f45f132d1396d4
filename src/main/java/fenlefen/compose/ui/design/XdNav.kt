/*
 * Touch-mode navigation chrome: the app's top-level areas, the navigator the app hands down to
 * move between them, and the two bars that list the areas (a rail on the left in landscape, a bar
 * at the bottom in portrait). Both keep their natural size and navigate through LocalXdNavigator.
 */
package fenlefen.compose.ui.design

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.R

/** The top-level places of the app, in the order the rail and the bottom bar list them. */
enum class XdArea(@StringRes val label: Int, val icon: ImageVector) {
    GAMES(R.string.xd_area_games, XdIcons.gamepad),
    COLLECTIONS(R.string.xd_area_collections, XdIcons.layers),
    CONTENT(R.string.xd_area_content, XdIcons.patch),
    CONTROLS(R.string.xd_area_controls, XdIcons.keyboard),
    DRIVERS(R.string.xd_area_drivers, XdIcons.chip),
    PROFILES(R.string.xd_area_profiles, XdIcons.user),
    SETTINGS(R.string.xd_area_settings, XdIcons.gear),
}

/**
 * What the design chrome needs from the app's navigation. The app's navigation host implements it
 * and provides it through [LocalXdNavigator]; every member defaults to doing nothing.
 */
interface XdNavigator {
    /** The active profile's name, or null when none is signed in. */
    val gamertag: String? get() = null

    /** Opens the start page of [area]. */
    fun go(area: XdArea) {}

    fun openDiagnostics() {}

    fun openAbout() {}

    /** Switches the UI to [mode] (the guide's "use touch" entry). */
    fun setInputMode(mode: InputMode) {}
}

/** The app's navigator; the default goes nowhere, for previews and screens shown on their own. */
val LocalXdNavigator = staticCompositionLocalOf<XdNavigator> { object : XdNavigator {} }

/** The landscape area rail, [area] highlighted. */
@Composable
fun BRail(area: XdArea) {
    val c = Xd.colors
    val nav = LocalXdNavigator.current
    Row(Modifier.fillMaxHeight()) {
        Column(
            Modifier
                .fillMaxHeight()
                .background(c.s0)
                .windowInsetsPadding(WindowInsets.safeDrawing.part(start = true, top = true, bottom = true))
                .width(84.dp)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 12.dp, horizontal = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            for (a in XdArea.entries) {
                AreaItem(a, a == area, Modifier.fillMaxWidth()) { nav.go(a) }
            }
        }
        Box(Modifier.fillMaxHeight().width(1.dp).background(c.line))
    }
}

/** The portrait area bar, [area] highlighted. */
@Composable
fun BBottomBar(area: XdArea) {
    val c = Xd.colors
    val nav = LocalXdNavigator.current
    Column(Modifier.fillMaxWidth().background(c.s0)) {
        HorizontalDivider(thickness = 1.dp, color = c.line)
        Row(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.safeDrawing.part(start = true, end = true, bottom = true))
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            for (a in XdArea.entries) {
                AreaItem(a, a == area, Modifier.weight(1f)) { nav.go(a) }
            }
        }
    }
}

@Composable
private fun AreaItem(a: XdArea, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = Xd.colors
    val shape = RoundedCornerShape(10.dp)
    Column(
        modifier
            .focusRing(shape)
            .clip(shape)
            .background(if (selected) c.s3 else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp, horizontal = 2.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(a.icon, null, tint = if (selected) c.acc else c.fg2, modifier = Modifier.size(22.dp))
        Text(
            stringResource(a.label),
            color = if (selected) c.fg else c.fg3,
            style = XdText.tiny,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}
