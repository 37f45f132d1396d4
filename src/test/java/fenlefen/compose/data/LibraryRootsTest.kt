/*
 * Checks LibraryRoots.plan and decode. plan splits the library roots into those to scan, those
 * covered by an earlier scanned root, and those that are unreadable or that the resolver does not
 * know. decode reads the stored root list back.
 */
package fenlefen.compose.data

import org.junit.Assert.assertEquals
import org.junit.Test

class LibraryRootsTest {
    /**
     * Serves as the resolve function; /gone has no entry, so it resolves to null.
     */
    private val canonical = mapOf(
        "/sdcard/Games" to "/storage/emulated/0/Games",
        "/storage/emulated/0/Games/X360/" to "/storage/emulated/0/Games/X360",
        "/storage/emulated/0/Games" to "/storage/emulated/0/Games",
        "/mnt/usb" to "/mnt/usb",
        "/storage/emulated/0/GamesExtra" to "/storage/emulated/0/GamesExtra",
    )

    @Test
    fun planScansOuterRootsOnceAndReportsTheRest() {
        val roots = listOf(
            "/sdcard/Games", "/storage/emulated/0/Games/X360/", "/storage/emulated/0/Games",
            "/mnt/usb", "/storage/emulated/0/GamesExtra", "/gone",
        )
        // /mnt/usb resolves but is not readable, and /gone resolves to nothing, so both end up
        // unavailable.
        val plan = LibraryRoots.plan(roots, canonical::get, readable = { it != "/mnt/usb" })
        // nested and same-location roots are covered by the earlier outer root; a sibling prefix is not nested
        assertEquals(listOf("/sdcard/Games", "/storage/emulated/0/GamesExtra"), plan.scan)
        // The X360 folder resolves inside the place /sdcard/Games resolves to, and the plain Games
        // path resolves to the same place.
        assertEquals(listOf("/storage/emulated/0/Games/X360/", "/storage/emulated/0/Games"), plan.covered)
        assertEquals(listOf("/mnt/usb", "/gone"), plan.unavailable)
    }

    @Test
    fun decodeFallsBackToTheLegacyRootAndDropsRepeats() {
        // Lines are trimmed, blank lines dropped and the repeated /a kept once, and the legacy
        // root is ignored when a stored list exists.
        assertEquals(listOf("/a", "/b"), LibraryRoots.decode("/a\n /b \n\n/a", "/legacy"))
        assertEquals(listOf("/legacy"), LibraryRoots.decode(null, " /legacy "))
        // With nothing stored, the legacy root is used trimmed, and a blank legacy root gives an
        // empty list.
        assertEquals(emptyList<String>(), LibraryRoots.decode(null, "  "))
    }
}
