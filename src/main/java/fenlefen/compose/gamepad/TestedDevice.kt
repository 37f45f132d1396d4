/*
 * A controller as the controller test and the Pads section see it: what it is, what it can do
 * (motor, gyro, phone-motor fallback), and, while tested, what it has pressed, seen and its axes.
 * The constructor names are the ones InputDevices.describe fills; the readers use the aliases.
 */
package fenlefen.compose.gamepad

data class TestedDevice(
    val deviceId: Int,
    val name: String,
    val descriptor: String,
    val vendorId: Int,
    val productId: Int,
    val sources: List<String>,
    /** The controller has a motor of its own. */
    val rumble: Boolean,
    /** The controller has a gyroscope. */
    val motion: Boolean,
    /** The phone's motor can stand in for the missing controller motor. */
    val phoneBuzz: Boolean,
    val connected: Boolean = true,
    /** Checklist items held now. */
    val pressed: Set<String> = emptySet(),
    /** Checklist items seen at least once. */
    val seen: Set<String> = emptySet(),
    val axes: PadAxes = PadAxes(),
) {
    val id: Int get() = deviceId
    val vendor: Int get() = vendorId
    val product: Int get() = productId
    val canVibrate: Boolean get() = rumble
    val hasGyro: Boolean get() = motion
    val systemFallbackAvailable: Boolean get() = phoneBuzz
}
