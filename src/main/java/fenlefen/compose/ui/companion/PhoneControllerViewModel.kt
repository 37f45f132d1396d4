/*
 * State of the phone controller screen: the form's address, code, name and rumble intensity (the
 * last three remembered between visits, the code never), and the link to the game device. The
 * host's rumble plays on this phone's motor at the chosen intensity.
 */
package fenlefen.compose.ui.companion

import android.app.Application
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fenlefen.compose.companion.CompanionBluetooth
import fenlefen.compose.companion.CompanionPadLink
import fenlefen.compose.companion.TcpConn
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.enumOr
import fenlefen.compose.gamepad.rumbleAmplitude
import fenlefen.compose.ui.controls.InputDevices
import kotlinx.coroutines.flow.StateFlow

class PhoneControllerViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = app.getSharedPreferences("phone_controller", Context.MODE_PRIVATE)
    private val link = CompanionPadLink(viewModelScope, ::rumble)

    val state: StateFlow<CompanionPadLink.State> get() = link.state
    val address: MutableState<String> = mutableStateOf(prefs.getString("address", "").orEmpty())
    val code: MutableState<String> = mutableStateOf("")
    val name: MutableState<String> = mutableStateOf(prefs.getString("name", "").orEmpty())
    private val _intensity = mutableStateOf(enumOr(prefs.getString("intensity", null), RumbleIntensity.MEDIUM))
    val intensity: State<RumbleIntensity> get() = _intensity

    fun setIntensity(value: RumbleIntensity) {
        _intensity.value = value
        prefs.edit().putString("intensity", value.name).apply()
    }

    fun connect() {
        prefs.edit().putString("address", address.value).putString("name", name.value).apply()
        val context = getApplication<Application>()
        link.connect(address.value, code.value, name.value) { target ->
            when (target) {
                is CompanionPadLink.Target.Tcp -> TcpConn.connect(target.host, target.port)
                is CompanionPadLink.Target.Bluetooth -> CompanionBluetooth.connectClientStream(context, target.mac)
            }
        }
    }

    fun leave() = link.leave()

    /** Pings the host, which refreshes the latency and keeps the link alive. */
    fun refresh() = link.ping()

    fun key(key: Int, down: Boolean, padSlot: Int) = link.key(key, down, padSlot)

    private fun rumble(left: Int, right: Int) {
        val amp = rumbleAmplitude(maxOf(left, right).toLong(), _intensity.value)
        if (amp == 0) return
        val vibrator = InputDevices.systemVibrator(getApplication()) ?: return
        InputDevices.vibrateEffect(vibrator, RUMBLE_MS, amp)
    }

    override fun onCleared() {
        link.leave()
    }

    private companion object {
        // Rumble frames arrive often; each plays briefly so a stopped motor stops soon.
        const val RUMBLE_MS = 120L
    }
}
