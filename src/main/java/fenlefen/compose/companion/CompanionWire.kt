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

    /** A phone's HELLO, read after its tag; null when the peer is not this app. */
    data class Hello(val version: Int, val code: String, val name: String)

    fun readHello(input: DataInputStream): Hello? {
        if (!readWelcome(input)) return null
        return Hello(input.readUnsignedByte(), input.readUTF(), input.readUTF())
    }

    /** The host's tag, then ACCEPT([slot]) or, with [reject] set, REJECT([reject]). */
    fun writeAnswer(out: DataOutputStream, slot: Int, reject: Int = 0) {
        out.writeBytes(MAGIC)
        out.writeByte(if (reject != 0) REJECT else ACCEPT)
        out.writeByte(if (reject != 0) reject else slot)
        out.flush()
    }

    fun writePong(out: DataOutputStream, t: Long) {
        out.writeByte(PONG)
        out.writeLong(t)
        out.flush()
    }

    fun writeRumble(out: DataOutputStream, left: Int, right: Int) {
        out.writeByte(RUMBLE)
        out.writeShort(left)
        out.writeShort(right)
        out.flush()
    }

    /** One message from a phone. */
    sealed class FromPhone {
        data class Key(val key: Int, val down: Boolean, val padSlot: Int) : FromPhone()
        data class Ping(val t: Long) : FromPhone()
        data class Bye(val reason: String) : FromPhone()
    }

    fun readFromPhone(input: DataInputStream): FromPhone = when (val type = input.readUnsignedByte()) {
        KEY -> FromPhone.Key(input.readShort().toInt(), input.readBoolean(), input.readInt())
        PING -> FromPhone.Ping(input.readLong())
        BYE -> FromPhone.Bye(input.readUTF())
        else -> throw IOException("Unknown message $type")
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
