package fenlefen.compose

import android.os.SystemClock

// Clock used when running events: milliseconds since boot.
internal val elapsedRealtimeClock: () -> Long = SystemClock::elapsedRealtime
