/*
 * Renders the phone controller's connection form inside a column: four labelled fields, an error
 * note when the link is idle with a reason, and then either a connect button or a progress row
 * with a cancel button. Bluetooth permission state is kept locally. On API 31+, a connect tap with
 * a parseable address and no grant launches the permission request instead of connecting. The
 * result callback then connects once if the grant arrives. The paired-device list is reread
 * whenever the grant changes, and the connecting flag is passed to every field.
 */
package fenlefen.compose.ui.companion

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.companion.CompanionBluetooth
import fenlefen.compose.companion.CompanionPadLink
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText

/**
 * Phone controller entry form: address, pairing code, name, vibration, and the connect or cancel row.
 */
@Composable
internal fun ColumnScope.PhoneControllerFormColumn(
        state: CompanionPadLink.State,
        connecting: Boolean,
        address: String,
        onAddress: (String) -> Unit,
        code: String,
        onCode: (String) -> Unit,
        name: String,
        onName: (String) -> Unit,
        intensity: RumbleIntensity,
        onIntensity: (RumbleIntensity) -> Unit,
        c: XdColors,
        onConnect: () -> Unit,
        onCancel: () -> Unit
) {
  val context = LocalContext.current

  /**
   * Tracks the runtime Bluetooth grant; the paired-device list is only read with it.
   * The BLUETOOTH_CONNECT request goes out only from a connect tap, which then connects once granted.
   */
  var connectGranted by remember { mutableStateOf(CompanionBluetooth.hasConnectPermission(context)) }
  // Marks that the pending permission request came from the connect button, so only that path
  // connects when the result comes back.
  var requestedByTap by remember { mutableStateOf(false) }
  val bluetoothPermission =
      rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        connectGranted = granted || CompanionBluetooth.hasConnectPermission(context)
        if (connectGranted && requestedByTap) {
          requestedByTap = false
          onConnect()
        } else {
          // The flag is cleared on every outcome. The launcher is also given to the address field,
          // so results it triggers leave the flag false and never start a connection.
          requestedByTap = false
        }
      }
  // Keyed on the grant, so the list is read again as soon as permission arrives. Without the grant
  // it stays empty and the paired devices are never queried.
  val registered = remember(connectGranted) { if (connectGranted) CompanionBluetooth.pairedDevices(context) else emptyList() }

  Field(stringResource(R.string.pc_address)) {
    PhoneControllerAddressField(address, onAddress, connecting, bluetoothPermission, registered, connectGranted)
  }
  Field(stringResource(R.string.pc_code)) { PhoneControllerCodeField(code, onCode, connecting) }
  Field(stringResource(R.string.pc_name)) { PhoneControllerNameField(name, onName, connecting) }
  Field(stringResource(R.string.xd_pc_vibration)) { PhoneControllerVibrationField(intensity, onIntensity, connecting) }

  // Only the Idle state carries a reason. Other states give null, and no note is shown.
  val why = (state as? CompanionPadLink.State.Idle)?.why
  if (why != null) {
    XdNote(whyText(why), tone = NoteTone.ERROR, icon = XdIcons.warn)
  }

  if (connecting) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      CircularProgressIndicator(Modifier.size(22.dp), color = c.acc, strokeWidth = 2.5.dp)
      Text(
              stringResource(R.string.pc_connecting),
              style = XdText.label,
              color = c.fg,
              modifier = Modifier.weight(1f),
      )
      XdButton(stringResource(R.string.common_cancel), onCancel, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
    }
  } else {
    XdButton(
            stringResource(R.string.pc_connect),
            onClick =
                    remember(address, bluetoothPermission, onConnect) {
                      {
                        // On API 30 or below, or once granted, the tap connects directly. On API
                        // 33 without a grant, a parseable address launches the request, while an
                        // unparseable address skips it and calls onConnect.
                        if (
                                Build.VERSION.SDK_INT >= 31 &&
                                        !connectGranted &&
                                        CompanionBluetooth.parseMac(address) != null
                        ) {
                          requestedByTap = true
                          bluetoothPermission.launch(Manifest.permission.BLUETOOTH_CONNECT)
                        } else {
                          onConnect()
                        }
                      }
                    },
            modifier = Modifier.fillMaxWidth(),
            kind = XdButtonKind.PRIMARY,
            size = XdButtonSize.LG
    )
  }
}
