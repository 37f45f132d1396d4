/*
 * Writes stub save-state files into a temp folder and checks that SaveStateRepository, reading
 * headers with XsavHeaderReader, marks each slot as loadable, as belonging to another title, or as
 * damaged.
 */
package fenlefen.compose.savestate

import java.io.DataOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class XsavHeaderReaderTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Writes a big-endian header with DataOutputStream: an 8-byte ASCII magic, an int, the ASCII
     * title id, the save time in Unix seconds as a long, then one more long.
     */
    private fun write(file: File, title: String, savedUnix: Long) {
        file.parentFile.mkdirs()
        DataOutputStream(file.outputStream()).use {
            it.write("XSAVSTUB".toByteArray(Charsets.US_ASCII))
            it.writeInt(1)
            it.write(title.toByteArray(Charsets.US_ASCII))
            it.writeLong(savedUnix)
            it.writeLong(1234)
        }
    }

    @Test
    fun slotsShowTheHeaderTimeAndFlagOtherGamesAndDamagedFiles() {
        val repo = SaveStateRepository(tmp.root, XsavHeaderReader)
        // prepareSaveTarget returns a nullable target, so the test asserts that a target exists
        // for each slot.
        write(repo.prepareSaveTarget("0000ABCD", 0)!!.xsavFile, "0000ABCD", 1_700_000_000)
        write(repo.prepareSaveTarget("0000ABCD", 1)!!.xsavFile, "0000EEEE", 1_700_000_000)
        // Plain text gives no readable header, which marks slot 2 as damaged.
        repo.prepareSaveTarget("0000ABCD", 2)!!.xsavFile.writeText("not a save state")

        val slots = repo.listSlots("0000ABCD")
        assertTrue(slots[0].loadable)
        // The header's seconds are scaled to milliseconds: 1_700_000_000 s becomes
        // 1_700_000_000_000 ms.
        assertEquals(1_700_000_000_000L, slots[0].effectiveTimestampMs)
        assertTrue(slots[1].titleMismatch)
        assertTrue(slots[2].corruptHeader)
    }
}
