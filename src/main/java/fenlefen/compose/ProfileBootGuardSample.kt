/*
 * Hands the running flag and the session's frame time, average fps and present-submission count to
 * the boot guard and returns its verdict.
 */
package fenlefen.compose

import android.util.Log

// Feeds one frame sample to the boot guard; a failed sample is logged and counts as false
internal fun sampleProfileBootGuard(
    activity: EmulatorHostActivity,
    running: Boolean
): Boolean = runCatching {
    // The session reads sit inside runCatching too, so a throw from them also gives false.
    activity.profileBootGuard.onFrameSample(
        running,
        activity.session.lastFrameTimeMs(),
        activity.session.averageFps(),
        activity.session.hostPresentSubmissionCount()
    )
}.onFailure { Log.w("EmuHost", "ProfileBootGuard sample failed", it) }
    .getOrDefault(false)
