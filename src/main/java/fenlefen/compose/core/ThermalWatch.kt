/*
 * Watches the device's heat through PowerManager: the thermal status (API 29+) and the thermal
 * headroom forecast (API 30+, 1.0 = throttling). level() sums them up for the HUD and the
 * performance panel; rose() reports a level only when it went up since the last call, for toasts.
 */
package fenlefen.compose.core

import android.content.Context
import android.os.Build
import android.os.PowerManager

class ThermalWatch(context: Context) {

    enum class Level { OK, NEAR_LIMIT, THROTTLING }

    private val power = context.applicationContext.getSystemService(PowerManager::class.java)
    private var last = Level.OK

    /** The PowerManager thermal status, THERMAL_STATUS_NONE (0) when unknown. */
    fun status(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) power?.currentThermalStatus ?: 0 else 0

    /** Forecast headroom over the next 10 s; null when the device does not say. */
    fun headroom(): Float? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            power?.getThermalHeadroom(FORECAST_SECONDS)?.takeIf { it.isFinite() && it >= 0f }
        } else {
            null
        }

    fun level(): Level = levelOf(status(), headroom())

    /** The current level when it is higher than at the last call, else null. */
    fun rose(): Level? {
        val now = level()
        val was = last
        last = now
        return now.takeIf { it > was }
    }

    companion object {
        private const val FORECAST_SECONDS = 10
        private const val NEAR_HEADROOM = 0.85f

        fun levelOf(status: Int, headroom: Float?): Level = when {
            status >= PowerManager.THERMAL_STATUS_MODERATE || (headroom != null && headroom >= 1f) -> Level.THROTTLING
            status == PowerManager.THERMAL_STATUS_LIGHT || (headroom != null && headroom >= NEAR_HEADROOM) -> Level.NEAR_LIMIT
            else -> Level.OK
        }
    }
}
