/*
 * The game device's side of phone controllers: a listening endpoint and one byte-stream
 * connection, over TCP (TcpServer, TcpConn) or Bluetooth (CompanionBluetooth), and the host that
 * takes phones in on them while a game runs.
 */
package fenlefen.compose.companion

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Listens on each of [servers] and answers a phone's HELLO with the right [code] by a slot from
 * [join] (null when all are taken). Each KEY goes to [input] with that slot, pings are answered,
 * and rumble goes out on [tick]. When the phone says bye, falls silent or the host closes, its
 * held keys are let go and [leave] gets the slot back.
 */
class CompanionHost(
    val code: String,
    private val servers: List<StreamServer>,
    private val join: (name: String) -> Int?,
    private val input: (slot: Int, key: Int, down: Boolean, padSlot: Int) -> Unit,
    private val leave: (slot: Int) -> Unit,
) {
    /** A listening endpoint; [accept] blocks until a phone connects. */
    interface StreamServer {
        val endpointLabel: String
        fun accept(): StreamConn
        fun close()
    }

    /** One connection. Without [supportsNativeReadTimeout], reads can block forever and a watchdog must close it. */
    interface StreamConn {
        val inputStream: InputStream
        val outputStream: OutputStream
        val supportsNativeReadTimeout: Boolean
        fun close()
    }

    private class Phone(val conn: StreamConn, val out: DataOutputStream, val slot: Int, var heardMs: Long) {
        val held = HashSet<Int>()
        var rumble = 0 to 0
    }

    private val phones = CopyOnWriteArrayList<Phone>()
    private val writer = Executors.newSingleThreadExecutor()
    @Volatile private var closed = false

    init {
        for (server in servers) thread(isDaemon = true, name = "companion-host") {
            while (!closed) {
                val conn = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true, name = "companion-phone") { serve(conn) }
            }
        }
    }

    private fun serve(conn: StreamConn) {
        var phone: Phone? = null
        try {
            val inp = DataInputStream(BufferedInputStream(conn.inputStream))
            val out = DataOutputStream(BufferedOutputStream(conn.outputStream))
            val hello = CompanionWire.readHello(inp) ?: return
            val refused = when {
                hello.version != CompanionWire.VERSION -> 1
                hello.code != code -> 2
                closed -> 4
                else -> 0
            }
            val slot = if (refused == 0) join(hello.name) else null
            try {
                CompanionWire.writeAnswer(out, slot ?: 0, if (refused == 0 && slot == null) 3 else refused)
            } catch (e: IOException) {
                if (slot != null) leave(slot)
                throw e
            }
            if (slot == null) return
            phone = Phone(conn, out, slot, System.currentTimeMillis()).also { phones += it }
            while (true) {
                val m = CompanionWire.readFromPhone(inp)
                phone.heardMs = System.currentTimeMillis()
                when (m) {
                    is CompanionWire.FromPhone.Key -> {
                        if (m.down) phone.held += m.key else phone.held -= m.key
                        input(slot, m.key, m.down, m.padSlot)
                    }
                    is CompanionWire.FromPhone.Ping -> synchronized(out) { CompanionWire.writePong(out, m.t) }
                    is CompanionWire.FromPhone.Bye -> return
                }
            }
        } catch (e: IOException) {
            // The phone went away or fell silent.
        } finally {
            phone?.let { p ->
                phones -= p
                p.held.forEach { input(p.slot, it, false, 0) }
                leave(p.slot)
            }
            conn.close()
        }
    }

    /**
     * Sends each phone its slot's motors from [rumble] (two per player), every tick while they run
     * and once when they stop, and closes Bluetooth links silent for longer than [SILENCE_MS].
     */
    fun tick(foreground: Boolean, rumble: LongArray?) {
        for (p in phones) {
            if (!p.conn.supportsNativeReadTimeout && System.currentTimeMillis() - p.heardMs > SILENCE_MS) p.conn.close()
            val level = if (foreground && rumble != null) {
                rumble.getOrElse(p.slot * 2) { 0 }.toInt() to rumble.getOrElse(p.slot * 2 + 1) { 0 }.toInt()
            } else 0 to 0
            if (level == 0 to 0 && p.rumble == level) continue
            p.rumble = level
            writer.execute { runCatching { synchronized(p.out) { CompanionWire.writeRumble(p.out, level.first, level.second) } } }
        }
    }

    /** Stops listening and sends every phone away. */
    fun close() {
        closed = true
        servers.forEach { it.close() }
        for (p in phones) writer.execute {
            runCatching { synchronized(p.out) { CompanionWire.writeBye(p.out, "host stopped") } }
            p.conn.close()
        }
        writer.shutdown()
    }

    companion object {
        /** The port phones connect to when the address names none. */
        const val DEFAULT_PORT = 41234
        private const val SILENCE_MS = 5000L
    }
}

/** A TCP connection; reads time out after [readTimeoutMs]. */
class TcpConn(private val socket: Socket, readTimeoutMs: Int = 5000) : CompanionHost.StreamConn {
    init {
        socket.soTimeout = readTimeoutMs
        socket.tcpNoDelay = true
    }

    override val inputStream: InputStream get() = socket.getInputStream()
    override val outputStream: OutputStream get() = socket.getOutputStream()
    override val supportsNativeReadTimeout: Boolean = true

    override fun close() {
        runCatching { socket.close() }
    }

    companion object {
        fun connect(host: String, port: Int, timeoutMs: Int = 5000): TcpConn {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(host, port), timeoutMs)
            } catch (e: Exception) {
                runCatching { socket.close() }
                throw e
            }
            return TcpConn(socket)
        }
    }
}

/** A TCP listening endpoint on [port] (0 picks a free one). */
class TcpServer(port: Int = CompanionHost.DEFAULT_PORT) : CompanionHost.StreamServer {
    private val server = ServerSocket(port)

    val port: Int get() = server.localPort
    override val endpointLabel: String get() = "TCP :$port"

    override fun accept(): CompanionHost.StreamConn = TcpConn(server.accept())

    override fun close() {
        runCatching { server.close() }
    }
}
