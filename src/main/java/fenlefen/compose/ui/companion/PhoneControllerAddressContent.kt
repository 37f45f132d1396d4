/*
 * Draws the address entry and, under it, a Bluetooth helper row, taking every value from
 * constructor parameters so the composable keeps no state of its own. The caller owns
 * btPermGranted and the launcher. Reading btPermGranted.value subscribes this composable, so once
 * the caller sets it to true, recomposition swaps the permission button for the device buttons.
 * Every control is disabled while connecting is true.
 */
package fenlefen.compose.ui.companion

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import fenlefen.compose.companion.CompanionBluetooth
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

// The controller address field. On API 31 (S) and up, without the runtime
// `BLUETOOTH_CONNECT` grant, a button below it asks for the permission. Otherwise
// up to 3 paired devices are shown as quick-pick buttons; tapping one fills the
// field with a `bt://MAC` address.
internal class PhoneControllerAddressContent(
    private val address: String,
    private val onAddress: (String) -> Unit,
    private val connecting: Boolean,
    private val btPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val btDevices: List<CompanionBluetooth.PairedDevice>,
    private val btPermGranted: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Typing and quick-pick taps both report through onAddress, so the field shows new text
        // only after the caller passes it back as address.
        Input(
            address,
            onAddress,
            "192.168.1.20:41234 / bt://AA:BB:CC:DD:EE:FF",
            !connecting,
            KeyboardType.Uri,
            true,
        )
        // Below API 31 the permission check is skipped, so older devices go straight to the
        // paired-device branch; when btDevices is empty, nothing is drawn under the field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !btPermGranted.value) {
            XdButton(
                label = stringResource(fenlefen.compose.R.string.pc_bt_allow),
                onClick = { btPermLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT) },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                enabled = !connecting,
            )
        } else if (btDevices.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Devices past the third are dropped, and each label is cut to 18 characters, so a
                // 25-character name shows only its first 18.
                btDevices.take(3).forEach { device ->
                    XdButton(
                        label = device.name.take(18),
                        onClick = { onAddress("bt://${device.address}") },
                        kind = XdButtonKind.GHOST,
                        size = XdButtonSize.SM,
                        enabled = !connecting,
                    )
                }
            }
        }
    }
}
