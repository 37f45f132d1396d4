/*
 * The game device's side of phone controllers. Only the transport types live here so far: a
 * listening endpoint and one byte-stream connection, over TCP (TcpServer, TcpConn) or Bluetooth
 * (CompanionBluetooth). Accepting phones into player slots needs the in-game host activity and is
 * not written yet.
 */
package fenlefen.compose.companion

import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

class CompanionHost private constructor() {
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

    companion object {
        /** The port phones connect to when the address names none. */
        const val DEFAULT_PORT = 41234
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
