/*
 * Starts a community config server in the same process and drives it with two CommunityConfigs
 * clients. The clients have different tokens, the same device and separate folders. One client
 * shares a draft. The other finds it, votes on it and is refused when it tries to delete it. Then
 * the owner deletes it and the entry is gone from searches. Once the server stops, a search must
 * fail with a NETWORK failure.
 */
package fenlefen.compose.community

import com.sun.net.httpserver.HttpServer
import fenlefen.compose.compatibility.CompatStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Path

// Under Robolectric: okhttp reads android.os.Build, which only the sandbox can initialise.
@RunWith(RobolectricTestRunner::class)
class CommunityConfigsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The stand-in community server of stubs/community, started in-process on a free port. */
    private fun startServer(dir: File): HttpServer =
        Class.forName("CommunityServer").getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, dir.toPath(), 0) as HttpServer

    @Test
    fun shareSearchVoteDeleteAgainstTheStandInServer() {
        val server = startServer(tmp.newFolder("server"))
        val base = "http://127.0.0.1:${server.address.port}/"
        val phone = CommunityConfig.Device(model = "Pixel", gpu = "Adreno 740")
        val mine = CommunityConfigs(base, "token-a", phone, "1.0", tmp.newFolder("a"))
        val other = CommunityConfigs(base, "token-b", phone, "1.0", tmp.newFolder("b"))
        try {
            // Of the two settings only the GPU one reaches the server, so General|launch_module is
            // the one the draft skips.
            val draft = CommunityConfigs.draft("4d5307e6", mapOf("GPU|async_shader_compilation" to "false", "General|launch_module" to "x.xex"))
            assertEquals(1, draft.skipped)
            val shared = mine.share(draft, "Sharp", "2x", CompatStatus.PLAYABLE)
            assertTrue(shared.yours)

            val found = other.search("4D5307E6").entries.single()
            // The other client sees the same id, but yours is false because it did not share the
            // entry.
            assertEquals(shared.id to false, found.id to found.yours)
            assertEquals(mapOf("GPU|async_shader_compilation" to "false"), found.settings)
            // cached() for the title gives back the entry the search just found.
            assertEquals(found.id, other.cached("4D5307E6")?.entries?.single()?.id)

            val voted = other.vote(found.id, 1)
            // One up vote from this client gives 1 up, 0 down and its own vote recorded as 1.
            assertEquals(Triple(1, 0, 1), Triple(voted.votesUp, voted.votesDown, voted.myVote))

            val refused = runCatching { other.delete(found.id) }.exceptionOrNull() as CommunityConfigs.Failure
            assertEquals(CommunityConfigs.Kind.FORBIDDEN, refused.kind)
            mine.delete(shared.id)
            assertTrue(other.search("4D5307E6").entries.isEmpty())
        } finally {
            server.stop(0)
        }
        // The server is already stopped here, so the request cannot connect.
        val gone = runCatching { mine.search("4D5307E6") }.exceptionOrNull() as CommunityConfigs.Failure
        assertEquals(CommunityConfigs.Kind.NETWORK, gone.kind)
    }
}
