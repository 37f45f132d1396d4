/*
 * Runs CompanionPadLink against a CompanionHostStub on localhost. The right code reaches Playing
 * and a key press arrives at the host. A wrong code ends Idle with a REJECTED reason. Stopping the
 * host ends the session as DISCONNECTED. The second test holds the connection opener on a latch
 * and calls leave before releasing it, then checks the link never reaches Playing. All waits on
 * the state flow have timeouts, so a hang fails the test instead of blocking it.
 */
package fenlefen.compose.companion

import CompanionHostStub
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CompanionPadLinkTest {
    /**
     * Each link runs on its own IO scope, ignores whatever its second argument is given, and reads
     * the wall clock.
     */
    private fun link() = CompanionPadLink(CoroutineScope(Dispatchers.IO), { _, _ -> }, System::currentTimeMillis)

    private suspend fun CompanionPadLink.join(port: Int, code: String): CompanionPadLink.State {
        // The opener requires a TCP target and opens a TcpConn to its host and port.
        connect("127.0.0.1:$port", code, "test") { t -> (t as CompanionPadLink.Target.Tcp).let { TcpConn.connect(it.host, it.port) } }
        // The first state past Connecting is either Playing or Idle.
        return withTimeout(5000) { state.first { it !is CompanionPadLink.State.Connecting } }
    }

    @Test fun rightCodeJoinsAndSendsKeysWrongCodeIsRejectedHostStopDisconnects() = runBlocking {
        val host = CompanionHostStub("123456", 0)
        val phone = link()
        assertEquals(CompanionPadLink.State.Playing(1, null), phone.join(host.port(), "123456"))
        phone.key(3, true, -1)
        // Polls every 10 ms, since the key arrives on another thread.
        withTimeout(5000) { while (host.keys.isEmpty()) delay(10) }
        // The host records the press with the 1 that the Playing state also carries in front.
        assertEquals(listOf("1:3:true:-1"), host.keys.toList())

        val rejected = link().join(host.port(), "654321") as CompanionPadLink.State.Idle
        assertEquals(CompanionPadLink.Why.Kind.REJECTED, rejected.why?.kind)
        assertEquals(2, rejected.why?.code)

        host.stop()
        val ended = withTimeout(5000) { phone.state.first { it is CompanionPadLink.State.Idle } } as CompanionPadLink.State.Idle
        assertEquals(CompanionPadLink.Why.Kind.DISCONNECTED, ended.why?.kind)
    }

    @Test fun leavingWhileTheLinkOpensKeepsThePhoneOut() = runBlocking {
        val host = CompanionHostStub("123456", 0)
        val opening = CountDownLatch(1)
        val phone = link()
        // The opener blocks on the latch, so leave() runs while the link is still opening.
        phone.connect("127.0.0.1:${host.port()}", "123456", "test") { opening.await(); TcpConn.connect("127.0.0.1", host.port()) }
        phone.leave()
        opening.countDown()
        // A null from withTimeoutOrNull means Playing never appeared within one second.
        assertNull(withTimeoutOrNull(1000) { phone.state.first { it is CompanionPadLink.State.Playing } })
        assertEquals(CompanionPadLink.State.Idle(), phone.state.value)
    }
}
