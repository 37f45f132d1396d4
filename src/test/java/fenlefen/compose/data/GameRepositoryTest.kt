/*
 * Builds a small games folder on disk and checks GameRepository.scan and GameHeaders.read. The
 * scan finds one ISO by its extension and one folder game by its default.xex, and reads title,
 * media and disc numbers from the XEX header. It reports roots it cannot reach and keeps its
 * result as the cache. After the folder game is deleted, missingTitles names it as gone and also
 * lists a title known only from a path outside every root. The second test lays out a disc image
 * by hand, so the header is found by walking the disc's folder tree.
 */
package fenlefen.compose.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class GameRepositoryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** A minimal XEX2 header whose execution info names the title 4D5307E6, disc 1 of 2. */
    private fun xex(): ByteArray = ByteBuffer.allocate(56)
        .putInt(0x58455832).putInt(0).putInt(56).putInt(0).putInt(0).putInt(1) // magic .. optional header count
        .putInt(0x00040006).putInt(32) // execution info at 32
        .putInt(0x1234).putInt(0).putInt(0).putInt(0x4D5307E6).put(0).put(0).put(1).put(2).putInt(0)
        .array()

    @Test
    fun scanFindsGamesByFormatAndReportsTheOneThatWentMissing() = runBlocking {
        val root = tmp.newFolder("Games")
        File(root, "Halo/inner").mkdirs()
        File(root, "Halo/default.xex").writeBytes(xex())
        File(root, "Halo/inner/not-a-game.iso").writeText("x") // inside a folder game: not walked
        File(root, "Sub").mkdirs()
        // The uppercase .ISO still matches, and the file sits one folder down, so loose files
        // below the root are found.
        File(root, "Sub/Blue Dragon.ISO").writeBytes(ByteArray(4096))
        // A text file matches no format and is not listed.
        File(root, "readme.txt").writeText("x")
        val repo = GameRepository(tmp.newFolder("state"))

        // The missing root does not stop the scan; it comes back in unavailableRoots.
        val first = repo.scan(listOf(root.path, "/no/such/folder"))
        // Games are sorted by name: the ISO is named by its file name without extension, the
        // folder game by its folder.
        assertEquals(listOf("Blue Dragon", "Halo"), first.games.map { it.name })
        assertEquals(listOf(GameFormat.ISO, GameFormat.XEX), first.games.map { it.format })
        val halo = first.games[1]
        assertEquals(listOf("4D5307E6", "00001234", 1, 2), listOf(halo.titleId, halo.mediaId, halo.discNumber, halo.discCount))
        // The zero-filled ISO yields no title id.
        assertEquals(null, first.games[0].titleId)
        assertEquals(listOf("/no/such/folder"), first.unavailableRoots)
        // scan stores its result, which cachedGames returns.
        assertEquals(first.games, repo.cachedGames())

        File(root, "Halo").deleteRecursively()
        val second = repo.scan(listOf(root.path))
        // Halo is known from the first scan and is now FILE_GONE at its folder. 4541080F comes
        // only from the map, its path lies under no scanned root, and it is reported OUTSIDE,
        // named from its file name.
        val missing = repo.missingTitles(second.games, second.unavailableRoots, mapOf("4541080F" to "/elsewhere/Orange Box.iso"))
        assertEquals(
            listOf(
                MissingTitle("4D5307E6", "Halo", File(root, "Halo").path, MissingTitle.Reason.FILE_GONE),
                MissingTitle("4541080F", "Orange Box", "/elsewhere/Orange Box.iso", MissingTitle.Reason.OUTSIDE),
            ),
            missing,
        )
    }

    @Test
    fun discImageHeaderIsReadFromDefaultXexInTheDiscFileSystem() {
        val sector = 2048
        // The disc structures are little-endian, while the XEX copied in keeps the byte order
        // xex() wrote.
        val image = ByteBuffer.allocate(35 * sector).order(ByteOrder.LITTLE_ENDIAN)
        image.position(32 * sector)
        // After the magic come the root folder's sector, 33, and its size of one sector.
        image.put("MICROSOFT*XBOX*MEDIA".toByteArray()).putInt(33).putInt(sector) // root folder: sector 33
        // root folder: "a.txt" whose right child (at 20 bytes = 5 dwords) is DEFAULT.XEX at sector 34
        image.position(33 * sector)
        // An entry holds two 16-bit child offsets in dwords, start sector, size, an attribute
        // byte, name length and name; the pad byte brings this first entry to 20 bytes so the
        // right child lands where its offset of 5 says.
        image.putShort(0).putShort(5).putInt(0).putInt(0).put(0x20).put(5).put("a.txt".toByteArray()).put(0)
        // The size of 56 matches the length of the xex() block placed at sector 34.
        image.putShort(0).putShort(0).putInt(34).putInt(56).put(0x20).put(11).put("DEFAULT.XEX".toByteArray())
        image.position(34 * sector)
        image.put(xex())
        val iso = tmp.newFile("Blue Dragon (Disc 1).iso").apply { writeBytes(image.array()) }

        assertEquals(GameHeaders.Header("4D5307E6", "00001234", 1, 2), GameHeaders.read(iso, GameFormat.ISO))
    }
}
