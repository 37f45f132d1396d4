/*
 * Adapts a CatalogHttp into a plain (String) -> ByteArray function, so fetching can be passed
 * wherever a lambda is expected.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.compatibility.CatalogHttp

/**
 * Function wrapper that forwards to the receiver's `CatalogHttp.fetch`.
 */
internal class CatalogFetchFunction(private val receiver: CatalogHttp) : (String) -> ByteArray {
    override fun invoke(url: String): ByteArray = receiver.fetch(url)
}
