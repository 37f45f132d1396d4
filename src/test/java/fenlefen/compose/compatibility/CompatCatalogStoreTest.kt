/*
 * Checks CompatCatalogStore.refresh. Against a catalog server started in-process, the results are
 * Updated, then Unchanged on a repeat, then Failed once the server is stopped. The second test
 * passes its own address lambda and fetch function. Refresh is Refused while the address is null.
 * It is Refused again when the fetched catalog's sequence is older than the stored one, and the
 * stored catalog stays in place. The store keeps its catalog in a file under the temporary folder.
 */
package fenlefen.compose.compatibility

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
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
class CompatCatalogStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The stand-in catalog server of stubs/catalog, started in-process on a free port. */
    private fun startServer(dir: File): HttpServer =
        Class.forName("CatalogServer").getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, dir.toPath(), 0) as HttpServer

    @Test
    fun refreshGivesUpdatedThenUnchangedThenFailedWhenTheServerIsGone() = runBlocking {
        val served = tmp.newFolder("served")
        // The served file is named by the lowercase title id while the lookup below uses
        // uppercase, and the title is still found.
        File(served, "4d5307e6.json").writeText(
            """{"reports":[{"status":"PLAYABLE","appVersion":"0.5.0","gpuDevice":"Adreno 740","createdAt":1}]}""",
        )
        val server = startServer(served)
        val base = "http://127.0.0.1:${server.address.port}"
        // The base address is read through the lambda on each refresh, and fetching goes through
        // CatalogHttp.
        val store = CompatCatalogStore(File(tmp.root, "catalog.json"), { base }, CatalogHttp()::fetch)

        assertEquals(CompatCatalogStore.Refresh.Updated(1), store.refresh())
        assertEquals(CompatStatus.PLAYABLE, store.title("4D5307E6")?.reports?.single()?.status)
        assertEquals(CompatCatalogStore.Refresh.Unchanged, store.refresh())

        server.stop(0)
        assertTrue(store.refresh() is CompatCatalogStore.Refresh.Failed)
    }

    @Test
    fun refreshRefusesWithoutAnAddressAndRefusesAnOlderCatalog() = runBlocking {
        var sequence = 5
        var base: String? = null
        // The fetch ignores its input and returns a catalog holding only the current value of
        // sequence, so changing that variable changes what the next refresh receives.
        val store = CompatCatalogStore(File(tmp.root, "c.json"), { base }, { """{"sequence":$sequence}""".toByteArray() })

        assertTrue(store.refresh() is CompatCatalogStore.Refresh.Refused)
        base = "http://catalog.invalid"
        // Once the address is set, the same store updates, and Updated carries the fetched
        // sequence 5.
        assertEquals(CompatCatalogStore.Refresh.Updated(5), store.refresh())
        sequence = 4
        assertTrue(store.refresh() is CompatCatalogStore.Refresh.Refused)
        // The refused sequence 4 leaves the stored catalog at 5.
        assertEquals(5L, store.catalog()?.sequence)
    }
}
