/*
 * Short texts the library shows about a game: its format, compatibility status, disc badge, when
 * it was last played and for how long, and byte sizes.
 */
package fenlefen.compose.ui.library

import android.text.format.DateUtils
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat
import fenlefen.compose.sessions.TitleActivity
import fenlefen.compose.ui.design.BadgeTone
import java.util.Locale

/** Label of a game format: the image kinds by their extension, a folder game as "XEX". */
@Composable
fun formatLabel(format: GameFormat): String = when (format) {
    GameFormat.XEX -> stringResource(R.string.xd_fmt_xex)
    else -> format.name
}

@JvmName("formatLabelOf")
@Composable
fun GameFormat.formatLabel(): String = formatLabel(this)

/** A byte count in the largest binary unit that keeps it at 1 or more, e.g. "1.5 MB". */
fun formatSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
}

/** The tone a compatibility status is drawn in; unrated is neutral. */
fun tone(status: CompatStatus?): BadgeTone = when (status) {
    null -> BadgeTone.NEUTRAL
    CompatStatus.NOTHING -> BadgeTone.ERROR
    CompatStatus.BOOTS, CompatStatus.INTRO -> BadgeTone.WARN
    CompatStatus.IN_GAME -> BadgeTone.ACCENT
    CompatStatus.PLAYABLE -> BadgeTone.OK
}

/** A one-word compatibility label for pills and cards. */
@Composable
fun compatShortText(status: CompatStatus?): String = when (status) {
    null -> stringResource(R.string.xd_compat_not_rated)
    CompatStatus.NOTHING -> stringResource(R.string.xd_compat_nothing_short)
    CompatStatus.BOOTS -> stringResource(R.string.xd_compat_boots_short)
    CompatStatus.INTRO -> stringResource(R.string.xd_compat_intro_short)
    CompatStatus.IN_GAME -> stringResource(R.string.xd_compat_ingame_short)
    CompatStatus.PLAYABLE -> stringResource(R.string.compat_playable)
}

/** The full label of a compatibility status. */
@Composable
fun CompatStatus.compatStatusText(): String = stringResource(
    when (this) {
        CompatStatus.NOTHING -> R.string.compat_nothing
        CompatStatus.BOOTS -> R.string.compat_boots
        CompatStatus.INTRO -> R.string.compat_intro
        CompatStatus.IN_GAME -> R.string.compat_in_game
        CompatStatus.PLAYABLE -> R.string.compat_playable
    },
)

/** When the title was last played, relative to now ("3 days ago"); null when never. */
fun playedAgo(a: TitleActivity?): String? = a?.let {
    DateUtils.getRelativeTimeSpanString(it.lastPlayedAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        .toString()
}

/** Total time played, as "2h 05m" or "12m"; null when never played. */
fun playTime(a: TitleActivity?): String? {
    if (a == null || a.playedMs <= 0) return null
    val minutes = a.playedMs / 60_000
    return if (minutes >= 60) "%dh %02dm".format(minutes / 60, minutes % 60) else "${minutes}m"
}

/** "Disc n" on a disc of a multi-disc title; null for single-disc games. */
@Composable
fun discBadge(game: Game): String? =
    if (game.isMultiDisc) stringResource(R.string.xd_lib_disc_badge, game.discNumber) else null

@JvmName("discBadgeOf")
@Composable
fun Game.discBadge(): String? = discBadge(this)
