/*
 * Controller-mode chrome. CFrame is the full-screen frame every controller screen sits in: cover
 * art behind, the screen in the middle, a legend of pad buttons at the bottom. It routes pad
 * buttons through CFrameKeyHandler, and Start opens the guide, an overlay menu of the app's places
 * that Start closes again. CMenuItem is one entry of a controller section list.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import fenlefen.compose.R

/** The menu glyph; a legend entry with this key and no action opens the guide. */
private const val MENU_KEY = "\u2261"

/** One legend entry: the button glyph [key] ("A", "LB/RB", "≡"…), what it does, and an optional tap action. */
data class XdHint(val key: String, val label: String, val onClick: (() -> Unit)? = null)

/** The pad-button legend; entries with an action can be tapped. [divider] draws a rule above it. */
@Composable
fun CHints(hints: List<XdHint>, modifier: Modifier = Modifier, divider: Boolean = true) {
    val c = Xd.colors
    Column(modifier.fillMaxWidth()) {
        if (divider) HorizontalDivider(thickness = 1.dp, color = c.line)
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (h in hints) {
                val tap = h.onClick
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .then(if (tap != null) Modifier.tapOnly(tap) else Modifier)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ButtonGlyph(h.key)
                    Text(h.label, color = c.fg2, style = XdText.labelSm, maxLines = 1)
                }
            }
        }
    }
}

/** A small rounded pill with a button's name. */
@Composable
fun ButtonGlyph(label: String) {
    val c = Xd.colors
    val shape = RoundedCornerShape(50)
    Box(
        Modifier
            .heightIn(min = 22.dp)
            .widthIn(min = 22.dp)
            .clip(shape)
            .background(c.s3)
            .border(1.dp, c.line2, shape)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = c.fg, style = XdText.labelSm.copy(fontWeight = FontWeight.Bold), maxLines = 1)
    }
}

/** Full-bleed background: the cover [art] blurred and dimmed towards the page colour. */
@Composable
fun CBackground(art: Any?) {
    val c = Xd.colors
    Box(Modifier.fillMaxSize().background(c.bg)) {
        if (art != null) {
            AsyncImage(
                art, null,
                Modifier.fillMaxSize().blur(36.dp),
                contentScale = ContentScale.Crop,
                alpha = 0.45f,
            )
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(c.bg.copy(alpha = 0.55f), c.bg.copy(alpha = 0.94f)))),
        )
    }
}

/**
 * The controller-mode frame. Pad buttons go to [onPad] first; then Start toggles the guide (when
 * [allowGuide]), LB/RB call [onShoulder] with -1/+1, and LT/RT jump focus. [content] gets the
 * action that opens the guide, which the legend's "≡" entry also uses when it has none of its own.
 */
@Composable
fun CFrame(
    modifier: Modifier,
    art: Any?,
    hints: List<XdHint>,
    onShoulder: ((Int) -> Unit)? = null,
    onPad: ((PadButton) -> Boolean)? = null,
    allowGuide: Boolean = true,
    overlay: (@Composable BoxScope.() -> Unit)? = null,
    content: @Composable BoxScope.(openGuide: () -> Unit) -> Unit,
) {
    val guide = remember { mutableStateOf(false) }
    val openGuide = remember { { guide.value = true } }
    val focus = LocalFocusManager.current
    val keys = CFrameKeyHandler(onPad, allowGuide, onShoulder, guide, focus)
    val withMenu = if (!allowGuide) hints else hints.map {
        if (it.key == MENU_KEY && it.onClick == null) it.copy(onClick = openGuide) else it
    }
    val body = CFrameBoxContent(art, overlay, withMenu, content, openGuide)
    BoxWithConstraints(modifier.fillMaxSize().onPreviewKeyEvent(keys)) {
        with(body) { Content() }
    }
    if (guide.value) CGuide(onDismiss = { guide.value = false })
}

/**
 * The guide: a side panel over the screen with the active profile and the app's main places. Its
 * first entry takes focus; Start or back closes it.
 */
@Composable
private fun CGuide(onDismiss: () -> Unit) {
    val c = Xd.colors
    val nav = LocalXdNavigator.current
    val first = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        XdDialogEdgeToEdge()
        // Runs once the panel is composed in the dialog's window, where the requester attaches.
        LaunchedEffect(Unit) { requestFirstFocus(first) }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .tapOnly(onDismiss)
                .onPreviewKeyEvent(CGuideKeyHandler(onDismiss)),
        ) {
            Column(
                Modifier
                    .fillMaxHeight()
                    .widthIn(max = 340.dp)
                    .fillMaxWidth(0.8f)
                    .background(c.solid(c.sheet))
                    .tapOnly {}
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                val who = nav.gamertag
                Text(
                    if (who != null) stringResource(R.string.xd_guide_active, who) else stringResource(R.string.xd_guide_no_profile),
                    color = c.fg3,
                    style = XdText.labelSm,
                    modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
                )
                fun go(action: () -> Unit): () -> Unit = { onDismiss(); action() }
                GuideItem(XdIcons.home, stringResource(R.string.xd_guide_library), Modifier.focusRequester(first), go { nav.go(XdArea.GAMES) })
                GuideItem(XdIcons.gear, stringResource(R.string.xd_guide_settings), Modifier, go { nav.go(XdArea.SETTINGS) })
                GuideItem(XdIcons.bug, stringResource(R.string.xd_guide_diagnostics), Modifier, go(nav::openDiagnostics))
                GuideItem(XdIcons.info, stringResource(R.string.xd_guide_about), Modifier, go(nav::openAbout))
                HorizontalDivider(thickness = 1.dp, color = c.line, modifier = Modifier.padding(vertical = 6.dp))
                GuideItem(XdIcons.phone, stringResource(R.string.xd_guide_use_touch), Modifier, go { nav.setInputMode(InputMode.TOUCH) })
            }
        }
    }
}

@Composable
private fun GuideItem(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    val c = Xd.colors
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier
            .fillMaxWidth()
            .focusRing(shape)
            .clip(shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = c.fg2, modifier = Modifier.size(20.dp))
        Text(label, color = c.fg, style = XdText.label)
    }
}

/**
 * One entry of the controller section list. Focus moving onto an entry selects it; pressing it
 * selects it again, which a screen may treat as "go" (the featured Play entry starts the game).
 * In [portrait] the entries sit in a row and keep their own width.
 */
@Composable
fun CMenuItem(s: XdSection, selected: Boolean, onSelect: (String) -> Unit, requester: FocusRequester, portrait: Boolean) {
    val c = Xd.colors
    val shape = RoundedCornerShape(12.dp)
    val fill = when {
        s.featured -> c.acc.copy(alpha = if (selected) 0.32f else 0.18f)
        selected -> c.s3
        else -> Color.Transparent
    }
    Row(
        Modifier
            .then(if (portrait) Modifier else Modifier.fillMaxWidth())
            .focusRequester(requester)
            .onFocusChanged { if (it.isFocused && !selected) onSelect(s.id) }
            .focusRing(shape)
            .clip(shape)
            .background(fill)
            .clickable { onSelect(s.id) }
            .padding(horizontal = 14.dp, vertical = if (portrait) 8.dp else 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(s.icon, null, tint = if (selected || s.featured) c.acc else c.fg2, modifier = Modifier.size(20.dp))
        Text(
            s.title,
            color = if (selected) c.fg else c.fg2,
            style = XdText.label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = if (portrait) Modifier else Modifier.weight(1f),
        )
        s.trailing?.let { Text(it, color = c.fg3, style = XdText.labelSm) }
    }
}
