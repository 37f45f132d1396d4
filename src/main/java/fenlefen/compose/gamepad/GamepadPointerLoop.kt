/*
 * Runs an endless pointer-event loop that sends each finger on an on-screen gamepad either to a
 * control or to the touch camera. A new finger is hit-tested against the controls. With adaptive
 * sticks, a free visible stick near the touch can be claimed instead. If nothing is hit and no
 * right stick is held, the finger falls through to the camera. Three shared snapshot maps link
 * pointer ids to claimed control ids, control ids to stick origins, and pointer ids to last
 * positions, and they are updated together so a control is released only once no pointer claims
 * it. Control output goes through dispatchDown, dispatchMove and dispatchUp, while camera output
 * drives the right stick directly.
 */
package fenlefen.compose.gamepad

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

internal suspend fun AwaitPointerEventScope.gamepadPointerLoop(
    camera: TouchCamera,
    onUserInteraction: () -> Unit,
    controlsState: State<List<OnScreenControl>>,
    adaptiveSticks: Boolean,
    density: Density,
    touchCamera: Boolean,
    cameraAreaStart: Float,
    claims: SnapshotStateMap<Long, ControlId>,
    stickOrigins: SnapshotStateMap<ControlId, Offset>,
    pointerPos: SnapshotStateMap<Long, Offset>,
    emitter: GamepadEmitter,
    dpadState: Map<ControlId, Set<Int>>,
    slide: TouchSlide,
    sizePx: MutableState<IntSize>,
) {
    while (true) {
        // While the camera is active, wait at most its idle time so it can
        // settle when no input arrives. Otherwise block until the next event.
        val event = if (camera.active)
            // withTimeoutOrNull returns null when camera.idleMs passes with no event, which is the
            // only way event can be null below.
            withTimeoutOrNull(camera.idleMs) { awaitPointerEvent() }
        else awaitPointerEvent()

        if (event == null) {
            // Idle time elapsed with camera active → let the camera settle.
            camera.idle(SystemClock.uptimeMillis())?.let { emitter.stick(false, it.x, it.y) }
            continue
        }
        // Called once per received event, before any change is examined, even if no change ends up
        // used.
        onUserInteraction()
        for (change in event.changes) {
            val id = change.id.value
            when {
                // New finger down.
                change.changedToDownIgnoreConsumed() -> {
                    // Sticks are left out of the strict hit test so any other control under the
                    // finger wins. Only when none is hit is a stick claimed by proximity, within
                    // 1.65 times its radius; for example, a 60 px radius reaches 99 px from the
                    // centre.
                    var control = if (adaptiveSticks) {
                        hitTest(
                            controlsState.value.filterNot { it is OnScreenControl.AnalogStick },
                            change.position, sizePx.value, density
                        ) ?: run {
                            // Otherwise claim a free visible stick within reach of the touch.
                            controlsState.value.firstOrNull { c ->
                                c is OnScreenControl.AnalogStick && c.visible &&
                                    !claims.containsValue(c.id) &&
                                    hypot(
                                        change.position.x - controlCenterPx(c, sizePx.value).x,
                                        change.position.y - controlCenterPx(c, sizePx.value).y
                                    ) <= controlRadiusPx(c, density) * 1.65f
                            }
                        }
                    } else {
                        hitTest(controlsState.value, change.position, sizePx.value, density)
                    }
                    // Grabbing the right stick takes over from the touch camera.
                    if (control is OnScreenControl.AnalogStick && !control.isLeft && camera.active) camera.reset()
                    // The camera takes a finger only when no control was hit, the touch is inside
                    // the camera area, and no pointer currently claims a right analog stick, so
                    // stick and camera never drive the right stick together.
                    if (control == null && touchCamera &&
                        TouchCamera.inArea(change.position.x, sizePx.value.width, cameraAreaStart) &&
                        !claims.values.any { claimId ->
                            controlsState.value.any { it.id == claimId && it is OnScreenControl.AnalogStick && !it.isLeft }
                        }
                    ) {
                        // The change is consumed only when the camera accepts the pointer.
                        if (camera.down(id, change.position.x, change.position.y, change.uptimeMillis)) {
                            change.consume()
                        }
                    }
                    if (control != null) {
                        if (adaptiveSticks && control is OnScreenControl.AnalogStick) {
                            // half is half of the stick's scaled size, and the origin is clamped
                            // so the stick stays on screen. For example, width 1000 and half 80
                            // give x in 80..920. The min and max against width/2 keep the range
                            // valid when the stick is wider than the screen, collapsing it to the
                            // centre.
                            val half = with(density) { control.baseSizeDp.dp.toPx() } / 2f * control.scale
                            stickOrigins[control.id] = Offset(
                                change.position.x.coerceIn(
                                    min(half, sizePx.value.width / 2f),
                                    max(sizePx.value.width - half, sizePx.value.width / 2f)
                                ),
                                change.position.y.coerceIn(
                                    min(half, sizePx.value.height / 2f),
                                    max(sizePx.value.height - half, sizePx.value.height / 2f)
                                )
                            )
                        }
                        // Several pointers may claim the same control id because claims is keyed
                        // by pointer, which is why releases check containsValue first.
                        claims[id] = control.id
                        pointerPos[id] = change.position
                        // The origin just stored is passed in, or null when none exists, so stick
                        // deflection is measured from where the finger landed.
                        dispatchDown(emitter, control, change.position, sizePx.value, density,
                            dpadState, stickOrigins[control.id])
                        change.consume()
                    }
                }
                // Finger up.
                !change.pressed -> {
                    // A non-null result from camera.up means the pointer belonged to the camera;
                    // otherwise it is handled as a control pointer.
                    if (camera.up(id) != null) {
                        // Camera finger lifted; recentre right stick.
                        emitter.releaseStick(false)
                        change.consume()
                    } else {
                        pointerPos.remove(id)
                        // remove returns null for a pointer that never claimed anything, so such a
                        // change is left unconsumed.
                        claims.remove(id)?.let { claim ->
                            // Release only once the last claimant lifts.
                            if (!claims.containsValue(claim)) {
                                stickOrigins.remove(claim)
                                val c = controlsState.value.firstOrNull { it.id == claim }
                                if (c != null) dispatchUp(emitter, c, dpadState)
                            }
                            change.consume()
                        }
                    }
                }
                // Pressed finger moving: feeds the camera, drives its claimed control, or slides onto one.
                else -> {
                    // Only unclaimed pointers feed the active camera; a null result from
                    // camera.move leaves the change unconsumed.
                    if (change.pressed && camera.active && claims[id] == null) {
                        val t = camera.move(id, change.position.x, change.position.y, change.uptimeMillis)
                        if (t != null) {
                            emitter.stick(false, t.x, t.y)
                            change.consume()
                        }
                    } else {
                        val claim = claims[id]
                        if (claim != null) {
                            pointerPos[id] = change.position
                            // If the claimed id is no longer among the current controls, the move
                            // is dropped without being consumed.
                            controlsState.value.find { it.id == claim }?.let { c ->
                                if ((slide.releasesOnExit(c) || slide.handsOver(c)) &&
                                    TouchSlide.hasLeft(c, change.position, sizePx.value, density)
                                ) {
                                    val standbyPointers = claims.filterKeys { it != id }.values
                                    val next = TouchSlide.target(
                                        controlsState.value, change.position, sizePx.value,
                                        density, slide, claim, standbyPointers
                                    )
                                    // Slide with no drop target on a releasing control = release.
                                    if (next != null || slide.releasesOnExit(c)) {
                                        // The claim is removed before the containsValue check so
                                        // this pointer does not count as still holding the
                                        // control.
                                        claims.remove(id)
                                        // Release only once no other pointer claims it.
                                        if (!claims.containsValue(claim)) {
                                            stickOrigins.remove(claim)
                                            dispatchUp(emitter, c, dpadState)
                                        }
                                        if (next != null) {
                                            claims[id] = next.id
                                            dispatchDown(emitter, next, change.position, sizePx.value,
                                                density, dpadState, stickOrigins[next.id])
                                        } else pointerPos.remove(id)
                                        change.consume()
                                    } else {
                                        dispatchMove(emitter, c, change.position, sizePx.value, density,
                                            dpadState, stickOrigins[claim])
                                        change.consume()
                                    }
                                } else {
                                    dispatchMove(emitter, c, change.position, sizePx.value, density,
                                        dpadState, stickOrigins[claim])
                                    change.consume()
                                }
                            }
                        } else if (slide.any) {
                            // An unclaimed finger may slide onto a control when sliding is enabled.
                            TouchSlide.target(controlsState.value, change.position,
                                sizePx.value, density, slide, null, claims.values)?.let { t ->
                                    claims[id] = t.id
                                    pointerPos[id] = change.position
                                    // The slid-onto control gets a fresh press, measured from any
                                    // stored stick origin, just like a new touch.
                                    dispatchDown(emitter, t, change.position, sizePx.value,
                                        density, dpadState, stickOrigins[t.id])
                                    change.consume()
                                }
                        }
                    }
                }
            }
        }
    }
}
