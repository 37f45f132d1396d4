/*
 * Screen scaffolds. XdSingleScreen is one page with a header (back, icon, title, subtitle,
 * actions) and the touch area chrome. XdSectionedScreen is a page split into sections: in
 * controller mode a CFrame with a section list next to the chosen section; in touch mode a side
 * list of sections in landscape, and in portrait a list that drills into one section at a time.
 * XdSectionHistory records the drill-ins, so BackToLink can offer the way back.
 */
package fenlefen.compose.ui.design

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.R

/** The header icon of the screen being built; XdSingleScreenBody draws it beside the title. */
private val LocalHeaderIcon = staticCompositionLocalOf<ImageVector?> { null }

/**
 * A single page. With an [area], touch mode adds the area rail (landscape) or bottom bar
 * (portrait). [scroll] false hands the content a fixed height, for content that scrolls itself.
 */
@Composable
fun XdSingleScreen(
    title: String,
    onBack: () -> Unit,
    subtitle: String = "",
    icon: ImageVector? = null,
    area: XdArea? = null,
    headerActions: (@Composable RowScope.() -> Unit)? = null,
    scroll: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val showNav = area != null && !Xd.controller
    CompositionLocalProvider(LocalHeaderIcon provides icon) {
        BoxWithConstraints(
            Modifier.fillMaxSize().background(Xd.colors.bg),
            content = xdSingleScreenContent(
                showNav, null, title, subtitle, onBack, headerActions, scroll, content, area ?: XdArea.GAMES,
            ),
        )
    }
}

/** The header row over a padded body column, which scrolls when [scroll] is set. */
@Composable
fun XdSingleScreenBody(
    modifier: Modifier,
    isPortrait: Boolean,
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: (@Composable RowScope.() -> Unit)?,
    scroll: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = Xd.colors
    val icon = LocalHeaderIcon.current
    val side = if (isPortrait) 16.dp else 24.dp
    Column(modifier.windowInsetsPadding(WindowInsets.safeDrawing.part(top = true, end = true))) {
        Row(
            Modifier.fillMaxWidth().padding(start = side - 8.dp, end = side, top = 10.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            XdIconButton(XdIcons.back, stringResource(R.string.xd_back), onBack)
            if (icon != null) Icon(icon, null, tint = c.acc, modifier = Modifier.size(22.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = c.fg, style = XdText.h2, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle.isNotEmpty()) {
                    Text(subtitle, color = c.fg3, style = XdText.note, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            if (actions != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    actions()
                }
            }
        }
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .then(if (scroll) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(start = side, end = side, bottom = if (scroll) 24.dp else 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
        }
    }
}

/**
 * One section of an [XdSectionedScreen]. [group] files it under a heading in the touch list,
 * [trailing] is a small badge (a count), [heading] replaces the title over the content, and
 * [featured] marks the big entry (Play) of a controller list.
 */
data class XdSection(
    val id: String,
    val title: String,
    val icon: ImageVector,
    val group: String? = null,
    val trailing: String? = null,
    val subtitle: String? = null,
    val heading: String? = null,
    val featured: Boolean = false,
    val content: @Composable () -> Unit,
)

/** The section ids drilled into, newest last; it survives recreation through [Saver]. */
@Stable
class XdSectionHistory(initial: List<String> = emptyList()) {
    private val stack = mutableStateListOf<String>().apply { addAll(initial) }

    val current: String? get() = stack.lastOrNull()

    /** The section before [current], the one "back" returns to. */
    val previous: String? get() = stack.getOrNull(stack.size - 2)

    fun push(id: String) {
        if (current != id) stack.add(id)
    }

    /** Drops [current]; the one before becomes current (null when none is left). */
    fun pop() {
        stack.removeLastOrNull()
    }

    /** Starts over at [id]: a move sideways, not a drill-in. */
    fun reset(id: String) {
        stack.clear()
        stack.add(id)
    }

    companion object {
        val Saver: Saver<XdSectionHistory, ArrayList<String>> =
            Saver(save = { ArrayList(it.stack) }, restore = { XdSectionHistory(it) })
    }
}

/** "Back to <previous section>", which pops [history]; nothing when there is no way back. */
@Composable
fun BackToLink(history: XdSectionHistory, sections: List<XdSection>) {
    val prev = history.previous?.let { id -> sections.firstOrNull { it.id == id } } ?: return
    XdLink(stringResource(R.string.xd_back_to, prev.title), { history.pop() })
}

/**
 * A page of sections; [selected] is the id shown and [onSelect] asks for another. In controller
 * mode LB/RB step through the sections and [hint] is the button legend; [onPad] gets pad buttons
 * first. [cover] is drawn in the header and [imageData] is the controller background art.
 * [showGameChips] adds a chip row of all sections over a drilled-in portrait section.
 */
@Composable
fun XdSectionedScreen(
    title: String,
    sections: List<XdSection>,
    selected: String,
    onSelect: (String) -> Unit,
    area: XdArea,
    subtitle: String,
    onBack: () -> Unit,
    icon: ImageVector? = null,
    headerActions: (@Composable RowScope.() -> Unit)? = null,
    showGameChips: Boolean = false,
    cover: (@Composable () -> Unit)? = null,
    imageData: Any? = null,
    hint: List<XdHint>? = null,
    onPad: ((PadButton) -> Boolean)? = null,
) {
    val current = sections.firstOrNull { it.id == selected } ?: sections.firstOrNull()
    CompositionLocalProvider(LocalHeaderIcon provides icon) {
        if (Xd.controller) {
            ControllerSections(title, subtitle, sections, current, onSelect, cover, imageData, hint, onPad)
        } else {
            TouchSections(title, subtitle, sections, selected, current, onSelect, area, onBack, headerActions, showGameChips, cover)
        }
    }
}

@Composable
private fun ControllerSections(
    title: String,
    subtitle: String,
    sections: List<XdSection>,
    current: XdSection?,
    onSelect: (String) -> Unit,
    cover: (@Composable () -> Unit)?,
    imageData: Any?,
    hint: List<XdHint>?,
    onPad: ((PadButton) -> Boolean)?,
) {
    val ids = sections.map { it.id }
    val requesters = remember(ids) { ids.associateWith { FocusRequester() } }
    // LB/RB move the selection and the focus with it, stopping at either end.
    val step: (Int) -> Unit = { delta ->
        if (sections.isNotEmpty()) {
            val next = sections[(sections.indexOf(current) + delta).coerceIn(0, sections.lastIndex)]
            onSelect(next.id)
            requestFirstFocus(requesters.getValue(next.id))
        }
    }
    CFrame(Modifier, imageData, hint.orEmpty(), onShoulder = step, onPad = onPad) { _ ->
        BoxWithConstraints(Modifier.fillMaxSize()) {
            val portrait = maxHeight > maxWidth
            val item = CSectionedMenuItem(current, onSelect, requesters, portrait)
            LaunchedEffect(Unit) { current?.let { requestFirstFocus(requesters.getValue(it.id)) } }
            if (portrait) {
                Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    SectionsHeader(title, subtitle, cover)
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        sections.forEach { item.MenuItem(it) }
                    }
                    SectionPane(current, Modifier.weight(1f).fillMaxWidth())
                }
            } else {
                Row(Modifier.fillMaxSize().padding(start = 24.dp, end = 24.dp, top = 20.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    Column(
                        Modifier.width(300.dp).fillMaxHeight().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        SectionsHeader(title, subtitle, cover)
                        sections.forEach { item.MenuItem(it) }
                    }
                    SectionPane(current, Modifier.weight(1f).fillMaxHeight())
                }
            }
        }
    }
}

@Composable
private fun SectionsHeader(title: String, subtitle: String, cover: (@Composable () -> Unit)?) {
    val c = Xd.colors
    Column(Modifier.padding(bottom = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (cover != null) Box(Modifier.width(120.dp)) { cover() }
        Text(title, color = c.fg, style = XdText.h2, maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (subtitle.isNotEmpty()) Text(subtitle, color = c.fg3, style = XdText.note, maxLines = 2)
    }
}

/** The chosen section's heading, lead text and content, scrolled on its own. */
@Composable
private fun SectionPane(section: XdSection?, modifier: Modifier, top: @Composable () -> Unit = {}) {
    val c = Xd.colors
    key(section?.id) {
        Column(modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            top()
            if (section != null) {
                Text(section.heading ?: section.title, color = c.fg, style = XdText.h2)
                section.subtitle?.let { Text(it, color = c.fg3, style = XdText.note) }
                section.content()
            }
        }
    }
}

@Composable
private fun TouchSections(
    title: String,
    subtitle: String,
    sections: List<XdSection>,
    selected: String,
    current: XdSection?,
    onSelect: (String) -> Unit,
    area: XdArea,
    onBack: () -> Unit,
    headerActions: (@Composable RowScope.() -> Unit)?,
    showGameChips: Boolean,
    cover: (@Composable () -> Unit)?,
) {
    val history = rememberSaveable(saver = XdSectionHistory.Saver) { XdSectionHistory() }
    // The history leads: a drill-in or a back step asks the caller for that section.
    LaunchedEffect(history.current) { history.current?.let { if (it != selected) onSelect(it) } }
    // A section chosen from inside another one's content counts as a drill-in.
    LaunchedEffect(selected) { if (history.current != null && history.current != selected) history.push(selected) }
    BoxWithConstraints(Modifier.fillMaxSize().background(Xd.colors.bg)) {
        if (maxHeight > maxWidth) {
            Column(Modifier.fillMaxSize()) {
                val open = history.current?.let { id -> sections.firstOrNull { it.id == id } }
                BackHandler(enabled = open != null) { history.pop() }
                if (open == null) {
                    XdSingleScreenBody(Modifier.weight(1f), true, title, subtitle, onBack, headerActions, true) {
                        if (cover != null) Box(Modifier.width(120.dp)) { cover() }
                        SectionList(sections, null) { history.push(it) }
                    }
                } else {
                    XdSingleScreenBody(Modifier.weight(1f), true, open.title, title, { history.pop() }, headerActions, false) {
                        if (showGameChips) {
                            XdChipRow {
                                sections.forEach { s -> XdChip(s.title, s.id == open.id, { history.push(s.id) }) }
                            }
                        }
                        SectionPane(open, Modifier.weight(1f).fillMaxWidth()) { SectionBackLink(history, sections).Content() }
                    }
                }
                BBottomBar(area)
            }
        } else {
            Row(Modifier.fillMaxSize()) {
                BRail(area)
                // Landscape always shows a section, so the history starts at it.
                LaunchedEffect(Unit) { if (history.current == null) history.reset(selected) }
                XdSingleScreenBody(Modifier.weight(1f), false, title, subtitle, onBack, headerActions, false) {
                    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                        Column(Modifier.width(240.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
                            if (cover != null) Box(Modifier.width(140.dp).padding(bottom = 12.dp)) { cover() }
                            SectionList(sections, current?.id) { history.reset(it) }
                        }
                        SectionPane(current, Modifier.weight(1f).fillMaxHeight()) {
                            NestedSectionBackLink(history, sections).Content()
                        }
                    }
                }
            }
        }
    }
}

/** The touch section list, under a heading per [XdSection.group]. */
@Composable
private fun SectionList(sections: List<XdSection>, selected: String?, onOpen: (String) -> Unit) {
    val c = Xd.colors
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        var group: String? = null
        for (s in sections) {
            if (s.group != null && s.group != group) {
                Text(
                    s.group.uppercase(),
                    color = c.fg3,
                    style = XdText.tiny,
                    modifier = Modifier.padding(start = 12.dp, top = 14.dp, bottom = 4.dp),
                )
            }
            group = s.group
            val shape = RoundedCornerShape(10.dp)
            val on = s.id == selected
            Row(
                Modifier
                    .fillMaxWidth()
                    .focusRing(shape)
                    .clip(shape)
                    .background(if (on) c.s3 else Color.Transparent)
                    .clickable { onOpen(s.id) }
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(s.icon, null, tint = if (on) c.acc else c.fg2, modifier = Modifier.size(20.dp))
                Text(s.title, color = if (on) c.fg else c.fg2, style = XdText.label, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                s.trailing?.let { Text(it, color = c.fg3, style = XdText.labelSm) }
                if (selected == null) Icon(XdIcons.chevR, null, tint = c.fg3, modifier = Modifier.size(18.dp))
            }
        }
    }
}
