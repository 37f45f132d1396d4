/*
 * Estimates a constant gyro offset from a run of consecutive still readings and subtracts it from
 * later readings. observe takes raw three-axis vectors and returns true once ready. Any vector
 * that is moving or not finite throws away the run, so the bias is the mean of an unbroken run of
 * CALIBRATION_SAMPLES still vectors.
 */
package fenlefen.compose.core

import kotlin.math.abs

/**
 * Accumulates a resting-rate bias from the first stationary gyro samples and
 * subtracts it from live readings.
 *
 * Samples are only counted while every axis is still (absolute value under a
 * small fraction of a rad/s), so motion mid-calibration doesn't get baked into
 * the bias.
 */
class GyroCalibration {
    private var samples = 0
    private val sums = FloatArray(3)
    /**
     * reset does not clear this array; a new value is written here only when the next run
     * completes.
     */
    private val bias = FloatArray(3)
    var ready = false
        private set

    fun reset() {
        samples = 0
        sums.fill(0f)
        ready = false
    }

    /**
     * Called with the raw (pre-bias) sensor vector. Returns true once the bias
     * has been established.
     */
    fun observe(values: FloatArray): Boolean {
        require(values.size >= 3)
        if (ready) return true
        // Only stationary samples vote on the bias.
        val stillness = 0.15f
        val mag = values.take(3)
        if (mag.any { it.isNaN() || it.isInfinite() || abs(it) > stillness }) {
            // Restart on motion: a partial window is worse than a clean one.
            samples = 0
            sums.fill(0f)
            return false
        }
        for (i in 0..2) sums[i] += values[i]
        samples++
        if (samples >= CALIBRATION_SAMPLES) {
            // Example: sixteen x readings of 0.02 give an x bias of 0.02, so a later reading of
            // 0.5 is corrected to 0.48.
            for (i in 0..2) bias[i] = sums[i] / samples.toFloat()
            ready = true
        }
        return ready
    }

    /** Subtracts the established bias. Returns 0 until ready or for non-finite input. */
    fun corrected(value: Float, axis: Int): Float {
        if (!ready || value.isNaN() || value.isInfinite()) return 0f
        // axis must be 0, 1 or 2.
        return value - bias[axis]
    }
}

private const val CALIBRATION_SAMPLES = 16
