/*
 * Controls: buttons, icon buttons, links, switch, chips, segmented picker, drop-down select,
 * text inputs and a stepper. Every control is a focus target with a visible focus ring, so the
 * same screens work with a D-pad as with touch.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each kind sets the fill, ink and resting border that XdButton reads as one Triple. PRIMARY is
 * accent with no border, SECONDARY a raised surface outlined in line2, GHOST stays transparent
 * until focused, and DANGER is a faint error tint with a half-strength error border.
 */
enum class XdButtonKind { PRIMARY, SECONDARY, GHOST, DANGER }

/**
 * SM is 32 dp high with 12 dp side padding, 8 dp corners and a 16 dp icon. MD is 40 dp, 16 dp and
 * 10 dp corners with an 18 dp icon. LG is 50 dp with 22 dp padding, the same corners and icon as
 * MD, and a 16 sp label.
 */
enum class XdButtonSize { SM, MD, LG }

/** A 2 dp ring in the foreground colour while [focused], else the resting [rest] border (if any). */
@Composable
private fun Modifier.ring(focused: Boolean, shape: Shape, rest: Color? = null): Modifier {
    val c = Xd.colors
    // Focus wins over the resting border, so a selected chip that gains focus swaps its accent
    // outline for the 2 dp foreground ring rather than drawing both.
    return when {
        focused -> border(2.dp, c.fg, shape)
        // With no focus and a null [rest], the receiver comes back unchanged and no border is
        // drawn at all.
        rest != null -> border(1.dp, rest, shape)
        else -> this
    }
}

/**
 * A fixed-height button whose colours come from [kind] and whose metrics come from [size]. Focus
 * is read from its own interaction source, so the ring and the GHOST fill follow D-pad focus as
 * well as touch.
 */
@Composable
fun XdButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: XdButtonKind = XdButtonKind.SECONDARY,
    size: XdButtonSize = XdButtonSize.MD,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val c = Xd.colors
    // The same source is handed to clickable below, which reports focus into it;
    // collectIsFocusedAsState turns that into state, so a focus change recomposes the ring and
    // colours.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(if (size == XdButtonSize.SM) 8.dp else 10.dp)
    // GHOST is the only kind whose fill and ink depend on focus. A null third value means ring()
    // draws no resting border.
    val (fill, ink, rest) = when (kind) {
        XdButtonKind.PRIMARY -> Triple(c.acc, c.onAcc, null)
        XdButtonKind.SECONDARY -> Triple(c.s2, c.fg, c.line2)
        XdButtonKind.GHOST -> Triple(if (focused) c.s2 else Color.Transparent, if (focused) c.fg else c.fg2, null)
        XdButtonKind.DANGER -> Triple(c.errText.copy(alpha = 0.16f), c.errText, c.errText.copy(alpha = 0.45f))
    }
    val height = when (size) { XdButtonSize.SM -> 32.dp; XdButtonSize.MD -> 40.dp; XdButtonSize.LG -> 50.dp }
    val pad = when (size) { XdButtonSize.SM -> 12.dp; XdButtonSize.MD -> 16.dp; XdButtonSize.LG -> 22.dp }
    val style = when (size) { XdButtonSize.SM -> XdText.labelSm; XdButtonSize.MD -> XdText.label; XdButtonSize.LG -> XdText.label.copy(fontSize = 16.sp) }
    // Alpha comes first in the chain, so a disabled button dims its ring, fill and label together.
    // Clickable comes before padding, so the side padding is part of the tap target.
    Row(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .height(height)
            .ring(focused, shape, rest)
            .clip(shape)
            .background(fill)
            .clickable(source, LocalIndication.current, enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = pad),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // spacedBy with CenterHorizontally keeps the icon and label together in the middle when
        // the caller's modifier makes the button wider than its content.
        if (icon != null) Icon(icon, null, Modifier.size(if (size == XdButtonSize.SM) 16.dp else 18.dp), tint = ink)
        // The height is fixed, so a long label is cut to one line with an ellipsis instead of
        // growing the button.
        Text(label, style = style, color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A square icon button; [active] lights it in the accent, e.g. a set favourite. */
@Composable
fun XdIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = 40.dp,
    active: Boolean = false,
) {
    val c = Xd.colors
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // No resting colour is passed to ring(), so this button has an outline only while focused.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .size(size)
            .ring(focused, shape)
            .clip(shape)
            .background(if (active) c.acc.copy(alpha = 0.16f) else c.s1)
            .clickable(source, LocalIndication.current, enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is half the button size: 40 dp gives 20 dp, and 34 dp gives 17 dp. The tint
        // goes first to active (accent), then to focused (fg), then to fg2.
        Icon(icon, contentDescription, Modifier.size(size * 0.5f), tint = if (active) c.acc else if (focused) c.fg else c.fg2)
    }
}

/** Accent-coloured text that acts as a link; underlined while focused. */
@Composable
fun XdLink(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, style: TextStyle? = null) {
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // The focus state only toggles the underline, and copy overrides any decoration in the
    // caller's [style]. The 4 dp vertical padding sits after clickable, so it widens the tap area.
    Text(
        text,
        modifier.clickable(source, LocalIndication.current, role = Role.Button, onClick = onClick).padding(vertical = 4.dp),
        color = Xd.colors.acc,
        style = (style ?: XdText.label).copy(textDecoration = if (focused) TextDecoration.Underline else null),
    )
}

/** An on/off switch; [label] and [contentDescription] are read out only, the visible title sits beside it. */
@Composable
fun XdSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String? = null,
    contentDescription: String? = null,
) {
    val c = Xd.colors
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // [contentDescription] takes precedence over [label]. When both are null, no description is
    // added beyond what toggleable itself provides.
    val spoken = contentDescription ?: label
    // The track is 46 by 28 dp, and its 3 dp padding leaves a 40 by 22 dp inner area for the
    // thumb.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .size(46.dp, 28.dp)
            .ring(focused, CircleShape)
            .clip(CircleShape)
            .background(if (checked) c.acc else c.s3)
            .toggleable(checked, source, LocalIndication.current, enabled, Role.Switch, onCheckedChange)
            .then(if (spoken != null) Modifier.semantics { this.contentDescription = spoken } else Modifier)
            .padding(3.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The 22 dp thumb moves by 18 dp, which is 40 − 22, so when checked it sits flush against
        // the right inner edge.
        Box(
            Modifier
                .offset(x = if (checked) 18.dp else 0.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(if (checked) c.onAcc else c.fg2),
        )
    }
}

/** A filter chip with an optional leading icon and trailing count. */
@Composable
fun XdChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    count: Int? = null,
    icon: ImageVector? = null,
) {
    val c = Xd.colors
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // At rest a chip is outlined in accent when selected and in line otherwise; focus replaces
    // either with the foreground ring. selectable reports the chip as a tab.
    Row(
        modifier
            .height(32.dp)
            .ring(focused, CircleShape, if (selected) c.acc else c.line)
            .clip(CircleShape)
            .background(if (selected) c.acc.copy(alpha = 0.18f) else c.s1)
            .selectable(selected, source, LocalIndication.current, role = Role.Tab, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val ink = if (selected) c.fg else c.fg2
        if (icon != null) Icon(icon, null, Modifier.size(16.dp), tint = if (selected) c.acc else c.fg3)
        Text(label, style = XdText.chip, color = ink, maxLines = 1)
        // Only a null count hides the number, so a count of 0 is still shown.
        if (count != null) Text(count.toString(), style = XdText.monoSm, color = c.fg3)
    }
}

/** A horizontally scrolling row of chips. */
@Composable
fun XdChipRow(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // contentPadding comes after horizontalScroll, so it pads the scrolling content. The first and
    // last chips start inset but scroll away with the row.
    Row(
        modifier.horizontalScroll(rememberScrollState()).padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** A thin vertical rule between groups of chips. */
@Composable
fun RowScope.XdChipSeparator() {
    // The rule is 1 by 20 dp, and its 2 dp side padding adds to the row's 8 dp spacing on each
    // side.
    Box(
        Modifier
            .align(Alignment.CenterVertically)
            .padding(horizontal = 2.dp)
            .size(1.dp, 20.dp)
            .background(Xd.colors.line2),
    )
}

/** A segmented picker over [options] (value to label); [compact] is the smaller toolbar size. */
@Composable
fun <T> XdSegmented(
    options: List<Pair<T, String>>,
    value: T,
    onChange: (T) -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    enabled: Boolean = true,
) {
    val c = Xd.colors
    val outer = RoundedCornerShape(10.dp)
    val inner = RoundedCornerShape(8.dp)
    // The outer track is 38 dp high (30 compact) with 3 dp padding, so each segment's 32 dp (24
    // compact) fills it exactly: 38 − 2·3 = 32.
    Row(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .height(if (compact) 30.dp else 38.dp)
            .clip(outer)
            .background(c.s1)
            .border(1.dp, c.line, outer)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each option gets its own remembered source, so each segment tracks focus on its own.
        // Because remember here is tied to the loop position, the sources follow list index rather
        // than value.
        options.forEach { (v, text) ->
            val source = remember { MutableInteractionSource() }
            val focused by source.collectIsFocusedAsState()
            // Matching is by equality. If no option equals [value], no segment is highlighted; if
            // several do, all of them are.
            val on = v == value
            // Passing enabled to selectable makes a disabled picker ignore taps, while the row
            // above still draws it at 40% alpha.
            Box(
                Modifier
                    .ring(focused, inner)
                    .clip(inner)
                    .background(if (on) c.s4 else Color.Transparent)
                    .selectable(on, source, LocalIndication.current, enabled, Role.RadioButton) { onChange(v) }
                    .padding(horizontal = if (compact) 10.dp else 14.dp)
                    .height(if (compact) 24.dp else 32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(text, style = if (compact) XdText.labelSm else XdText.label, color = if (on) c.fg else c.fg2, maxLines = 1)
            }
        }
    }
}

/** A drop-down picker showing the label of [value]; [width] fixes the field's width. */
@Composable
fun <T> XdSelect(
    options: List<Pair<T, String>>,
    value: T,
    onChange: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String? = null,
    width: Dp? = null,
) {
    val c = Xd.colors
    // The open flag lives only in this composable. It is cleared when the menu is dismissed and
    // when an option is picked.
    var open by remember { mutableStateOf(false) }
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    Box(modifier) {
        // With no [width], IntrinsicSize.Max sizes the field to its widest content. A fixed
        // [width] sets the field's size directly.
        Row(
            Modifier
                .then(if (width != null) Modifier.width(width) else Modifier.width(IntrinsicSize.Max))
                .alpha(if (enabled) 1f else 0.4f)
                .height(38.dp)
                .ring(focused, shape, c.line2)
                .clip(shape)
                .background(c.s2)
                .clickable(source, LocalIndication.current, enabled = enabled, role = Role.DropdownList) { open = true }
                .padding(start = 12.dp, end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (label != null) Text(label, style = XdText.labelSm, color = c.fg3, maxLines = 1)
            // With a fixed width, fill = true lets the value text take the leftover space and push
            // the chevron to the end. Without one, it only takes its own width. A value that
            // matches no option shows as blank, and duplicates show the first match's label.
            Text(
                options.firstOrNull { it.first == value }?.second.orEmpty(),
                Modifier.weight(1f, fill = width != null),
                style = XdText.label, color = c.fg, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Icon(XdIcons.chevD, null, Modifier.size(18.dp), tint = c.fg2)
        }
        // The menu anchors to the surrounding Box, so it opens under the field. The sheet colour
        // is passed through solid() for the menu background.
        DropdownMenu(open, { open = false }, containerColor = c.solid(c.sheet), border = BorderStroke(1.dp, c.line2)) {
            options.forEach { (v, text) ->
                DropdownMenuItem(
                    text = { Text(text, style = XdText.body, color = if (v == value) c.acc else c.fg) },
                    onClick = { open = false; onChange(v) },
                    trailingIcon = if (v == value) ({ Icon(XdIcons.check, null, tint = c.acc) }) else null,
                )
            }
        }
    }
}

/** The look shared by the single-line text fields. */
@Composable
private fun XdFieldBox(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    style: TextStyle,
    leading: ImageVector?,
    trailing: (@Composable () -> Unit)?,
) {
    val c = Xd.colors
    val source = remember { MutableInteractionSource() }
    // The source is given to BasicTextField, so this state follows keyboard and D-pad focus. It
    // drives the 2 dp accent border versus the 1 dp line2 border below.
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    BasicTextField(
        value,
        onValueChange,
        modifier.controllerLeaves { value.isEmpty() },
        singleLine = true,
        textStyle = style.copy(color = c.fg),
        cursorBrush = SolidColor(c.acc),
        interactionSource = source,
        decorationBox = { inner ->
            Row(
                Modifier
                    .height(42.dp)
                    .border(if (focused) 2.dp else 1.dp, if (focused) c.acc else c.line2, shape)
                    .clip(shape)
                    .background(c.s1)
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (leading != null) Icon(leading, null, Modifier.size(18.dp), tint = c.fg3)
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn under the editable text in the same Box and only
                    // while the value is empty, so typing the first character replaces it.
                    if (value.isEmpty() && placeholder != null) {
                        Text(placeholder, style = style, color = c.fg3, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // This is the editable text itself; the decoration box must place it, or
                    // nothing can be typed or seen.
                    inner()
                }
                // The trailing slot comes after the weighted box, so it is pinned to the right
                // edge whatever the text length.
                trailing?.invoke()
            }
        },
    )
}

/** A single-line text field; [mono] sets the text in the monospace face. */
@Composable
fun XdTextInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    mono: Boolean = false,
    label: String? = null,
    width: Dp? = null,
    maxWidth: Dp? = null,
) {
    // [width] and [maxWidth] can both apply, so the column takes the fixed width but never more
    // than the cap.
    val sized = modifier
        .then(if (width != null) Modifier.width(width) else Modifier)
        .then(if (maxWidth != null) Modifier.widthIn(max = maxWidth) else Modifier)
    Column(sized, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (label != null) Text(label, style = XdText.labelSm, color = Xd.colors.fg2)
        // The field fills the column's width. The label sits above it instead of inside, and it
        // has no leading icon or trailing slot.
        XdFieldBox(value, onValueChange, Modifier.fillMaxWidth(), placeholder, if (mono) XdText.mono else XdText.body, null, null)
    }
}

/** A search box with a leading magnifier and a clear button while it holds text. */
@Composable
fun XdSearchField(query: String, onQueryChange: (String) -> Unit, placeholder: String, modifier: Modifier) {
    XdFieldBox(
        query, onQueryChange, modifier, placeholder, XdText.body, XdIcons.search,
        if (query.isEmpty()) null else ({ XdIconButton(XdIcons.x, null, { onQueryChange("") }, size = 28.dp) }),
    )
}

/** "−  value  +": [value] shows in a box [width] wide between the two step buttons. */
@Composable
fun XdStepper(
    value: String,
    onDec: () -> Unit,
    onInc: () -> Unit,
    decEnabled: Boolean = true,
    incEnabled: Boolean = true,
    width: Dp = 52.dp,
    modifier: Modifier = Modifier,
) {
    val c = Xd.colors
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The minus glyph is the local MINUS vector below; both step buttons are 34 dp, so their
        // icons are 17 dp.
        XdIconButton(MINUS, null, onDec, enabled = decEnabled, size = 34.dp)
        // The fixed-width box keeps the two buttons from shifting when the value changes length,
        // for example from "9" to "10". The value is set in the numeric monospace style.
        Box(Modifier.width(width), contentAlignment = Alignment.Center) {
            Text(value, style = XdText.monoNum, color = c.fg, maxLines = 1)
        }
        XdIconButton(XdIcons.plus, null, onInc, enabled = incEnabled, size = 34.dp)
    }
}

// The core icon set has no minus sign.
private val MINUS: ImageVector = ImageVector.Builder("Xd.minus", 24.dp, 24.dp, 24f, 24f)
    .addPath(
        pathData = androidx.compose.ui.graphics.vector.addPathNodes("M5 11h14v2H5z"),
        fill = SolidColor(Color.Black),
    )
    .build()
