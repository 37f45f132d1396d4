/*
 * Reports free storage bytes by delegating to ContentCatalog.
 */
package fenlefen.compose.ui.content

suspend fun refreshFreeBytes(): Long = ContentCatalog.freeBytes()
