/*
 * Tests LibraryData's pure filtering, search and sorting over three fixed games. Two of the games
 * have title ids and play records, and the third has neither. One helper builds the data with a
 * chosen sort, and each assertion calls shown or count with a filter and a query. The expected
 * lists are worked out from the fixed timestamps, names and formats.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game
import fenlefen.compose.data.GameCollection
import fenlefen.compose.data.GameFormat
import fenlefen.compose.sessions.TitleActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LibraryDataTest {
    private val halo = Game("Halo 3", "/g/halo.iso", GameFormat.ISO, titleId = "4D5307E6")
    private val forza = Game("Forza", "/g/forza.zar", GameFormat.ZAR, titleId = "4D5309C9")
    /**
     * This game has no title id and no play record, so it can only appear in filters and sorts
     * that don't need one.
     */
    private val braid = Game("braid", "/g/braid/default.xex", GameFormat.XEX)
    /**
     * The second game was played later (200 against 100), which fixes the order in the Recent
     * filter and the RECENT sort.
     */
    private val played = mapOf(
        "4D5307E6" to TitleActivity("4D5307E6", lastPlayedAt = 100, playedMs = 1, runs = 1),
        "4D5309C9" to TitleActivity("4D5309C9", lastPlayedAt = 200, playedMs = 1, runs = 1),
    )

    /**
     * Only the first game is a favorite, and only the second belongs to the "Racing" collection,
     * so each filter below picks exactly one game.
     */
    private fun data(sort: LibrarySort = LibrarySort.NAME_ASC) = LibraryData(
        listOf(halo, forza, braid), setOf(halo.identityKey), played, emptyMap(),
        listOf(GameCollection("Racing", listOf(forza.identityKey))), sort,
    )

    @Test
    fun filtersAndSearchPickTheGames() {
        val d = data()
        assertEquals(listOf(halo), d.shown(LibraryFilter.Favorites, ""))
        assertEquals(listOf(forza), d.shown(LibraryFilter.Collection("Racing"), ""))
        assertEquals(listOf(braid), d.shown(LibraryFilter.Format(GameFormat.XEX), ""))
        // Search ignores case and also matches the title id.
        assertEquals(listOf(halo), d.shown(LibraryFilter.All, "HALO"))
        // "09c9" matches the title id 4D5309C9 only when case is ignored, and it appears in no
        // game name.
        assertEquals(listOf(forza), d.shown(LibraryFilter.All, "09c9"))
        // Recent holds played games only, newest first, whatever the sort.
        assertEquals(listOf(forza, halo), d.shown(LibraryFilter.Recent, ""))
        assertEquals(2, d.count(LibraryFilter.Recent))
        // The formats come back in the same order as the games in the list, each format once.
        assertEquals(listOf(GameFormat.ISO, GameFormat.ZAR, GameFormat.XEX), d.formats)
        // A filter's key must turn back into an equal filter, collection name included.
        assertEquals(LibraryFilter.Collection("Racing"), LibraryFilter.fromKey(LibraryFilter.Collection("Racing").key))
    }

    @Test
    fun sortOrders() {
        // "braid" comes first even though it starts with a lowercase letter. A case-sensitive
        // comparison would put it after the capitalised names, so name sorting ignores case.
        assertEquals(listOf(braid, forza, halo), data().shown(LibraryFilter.All, ""))
        assertEquals(listOf(halo, forza, braid), data(LibrarySort.NAME_DESC).shown(LibraryFilter.All, ""))
        // The FORMAT order here is ISO, ZAR, XEX, the same order as the formats list above. It is
        // not alphabetical, because XEX would then come before ZAR.
        assertEquals(listOf(halo, forza, braid), data(LibrarySort.FORMAT).shown(LibraryFilter.All, ""))
        // Under RECENT the played games come first, newest first (200, then 100), and the
        // never-played game comes last.
        assertEquals(listOf(forza, halo, braid), data(LibrarySort.RECENT).shown(LibraryFilter.All, ""))
    }
}
