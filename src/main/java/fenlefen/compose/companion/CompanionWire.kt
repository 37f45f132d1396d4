/*
 * The phone controller protocol, one message after another on a byte stream:
 *   phone → host  HELLO   "FLFN", version, code (6 digits), name
 *   host → phone  WELCOME "FLFN", then ACCEPT(slot) or REJECT(code: 1 version, 2 code, 3 full, 4 closed)
 *   phone → host  KEY(key, down, padSlot)   PING(t)   BYE(reason)
 *   host → phone  PONG(t)   RUMBLE(left, right: 0..65535)   BYE(reason)
 * Strings are modified UTF-8 as DataOutputStream writes them.
 */
package fenlefen.compose.companion

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

object CompanionWire {
    const val MAGIC = "FLFN"
    const val VERSION = 1

    const val ACCEPT = 1
    const val REJECT = 2
    const val KEY = 3
    const val PING = 4
    const val PONG = 5
    const val RUMBLE = 6
    const val BYE = 7

    fun writeHello(out: DataOutputStream, code: String, name: String) {
        out.writeBytes(MAGIC)
        out.writeByte(VERSION)
        out.writeUTF(code)
        out.writeUTF(name)
        out.flush()
    }

    /** Reads the host's tag; false when the peer is not this app. */
    fun readWelcome(input: DataInputStream): Boolean {
        val tag = ByteArray(MAGIC.length)
        input.readFully(tag)
        return String(tag, Charsets.US_ASCII) == MAGIC
    }

    fun writeKey(out: DataOutputStream, key: Int, down: Boolean, padSlot: Int) {
        out.writeByte(KEY)
        out.writeShort(key)
        out.writeBoolean(down)
        out.writeInt(padSlot)
        out.flush()
    }

    fun writePing(out: DataOutputStream, t: Long) {
        out.writeByte(PING)
        out.writeLong(t)
        out.flush()
    }

    fun writeBye(out: DataOutputStream, reason: String) {
        out.writeByte(BYE)
        out.writeUTF(reason)
        out.flush()
    }

    /** One message from the host. */
    sealed class FromHost {
        data class Accept(val slot: Int) : FromHost()
        data class Reject(val code: Int) : FromHost()
        data class Pong(val t: Long) : FromHost()
        data class Rumble(val left: Int, val right: Int) : FromHost()
        data class Bye(val reason: String) : FromHost()
    }

    fun readFromHost(input: DataInputStream): FromHost = when (val type = input.readUnsignedByte()) {
        ACCEPT -> FromHost.Accept(input.readUnsignedByte())
        REJECT -> FromHost.Reject(input.readUnsignedByte())
        PONG -> FromHost.Pong(input.readLong())
        RUMBLE -> FromHost.Rumble(input.readUnsignedShort(), input.readUnsignedShort())
        BYE -> FromHost.Bye(input.readUTF())
        else -> throw IOException("Unknown message $type")
    }
}
