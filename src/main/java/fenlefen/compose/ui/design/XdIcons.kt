/*
 * The icon set. Icons the material core set has come from there; the rest are small 24 dp line
 * drawings built here from path data (2 dp round strokes), tinted like any other Icon.
 */
package fenlefen.compose.ui.design

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Material icons are referenced straight from the library, while each line icon is parsed and
 * built once, the first time anything reads this object, and is then reused. The names are the
 * keys screens use, so renaming one means changing every caller.
 */
object XdIcons {
    val plus = Icons.Filled.Add
    /**
     * The AutoMirrored icons here and at chevR and exit flip horizontally in right-to-left
     * layouts; the others do not.
     */
    val back = Icons.AutoMirrored.Filled.ArrowBack
    val check = Icons.Filled.Check
    val checkCircle = Icons.Filled.CheckCircle
    val x = Icons.Filled.Close
    val trash = Icons.Filled.Delete
    val home = Icons.Filled.Home
    val info = Icons.Outlined.Info
    val lock = Icons.Filled.Lock
    val more = Icons.Filled.MoreVert
    val play = Icons.Filled.PlayArrow
    val refresh = Icons.Filled.Refresh
    val search = Icons.Filled.Search
    val gear = Icons.Filled.Settings
    val share = Icons.Filled.Share
    /**
     * star and starFilled are an outlined and filled pair, so a toggle can swap them without
     * changing size; warn and alert below pair up the same way.
     */
    val star = Icons.Outlined.Star
    val starFilled = Icons.Filled.Star
    val warn = Icons.Outlined.Warning
    val alert = Icons.Filled.Warning
    val user = Icons.Filled.Person
    val chevD = Icons.Filled.KeyboardArrowDown
    val chevR = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val exit = Icons.AutoMirrored.Filled.ExitToApp
    val pin = Icons.Filled.Place

    /**
     * Each "M" starts a new subpath, so one string holds several separate strokes. Fill is null,
     * so closed shapes stay hollow. The black stroke only serves as a mask that Icon's tint
     * recolours. A 2-unit stroke in a 24-unit viewport keeps about one twelfth of the icon's size
     * at any scale.
     */
    val reset = line("reset", "M3 12a9 9 0 1 0 3-6.7 M3 4v5h5")
    /**
     * restart differs from reset in the arc's sweep flag (1 instead of 0) and the mirrored x
     * values. This turns the arrow the other way, and the closed "z" triangle adds a play mark
     * inside.
     */
    val restart = line("restart", "M21 12a9 9 0 1 1-3-6.7 M21 4v5h-5 M10 9v6l5-3z")
    val phone = line("phone", "M7 2h10v20H7z M11 18h2")
    val ab = line("ab", "M3 18l4-12 4 12 M4.5 14h5 M14 6h3.5a3 3 0 0 1 0 6H14z M14 12h4a3 3 0 0 1 0 6h-4z")
    val box = line("box", "M3 7l9-4 9 4v10l-9 4-9-4z M3 7l9 4 9-4 M12 11v10")
    val bug = line(
        "bug",
        "M8 10a4 4 0 0 1 8 0v5a4 4 0 0 1-8 0z M12 10v9 M4 13h4 M16 13h4 M5 8l3 2 M19 8l-3 2 " +
            "M5 19l3-2 M19 19l-3-2 M10 6l-1-3 M14 6l1-3",
    )
    val chart = line("chart", "M4 20h16 M7 16v-5 M12 16V6 M17 16v-8")
    val chip = line(
        "chip",
        "M7 7h10v10H7z M10 10h4v4h-4z M9 3v4 M15 3v4 M9 17v4 M15 17v4 M3 9h4 M3 15h4 M17 9h4 M17 15h4",
    )
    /**
     * A full circle is drawn as two 180 degree arcs because a single arc whose start and end meet
     * draws nothing. Here the first goes from (12,3) down to (12,21) and the second goes back up.
     * disc, globe and xCircle use the same pattern.
     */
    val clock = line("clock", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M12 7v5l3 2")
    val code = line("code", "M8 7l-5 5 5 5 M16 7l5 5-5 5 M14 4l-4 16")
    val copy = line("copy", "M9 9h11v11H9z M5 15H4V4h11v1")
    val cpu = line(
        "cpu",
        "M5 5h14v14H5z M9 9h6v6H9z M9 2v3 M15 2v3 M9 19v3 M15 19v3 M2 9h3 M2 15h3 M19 9h3 M19 15h3",
    )
    /**
     * The inner ring uses the same two-arc pattern with radius 2.5, going from y 9.5 to 14.5 and
     * back.
     */
    val disc = line("disc", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M12 9.5a2.5 2.5 0 1 0 0 5a2.5 2.5 0 1 0 0-5z")
    val download = line("download", "M12 4v11 M7 10l5 5 5-5 M4 20h16")
    val folder = line("folder", "M3 6a1 1 0 0 1 1-1h5l2 2h9a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1z")
    /**
     * Segments such as "h.01" are only 0.01 long, but round caps add 1 unit on each side. Each one
     * shows as a dot about 2 units wide, used here for the face buttons.
     */
    val gamepad = line(
        "gamepad",
        "M7 8h10a4 4 0 0 1 4 4v2a3 3 0 0 1-5.4 1.8L14.5 14h-5l-1.1 1.8A3 3 0 0 1 3 14v-2a4 4 0 0 1 4-4z " +
            "M7 10v4 M5 12h4 M15.5 11h.01 M17.5 13h.01",
    )
    val globe = line(
        "globe",
        "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M3 12h18 M12 3c2.5 2.5 3.5 5.5 3.5 9s-1 6.5-3.5 9c-2.5-2.5-3.5-5.5-3.5-9s1-6.5 3.5-9z",
    )
    val image = line("image", "M4 5h16v14H4z M4 16l5-5 4 4 2-2 5 5 M15.5 9h.01")
    /**
     * The "h1" keys grow to about 3 units wide once the round caps are added, and the "h.5" key to
     * about 2.5.
     */
    val keyboard = line("keyboard", "M3 7h18v10H3z M6.5 10.5h1 M10.5 10.5h1 M14.5 10.5h1 M17 10.5h.5 M8 14h8")
    val layers = line("layers", "M12 3l9 5-9 5-9-5z M3 13l9 5 9-5")
    val link = line(
        "link",
        "M10 14a4 4 0 0 0 5.7 0l3-3a4 4 0 0 0-5.7-5.7l-1 1 M14 10a4 4 0 0 0-5.7 0l-3 3a4 4 0 0 0 5.7 5.7l1-1",
    )
    val monitor = line("monitor", "M3 4h18v12H3z M8 20h8 M12 16v4")
    val move = line("move", "M12 3v18 M3 12h18 M9 6l3-3 3 3 M9 18l3 3 3-3 M6 9l-3 3 3 3 M18 9l3 3-3 3")
    /**
     * Each corner of the outline is a radius 2.8 arc, so the rounding stays the same after the 45
     * degree turn. The four "h.01" dots show up in the middle.
     */
    val patch = line(
        "patch",
        "M4.9 14.5L14.5 4.9a2.8 2.8 0 0 1 4 0l.6.6a2.8 2.8 0 0 1 0 4L9.5 19.1a2.8 2.8 0 0 1-4 0l-.6-.6a2.8 2.8 0 0 1 0-4z " +
            "M10.5 10.5h.01 M13.5 13.5h.01 M10.5 13.5h.01 M13.5 10.5h.01",
    )
    val save = line("save", "M5 4h11l3 3v12a1 1 0 0 1-1 1H6a1 1 0 0 1-1-1z M8 4v5h7V4 M8 20v-6h8v6")
    val sd = line("sd", "M9 3h8a1 1 0 0 1 1 1v16a1 1 0 0 1-1 1H7a1 1 0 0 1-1-1V6z M10 6v3 M13 6v3 M16 6v3")
    /**
     * The lower edge is two cubic curves that meet at (12,21). "V6z" climbs the left side and
     * closes back at the top point.
     */
    val shield = line("shield", "M12 3l8 3v6c0 5-3.5 8-8 9-4.5-1-8-4-8-9V6z")
    val sliders = line("sliders", "M4 7h9 M17 7h3 M4 17h3 M11 17h9 M15 5v4 M9 15v4")
    val spark = line("spark", "M12 3l2 7 7 2-7 2-2 7-2-7-7-2 7-2z")
    val timeline = line("timeline", "M3 12h18 M7 8v8 M12 5v14 M17 9v6")
    val vibrate = line("vibrate", "M8 4h8v16H8z M4 8v8 M20 8v8 M1.5 10v4 M22.5 10v4")
    val xCircle = line("xCircle", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M9 9l6 6 M15 9l-6 6")
    /**
     * The short strokes alternate between x 11 and 13 to form the zipper teeth, ending in a 2 by 3
     * box for the pull tab.
     */
    val zip = line("zip", "M6 3h9l4 4v14H6z M11 3v2 M13 5v2 M11 7v2 M13 9v2 M11 12h2v3h-2z")
}

/** A 24 dp line icon from SVG-style path data, drawn with round 2 dp strokes. */
private fun line(name: String, path: String): ImageVector =
    ImageVector.Builder(name = "Xd.$name", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .addPath(
            pathData = addPathNodes(path),
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
        .build()
