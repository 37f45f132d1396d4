package fenlefen.compose.ui.design

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class XdToastStateTest {
    @Test
    fun newestToastShowsAtOnceAndAStaleTimeoutLeavesIt() {
        val toasts = XdToastState()
        toasts.show("first")
        val first = toasts.current!!.id
        toasts.show("second", "Undo") {}
        val second = toasts.current!!
        // ExitGuard relies on each show being current at once under a fresh id.
        assertEquals("second", second.message)
        assertNotEquals(first, second.id)
        // The first toast's timeout ends after the second went up: the second stays.
        toasts.dismiss(first)
        assertEquals(second.id, toasts.current?.id)
        toasts.dismiss(second.id)
        assertNull(toasts.current)
    }
}
