/*
 * State of the controller test: the devices under test, what each has pressed and seen, their
 * axes, and a log of connections (newest first). A device whose descriptor was seen before counts
 * as reconnected.
 */
package fenlefen.compose.gamepad

import fenlefen.compose.data.GameButtons

class ControllerTestModel {
    data class Event(val kind: Kind, val name: String) {
        enum class Kind { CONNECTED, DISCONNECTED, RECONNECTED }
    }

    private val byId = LinkedHashMap<Int, TestedDevice>()
    private val knownDescriptors = HashSet<String>()
    private val log = ArrayDeque<Event>()
    private val analogHeld = HashMap<Int, Set<String>>()

    val devices: List<TestedDevice> get() = byId.values.toList()

    /** Newest first. */
    val events: List<Event> get() = log.toList()

    /** Adds [device], or refreshes what is known about it keeping its test progress. */
    fun connected(device: TestedDevice) {
        val old = byId[device.deviceId]
        if (old != null) {
            byId[device.deviceId] = device.copy(pressed = old.pressed, seen = old.seen, axes = old.axes)
            return
        }
        val kind = if (knownDescriptors.add(device.descriptor)) Event.Kind.CONNECTED else Event.Kind.RECONNECTED
        byId[device.deviceId] = device
        record(Event(kind, device.name))
    }

    fun disconnected(deviceId: Int) {
        val old = byId.remove(deviceId) ?: return
        analogHeld.remove(deviceId)
        record(Event(Event.Kind.DISCONNECTED, old.name))
    }

    /** A key of [deviceId]; false when the device is not under test or the key is no pad button. */
    fun key(deviceId: Int, keyCode: Int, down: Boolean): Boolean {
        val d = byId[deviceId] ?: return false
        val item = GameButtons.DEFAULT_LOOKUP[keyCode]?.let { GameButtons.ALL[it].name } ?: return false
        byId[deviceId] = d.copy(
            pressed = if (down) d.pressed + item else d.pressed - item,
            seen = d.seen + item,
        )
        return true
    }

    /** New analog readings of [deviceId]: triggers and hat count as presses, sticks as seen when pushed far. */
    fun motion(deviceId: Int, axes: PadAxes): Boolean {
        val d = byId[deviceId] ?: return false
        val held = buildSet {
            if (axes.lt > AnalogTriggers.BUTTON_THRESHOLD) add("LT")
            if (axes.rt > AnalogTriggers.BUTTON_THRESHOLD) add("RT")
            if (axes.hatY < -AnalogTriggers.BUTTON_THRESHOLD) add("DPAD_UP")
            if (axes.hatY > AnalogTriggers.BUTTON_THRESHOLD) add("DPAD_DOWN")
            if (axes.hatX < -AnalogTriggers.BUTTON_THRESHOLD) add("DPAD_LEFT")
            if (axes.hatX > AnalogTriggers.BUTTON_THRESHOLD) add("DPAD_RIGHT")
        }
        val analog = setOf("LT", "RT", "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT")
        val prevHeld = analogHeld[deviceId].orEmpty()
        analogHeld[deviceId] = held
        val moved = buildSet {
            if (maxOf(kotlin.math.abs(axes.lx), kotlin.math.abs(axes.ly)) > STICK_SEEN) add(LEFT_STICK)
            if (maxOf(kotlin.math.abs(axes.rx), kotlin.math.abs(axes.ry)) > STICK_SEEN) add(RIGHT_STICK)
        }
        // Held keys reported as KeyEvents stay pressed; only the analog-driven items follow the axes.
        byId[deviceId] = d.copy(
            axes = axes,
            pressed = d.pressed - (analog - held).intersect(prevHeld) + held,
            seen = d.seen + held + moved,
        )
        return true
    }

    private fun record(event: Event) {
        log.addFirst(event)
        if (log.size > MAX_EVENTS) log.removeLast()
    }

    companion object {
        const val LEFT_STICK = "LSTICK"
        const val RIGHT_STICK = "RSTICK"
        private const val STICK_SEEN = 0.8f
        private const val MAX_EVENTS = 50

        /** Everything the test asks to try: every pad button, then both sticks. */
        val CHECKLIST: List<String> = GameButtons.ALL.map { it.name } + listOf(LEFT_STICK, RIGHT_STICK)
    }
}
