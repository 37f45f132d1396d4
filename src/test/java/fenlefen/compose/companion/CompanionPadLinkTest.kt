package fenlefen.compose.companion

import java.io.DataInputStream
import java.io.DataOutputStream
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class CompanionPadLinkTest {
    /** A one-shot host over loopback: accepts the code "123456" into slot 1, rejects anything else with code 2. */
    private fun host(server: TcpServer, keys: MutableList<Int>) = thread {
        val conn = server.accept()
        val input = DataInputStream(conn.inputStream)
        val out = DataOutputStream(conn.outputStream)
        input.readFully(ByteArray(4))
        input.readUnsignedByte()
        val code = input.readUTF()
        input.readUTF()
        out.writeBytes(CompanionWire.MAGIC)
        if (code == "123456") {
            out.writeByte(CompanionWire.ACCEPT); out.writeByte(1); out.flush()
            input.readUnsignedByte(); keys += input.readShort().toInt()
        } else {
            out.writeByte(CompanionWire.REJECT); out.writeByte(2); out.flush()
        }
        conn.close()
    }

    private fun join(code: String, keys: MutableList<Int>): CompanionPadLink.State = runBlocking {
        val server = TcpServer(0)
        val h = host(server, keys)
        val link = CompanionPadLink(CoroutineScope(Dispatchers.IO), { _, _ -> }, System::currentTimeMillis)
        link.connect("127.0.0.1:${server.port}", code, "test") { t ->
            t as CompanionPadLink.Target.Tcp
            TcpConn.connect(t.host, t.port)
        }
        val settled = withTimeout(5000) { link.state.first { it !is CompanionPadLink.State.Connecting } }
        if (settled is CompanionPadLink.State.Playing) link.key(3, true, -1)
        h.join(5000)
        server.close()
        settled
    }

    @Test fun rightCodeJoinsAndSendsKeysWrongCodeIsRejected() {
        val keys = mutableListOf<Int>()
        assertEquals(CompanionPadLink.State.Playing(1, null), join("123456", keys))
        assertEquals(listOf(3), keys)

        val rejected = join("654321", keys) as CompanionPadLink.State.Idle
        assertEquals(CompanionPadLink.Why.Kind.REJECTED, rejected.why?.kind)
        assertEquals(2, rejected.why?.code)
    }
}
