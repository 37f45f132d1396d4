/*
 * Hands out the content storage one holder at a time. acquire suspends while another lease is
 * held and returns once that one is closed.
 */
package fenlefen.compose.core

import kotlinx.coroutines.sync.Mutex
import fenlefen.compose.archive.ContentLease

object StorageAccess {
    private val mutex = Mutex()

    /** True while some lease is held. */
    val isBusy: Boolean get() = mutex.isLocked

    /** Waits for the storage, then holds it until the returned lease is closed. */
    suspend fun acquire(): ContentLease {
        mutex.lock()
        return ContentLease { mutex.unlock() }
    }
}
