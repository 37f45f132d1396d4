/*
 * Checks the first-run checks as pure functions. The device checks map a GPU name, an ABI list and
 * an SDK level to kinds and statuses, the folder check covers its three cases, and guestLocale
 * keeps only the language and country it has ids for.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.ui.library.FirstRun.Kind
import fenlefen.compose.ui.library.FirstRun.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class FirstRunTest {
    @Test
    fun checksFollowThePhone() {
        // A GPU name, an ABI list that includes arm64-v8a, and SDK 34 give three passing checks,
        // in this order.
        val good = FirstRun.deviceChecks("Adreno 740", listOf("arm64-v8a", "armeabi-v7a"), 34)
        assertEquals(listOf(Kind.GPU_OK, Kind.ARM64_OK, Kind.ANDROID_OK), good.map { it.kind })
        // The GPU check carries the name for its message.
        assertEquals("Adreno 740", good[0].arg)
        // No GPU, no arm64 ABI and SDK 29 give the three failing kinds.
        val bad = FirstRun.deviceChecks(null, listOf("x86_64"), 29)
        assertEquals(listOf(Kind.GPU_NONE, Kind.ARM64_NONE, Kind.ANDROID_OLD), bad.map { it.kind })
        // A missing arm64 ABI blocks.
        assertEquals(Status.BLOCKED, bad[1].status)
        assertEquals(Kind.FOLDER_SET, FirstRun.folderCheck(hasFolder = true, supported = true).kind)
        assertEquals(Kind.FOLDER_UNSET, FirstRun.folderCheck(hasFolder = false, supported = true).kind)
        // An unsupported folder is reported as such even when a folder is set.
        assertEquals(Kind.FOLDER_UNSUPPORTED, FirstRun.folderCheck(hasFolder = true, supported = false).kind)
    }

    @Test
    fun guestLocaleKeepsOnlyWhatTheConsoleHas() {
        val de = FirstRun.guestLocale("de", "DE")
        // The test pins these ids for German in Germany; the labels keep the codes that were
        // passed in.
        assertEquals(3 to 24, de.languageId to de.countryId)
        assertEquals("de" to "DE", de.languageLabel to de.countryLabel)
        assertEquals(103, FirstRun.guestLocale("en", "US").countryId)
        assertEquals(8, FirstRun.guestLocale("zh", "TW").languageId)
        // An unknown language with no country keeps nothing, so any is false.
        assertFalse(FirstRun.guestLocale("xx", "").any)
    }
}
