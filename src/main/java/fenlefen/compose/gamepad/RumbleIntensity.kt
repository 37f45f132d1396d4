/*
 * Rumble strength levels and the arithmetic that turns a core motor level into a vibrator
 * amplitude, plus the rule for when the phone's own motor stands in for a pad without one.
 */
package fenlefen.compose.gamepad

/** How strongly the game's rumble is played; OFF plays nothing. */
enum class RumbleIntensity(internal val factor: Float) {
    OFF(0f),
    LOW(0.35f),
    MEDIUM(0.7f),
    HIGH(1f),
    ;

    /** The next level, wrapping from HIGH to OFF. */
    fun next(): RumbleIntensity = entries[(ordinal + 1) % entries.size]
}

/**
 * A core motor [level] (0..65535) scaled by [intensity] to a vibrator amplitude 0..255. A level
 * that is above zero never rounds down to silence unless the intensity is OFF.
 */
fun rumbleAmplitude(level: Long, intensity: RumbleIntensity): Int {
    if (level <= 0L || intensity == RumbleIntensity.OFF) return 0
    val scaled = (level.coerceAtMost(65535L) / 65535f * 255f * intensity.factor).toInt()
    return scaled.coerceIn(1, 255)
}

/** Motors without amplitude control only know on and off: any level above zero is full. */
fun effectiveVibrationAmplitude(amplitude: Int, hasAmplitudeControl: Boolean): Int = when {
    amplitude <= 0 -> 0
    hasAmplitudeControl -> amplitude.coerceAtMost(255)
    else -> 255
}

/**
 * Whether the phone motor plays this pad's rumble: the pad has none, the phone has one, the option
 * allows it, and the pad is player 1 (the one holding the phone). A pad without a slot is tested
 * from the controller screen and counts as player 1.
 */
fun usesSystemRumbleFallback(
    canVibrate: Boolean,
    systemFallbackAvailable: Boolean,
    deviceVibratorFallback: Boolean,
    slot: Int?,
): Boolean = !canVibrate && systemFallbackAvailable && deviceVibratorFallback && (slot == null || slot == 0)
