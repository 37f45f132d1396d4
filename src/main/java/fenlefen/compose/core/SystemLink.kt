/*
 * Builds the command-line arguments for emulated local-network play. macAddress keeps one random
 * MAC in shared preferences until resetMacAddress deletes it. launchArgs adds the MAC first. Then,
 * using the network chosen by activeLink, it adds that network's first IPv4 address and the
 * broadcast address that broadcast computes and dotted formats.
 */
package fenlefen.compose.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.security.SecureRandom

// System link (local-network multiplayer): builds launch arguments carrying a persistent emulated
// MAC address plus the active link's IPv4 address and broadcast address.
object SystemLink {
  private const val PREFS = "system_link"
  private const val KEY_MAC = "mac"
  /**
   * Only uppercase hex pairs separated by colons match, which is the form macAddress produces.
   */
  private val MAC = Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")

  fun macAddress(context: Context): String {
    val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // A stored value that does not match the pattern is ignored and replaced below.
    prefs.getString(KEY_MAC, null)?.takeIf { it.matches(MAC) }?.let { return it }
    // Locally administered (bit 1 of the first octet), unicast: not a manufacturer address.
    val bytes = byteArrayOf(0x02, 0x22, 0x48) + ByteArray(3).also { SecureRandom().nextBytes(it) }
    // Masks each signed byte to 0–255 so negative bytes print as two hex digits instead of a
    // sign-extended value.
    val mac = bytes.joinToString(":") { "%02X".format(it.toInt() and 0xFF) }
    // apply writes to disk asynchronously, but the in-memory preferences already return the new
    // value to a later call.
    prefs.edit().putString(KEY_MAC, mac).apply()
    return mac
  }

  /**
   * The next macAddress call generates and stores a new address.
   */
  fun resetMacAddress(context: Context) {
    context.applicationContext
      .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .remove(KEY_MAC)
      .apply()
  }

  const val ENABLED = "systemlink"
  const val PEERS = "systemlink_peers"
  const val SECTION = "Network"

  // Arguments for the emulated LAN: the MAC address, then, if a link with an IPv4 address is up,
  // that address plus its broadcast address and prefix length.
  fun launchArgs(context: Context, overVpn: Boolean): List<String> = buildList {
    add("--systemlink_mac=${macAddress(context)}")
    val link = activeLink(context, overVpn) ?: return@buildList
    // Without an IPv4 address, only the MAC argument is returned.
    val ip4 = link.linkAddresses.firstOrNull { it.address is Inet4Address } ?: return@buildList
    val address = ip4.address.address
    val bits = ip4.prefixLength.coerceIn(0, 32)
    add("--systemlink_address=${dotted(address)}")
    add("--systemlink_broadcast=${dotted(broadcast(address, bits))}/$bits")
  }

  // A multicast lock is required to receive multicast on Android. Reference counting is off, so a
  // single release undoes any number of acquires.
  fun multicastLock(context: Context): WifiManager.MulticastLock? =
    context.applicationContext
      .getSystemService(WifiManager::class.java)
      ?.createMulticastLock("Fenlefen+ system link")
      ?.apply { setReferenceCounted(false) }

  // With overVpn, a VPN network that has an IPv4 address; otherwise (or if none) the Wi-Fi network,
  // falling back to the active network.
  private fun activeLink(context: Context, overVpn: Boolean): LinkProperties? {
    val cm = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return null
    if (overVpn) {
      cm.allNetworks.firstOrNull { network ->
          cm.getNetworkCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true &&
            cm.getLinkProperties(network)?.linkAddresses.orEmpty()
              .any { it.address is Inet4Address }
        }
        ?.let { return cm.getLinkProperties(it) }
    }
    val wifi = cm.allNetworks.firstOrNull { network ->
      cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
    // Wi-Fi is chosen even when it has no IPv4 address. In that case launchArgs emits only the
    // MAC, and the active network is not tried.
    if (wifi != null) {
      return cm.getLinkProperties(wifi)
    }
    val active = cm.activeNetwork ?: return null
    return cm.getLinkProperties(active)
  }

  internal fun broadcast(address: ByteArray, bits: Int): ByteArray {
    // Packs the four bytes big-endian into a Long. Masking each byte with 0xFF avoids sign
    // extension.
    val value = address.fold(0L) { acc, byte -> (acc shl 8) or (byte.toLong() and 0xFF) }
    val mask = if (bits == 0) 0L else (0xFFFFFFFFL shl (32 - bits)) and 0xFFFFFFFFL
    val result = (value and mask) or (mask.inv() and 0xFFFFFFFFL)
    // Unpacks the low 32 bits back into four bytes, highest byte first.
    return ByteArray(4) { i -> (result shr (24 - 8 * i)).toByte() }
  }

  internal fun dotted(address: ByteArray): String = address.joinToString(".") { "${it.toInt() and 0xFF}" }
}
