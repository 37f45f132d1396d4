/*
 * The phone's side of a phone controller: connects to a game device over TCP or Bluetooth, says
 * hello with the 6-digit code and a name, and once accepted sends key events and pings and plays
 * the host's rumble. Every outcome lands in state; a link that ends shows why in Idle.
 */
package fenlefen.compose.companion

import android.os.SystemClock
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Drives one link at a time: connect() checks the code and address and starts run() on IO, which
 * moves state from Connecting to Playing and back to Idle. key(), ping() and leave() write through
 * the single writer so messages never interleave on the stream; the leaving flag keeps a
 * deliberate leave from being reported as an error.
 */
class CompanionPadLink(
    private val scope: CoroutineScope,
    private val onRumble: (left: Int, right: Int) -> Unit,
    private val clock: () -> Long = { SystemClock.uptimeMillis() },
) {
    sealed class State {
        data class Idle(val why: Why? = null) : State()
        data object Connecting : State()
        /**
         * latencyMs stays null until the first pong arrives.
         */
        data class Playing(val slot: Int, val latencyMs: Int?) : State()
    }

    // code is only filled for REJECTED and carries the host's reject code (1 version, 2 code, 3
    // full, 4 closed); target is the address as the user typed it.
    class Why(val kind: Kind, val code: Int = 0, val target: String = "", val detail: String = "") {
        enum class Kind { BAD_ADDRESS, BAD_CODE, REJECTED, UNREACHABLE, NOT_FENLEFEN, FAILED, DISCONNECTED }
    }

    /** Where to connect: a network host or a paired Bluetooth device. */
    sealed class Target {
        data class Tcp(val host: String, val port: Int) : Target()
        data class Bluetooth(val mac: String) : Target()
    }

    private val _state = MutableStateFlow<State>(State.Idle())
    val state: StateFlow<State> get() = _state

    @OptIn(ExperimentalCoroutinesApi::class)
    private val writer = Dispatchers.IO.limitedParallelism(1)
    private var job: Job? = null
    @Volatile private var conn: CompanionHost.StreamConn? = null
    // Set only once the host accepts, so key() and ping() before that are dropped.
    @Volatile private var out: DataOutputStream? = null
    @Volatile private var leaving = false
    @Volatile private var lastHeardMs = 0L

    /** Opens [address] through [open] and joins with [code] as [name]. */
    fun connect(address: String, code: String, name: String, open: (Target) -> CompanionHost.StreamConn) {
        // A second call while Connecting or Playing does nothing.
        if (_state.value !is State.Idle) return
        // Exactly six digits: "123456" passes, "12345a" or "1234567" gives BAD_CODE.
        if (code.length != 6 || !code.all { it.isDigit() }) {
            _state.value = State.Idle(Why(Why.Kind.BAD_CODE))
            return
        }
        val target = parseTarget(address) ?: run {
            _state.value = State.Idle(Why(Why.Kind.BAD_ADDRESS, target = address))
            return
        }
        // Cleared here, or a previous leave() would keep hiding this attempt's errors.
        leaving = false
        _state.value = State.Connecting
        job = scope.launch(Dispatchers.IO) { run(target, address, code, name, open) }
    }

    private suspend fun run(target: Target, address: String, code: String, name: String, open: (Target) -> CompanionHost.StreamConn) {
        val c = try {
            open(target)
        } catch (e: Exception) {
            if (!leaving) _state.value = State.Idle(Why(Why.Kind.UNREACHABLE, target = address, detail = e.message.orEmpty()))
            return
        }
        conn = c
        var slot = -1
        try {
            // leave() may have come while open() was still running; returning here lets the
            // finally close the new connection.
            if (leaving) return
            val input = DataInputStream(BufferedInputStream(c.inputStream))
            val o = DataOutputStream(BufferedOutputStream(c.outputStream))
            CompanionWire.writeHello(o, code, name.ifBlank { "Phone" })
            // A peer that closes before sending four bytes counts as not this app, just like a
            // wrong tag.
            val ours = try { CompanionWire.readWelcome(input) } catch (e: EOFException) { false }
            if (!ours) {
                if (!leaving) _state.value = State.Idle(Why(Why.Kind.NOT_FENLEFEN, target = address))
                return
            }
            when (val m = CompanionWire.readFromHost(input)) {
                is CompanionWire.FromHost.Accept -> slot = m.slot
                is CompanionWire.FromHost.Reject -> {
                    if (!leaving) _state.value = State.Idle(Why(Why.Kind.REJECTED, code = m.code, target = address))
                    return
                }
                else -> {
                    if (!leaving) _state.value = State.Idle(Why(Why.Kind.NOT_FENLEFEN, target = address, detail = m.toString()))
                    return
                }
            }
            // Published only after ACCEPT, so send() can start writing from here on.
            out = o
            lastHeardMs = clock()
            // Fails when leave() already set Idle, so a late acceptance never overwrites it.
            if (!_state.compareAndSet(State.Connecting, State.Playing(slot, null))) return
            // Bluetooth reads never time out, so a silent host is noticed here instead.
            val watchdog = if (!c.supportsNativeReadTimeout) scope.launch(Dispatchers.IO) {
                while (isActive) {
                    delay(1000)
                    // Closing makes the blocked read below throw, which ends the link as
                    // DISCONNECTED. Example: last heard at 10000, checked at 15500; 5500 > 5000,
                    // so it closes.
                    if (clock() - lastHeardMs > SILENCE_MS) c.close()
                }
            } else null
            try {
                while (true) {
                    val m = CompanionWire.readFromHost(input)
                    lastHeardMs = clock()
                    when (m) {
                        is CompanionWire.FromHost.Pong -> if (!leaving) _state.value = State.Playing(slot, (clock() - m.t).toInt())
                        is CompanionWire.FromHost.Rumble -> onRumble(m.left, m.right)
                        is CompanionWire.FromHost.Bye -> {
                            _state.value = State.Idle(Why(Why.Kind.DISCONNECTED, detail = m.reason))
                            return
                        }
                        else -> Unit
                    }
                }
            } finally {
                // Stops the watchdog however the read loop ends.
                watchdog?.cancel()
            }
        } catch (e: IOException) {
            if (!leaving) {
                // slot >= 0 only after ACCEPT, so a failure before it is FAILED and one after it
                // is DISCONNECTED.
                val kind = if (slot >= 0) Why.Kind.DISCONNECTED else Why.Kind.FAILED
                _state.value = State.Idle(Why(kind, target = address, detail = e.message ?: e.javaClass.simpleName))
            }
        } finally {
            // Cleared so later key() and ping() calls become no-ops.
            out = null
            conn = null
            c.close()
        }
    }

    fun key(key: Int, down: Boolean, padSlot: Int) = send { CompanionWire.writeKey(it, key, down, padSlot) }

    /** A ping; its pong updates the latency and keeps the link alive. */
    fun ping() = send { CompanionWire.writePing(it, clock()) }

    /** Ends the link, telling the host when playing. */
    fun leave() {
        // The flag goes first so run()'s error paths stay quiet. out and conn are taken before
        // run()'s finally clears them, and BYE is queued on the writer behind any pending keys
        // before the close. Cancelling the job does not end a blocking read; the close does.
        leaving = true
        val o = out
        val c = conn
        scope.launch(writer) {
            if (o != null) runCatching { CompanionWire.writeBye(o, "left") }
            c?.close()
        }
        job?.cancel()
        _state.value = State.Idle()
    }

    private fun send(write: (DataOutputStream) -> Unit) {
        val o = out ?: return
        // Uses the stream captured at call time, and a failed write is swallowed.
        scope.launch(writer) { runCatching { write(o) } }
    }

    companion object {
        private const val SILENCE_MS = 5000L

        /** `bt://MAC` or a bare MAC is Bluetooth; `host[:port]` is TCP on [CompanionHost.DEFAULT_PORT] unless given. */
        fun parseTarget(address: String): Target? {
            val a = address.trim()
            CompanionBluetooth.parseMac(a)?.let { return Target.Bluetooth(it) }
            if (a.isEmpty() || a.any { it.isWhitespace() } || a.startsWith("bt://", ignoreCase = true)) return null
            val colon = a.lastIndexOf(':')
            if (colon < 0) return Target.Tcp(a, CompanionHost.DEFAULT_PORT)
            val port = a.substring(colon + 1).toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
            val host = a.substring(0, colon).takeIf { it.isNotEmpty() } ?: return null
            return Target.Tcp(host, port)
        }
    }
}
