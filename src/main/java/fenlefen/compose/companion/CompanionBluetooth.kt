/*
 * Wraps Android Bluetooth RFCOMM in the CompanionHost stream interfaces for both the listening and
 * the connecting side, keyed by one fixed service UUID and name. Each entry point first checks the
 * connect permission and that an enabled adapter exists: query helpers then return false or an
 * empty list, while openServer and connectClientStream throw IOException. Addresses go through
 * parseMac, and both sides hand back a private BluetoothConn over the socket streams.
 */
package fenlefen.compose.companion

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID

object CompanionBluetooth {
    // Fixed RFCOMM service UUID shared by the server and client sides.
    val SERVICE_UUID: UUID = UUID.fromString("8f360c0e-5865-4e44-926f-696450616431")
    const val SERVICE_NAME: String = "FenleFenCompanionPad"

    private val MAC_REGEX = Regex("(?i)^(?:bt://)?([0-9a-f]{2}(?::[0-9a-f]{2}){5})$")

    fun parseMac(input: String): String? =
        MAC_REGEX.matchEntire(input.trim())?.groupValues?.get(1)?.uppercase(Locale.US)

    fun hasConnectPermission(context: Context): Boolean {
        // Below Android 12 there is no runtime BLUETOOTH_CONNECT permission, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun adapter(context: Context): BluetoothAdapter? {
        // A failing system-service lookup becomes null and is treated like having no adapter.
        return runCatching { context.getSystemService(BluetoothManager::class.java)?.adapter }
            .getOrNull()
    }

    fun isAvailable(context: Context): Boolean =
        hasConnectPermission(context) && adapter(context)?.isEnabled == true

    data class PairedDevice(val name: String, val address: String)

    fun pairedDevices(context: Context): List<PairedDevice> {
        if (!hasConnectPermission(context)) return emptyList()
        val btAdapter = adapter(context)?.takeIf { it.isEnabled } ?: return emptyList()
        return runCatching {
            btAdapter.bondedDevices
                .orEmpty()
                .mapNotNull { device ->
                    val mac = device.address?.takeIf { parseMac(it) != null } ?: return@mapNotNull null
                    // Reading the name may throw; a failing or blank name falls back to the MAC.
                    val nm = runCatching { device.name }.getOrNull()?.trim().orEmpty().ifEmpty { mac }
                    PairedDevice(name = nm, address = mac.uppercase(Locale.US))
                }
                .sortedBy { it.name.lowercase(Locale.US) }
        }.getOrElse { emptyList() }
    }

    fun openServer(context: Context): CompanionHost.StreamServer {
        if (!hasConnectPermission(context)) throw IOException("Bluetooth permission not granted")
        val btAdapter = adapter(context)?.takeIf { it.isEnabled }
            ?: throw IOException("Bluetooth is turned off")
        val socket = btAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID)
        // Falls back to "Bluetooth" when the adapter name is unreadable or blank.
        val phoneLabel = runCatching { btAdapter.name }.getOrNull()?.trim().orEmpty().ifEmpty { "Bluetooth" }
        return object : CompanionHost.StreamServer {
            override val endpointLabel: String = "Bluetooth ($phoneLabel)"
            override fun accept(): CompanionHost.StreamConn {
                // Blocks until a client connects; the listening socket stays open for further
                // accepts until close.
                val accepted = socket.accept()
                return BluetoothConn(accepted)
            }

            override fun close() {
                runCatching { socket.close() }
            }
        }
    }

    fun connectClientStream(context: Context, macAddress: String): CompanionHost.StreamConn {
        if (!hasConnectPermission(context)) throw IOException("Bluetooth permission not granted")
        val btAdapter = adapter(context)?.takeIf { it.isEnabled }
            ?: throw IOException("Bluetooth is turned off")
        val mac = parseMac(macAddress) ?: throw IOException("Invalid Bluetooth address")
        // Discovery is cancelled before connecting; a failure to cancel is ignored.
        runCatching { btAdapter.cancelDiscovery() }
        val device = btAdapter.getRemoteDevice(mac)
        val socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID)
        return try {
            socket.connect()
            BluetoothConn(socket)
        } catch (e: Exception) {
            // The unconnected socket is closed and the original exception rethrown.
            runCatching { socket.close() }
            throw e
        }
    }

    private class BluetoothConn(private val socket: BluetoothSocket) : CompanionHost.StreamConn {
        override val inputStream: InputStream get() = socket.inputStream
        override val outputStream: OutputStream get() = socket.outputStream

        /**
         * Always false for these socket streams.
         */
        override val supportsNativeReadTimeout: Boolean = false

        override fun close() {
            // Errors while closing are ignored.
            runCatching { socket.close() }
        }
    }
}
