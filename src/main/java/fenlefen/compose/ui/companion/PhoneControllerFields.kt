/*
 * The connect form's fields as the form column calls them, each drawn by its *Content class.
 */
package fenlefen.compose.ui.companion

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import fenlefen.compose.companion.CompanionBluetooth
import fenlefen.compose.gamepad.RumbleIntensity

@Composable
internal fun PhoneControllerAddressField(
    address: String,
    onAddress: (String) -> Unit,
    connecting: Boolean,
    bluetoothPermission: ManagedActivityResultLauncher<String, Boolean>,
    registered: List<CompanionBluetooth.PairedDevice>,
    connectGranted: Boolean,
) {
    val granted = remember { mutableStateOf(connectGranted) }
    granted.value = connectGranted
    PhoneControllerAddressContent(address, onAddress, connecting, bluetoothPermission, registered, granted)()
}

@Composable
internal fun PhoneControllerCodeField(code: String, onCode: (String) -> Unit, connecting: Boolean) =
    PhoneControllerCodeContent(code, onCode, connecting)()

@Composable
internal fun PhoneControllerNameField(name: String, onName: (String) -> Unit, connecting: Boolean) =
    PhoneControllerNameContent(name, onName, connecting)()

@Composable
internal fun PhoneControllerVibrationField(intensity: RumbleIntensity, onIntensity: (RumbleIntensity) -> Unit, connecting: Boolean) =
    PhoneControllerIntensityContent(intensity, onIntensity, connecting)()
