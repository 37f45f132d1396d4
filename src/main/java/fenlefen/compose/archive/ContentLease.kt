/*
 * Proof that the holder has the content storage to itself. Work that changes the content root
 * (installing, deleting, moving to the trash, profile changes) runs while one lease is held;
 * closing it lets the next holder in. Closing twice releases once.
 */
package fenlefen.compose.archive

import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

class ContentLease internal constructor(private val release: () -> Unit) : Closeable {
    private val open = AtomicBoolean(true)

    /** True until the lease is closed. */
    val isHeld: Boolean get() = open.get()

    override fun close() {
        if (open.compareAndSet(true, false)) release()
    }
}
