/*
 * GamepadController keeps the stored on-screen gamepad configuration.
 * rememberAutoHide tracks idle time for the gamepad overlay: callers invoke the returned poke on input, which
 * stamps the current uptime and shows the overlay. A coroutine sleeps until that stamp plus the
 * timeout and hides the overlay if no newer poke moved the deadline. Once hidden, it suspends
 * until a poke makes it visible again, then resumes timing.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.os.SystemClock
import androidx.datastore.core.DataStore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Keep-alive / auto-hide bookkeeping for the gamepad overlay.
 *
 * The `LaunchedEffect` here is keyed on [autoHideSeconds] only and hides the overlay once no
 * poke has happened for the full timeout.
 *
 * Returns a `(visible, poke)` pair: [visible] controls whether the overlay chrome is drawn, and
 * [poke] resets the idle timer/restores visibility.
 */
@Composable
fun rememberAutoHide(autoHideSeconds: Float): Pair<Boolean, () -> Unit> {
    val visible = remember { mutableStateOf(true) }
    // Shared by poke and the timer loop; it uses uptime, so wall-clock changes never shift the
    // deadline.
    val lastPokeMs = remember { AtomicLong(SystemClock.uptimeMillis()) }
    val poke: () -> Unit = remember {
        {
            lastPokeMs.set(SystemClock.uptimeMillis())
            visible.value = true
        }
    }
    // A zero or negative timeout disables hiding, leaving visible true.
    if (autoHideSeconds > 0f) {
        LaunchedEffect(autoHideSeconds) {
            // A changed timeout counts from now.
            lastPokeMs.set(SystemClock.uptimeMillis())
            // For example, 2.5 seconds gives 2500 ms.
            val timeoutMs = (autoHideSeconds * 1000).toLong()
            while (true) {
                // Compute from the last poke time; a poke simply moves the deadline, and this loop
                // recomputes the needed delay each iteration.
                val remainingMs = (lastPokeMs.get() + timeoutMs) - SystemClock.uptimeMillis()
                if (remainingMs > 0) {
                    delay(remainingMs)
                } else {
                    visible.value = false
                    // wait until visible is set true again before restarting the timer
                    snapshotFlow { visible.value }.first { it }
                }
            }
        }
    }
    return visible.value to poke
}

/**
 * The on-screen gamepad's stored configuration: globals, shared and per-title layouts, presets.
 * Every instance in a process shares one DataStore per files directory, since DataStore allows only
 * one active instance per file.
 */
class GamepadController(context: Context) {
    private val appContext = context.applicationContext

    private val store: DataStore<GamepadConfigDto> =
        stores.computeIfAbsent(appContext.filesDir.absolutePath) {
            SharedStores.create(GamepadConfigSerializer) {
                File(appContext.filesDir, "datastore/gamepad-layout.json")
            }
        }

    val config: Flow<GamepadConfigDto> = store.data

    /** Stores [config] whole; throws when the write fails. */
    suspend fun save(config: GamepadConfigDto) {
        store.updateData { config }
    }

    /** Applies [transform] to the stored configuration. */
    suspend fun update(transform: (GamepadConfigDto) -> GamepadConfigDto) {
        store.updateData { transform(it) }
    }

    /** The controls for [titleId]'s own layout, else the shared layout, else the built-in one. */
    fun controlsFor(config: GamepadConfigDto, landscape: Boolean, titleId: String? = null): List<OnScreenControl> {
        val dto = titleId?.let { config.layoutFor(it, landscape) } ?: config.layoutFor(null, landscape)
        return if (dto == null) defaultLayout(landscape) else controlsOf(dto, landscape)
    }

    private companion object {
        val stores = ConcurrentHashMap<String, DataStore<GamepadConfigDto>>()
    }
}
