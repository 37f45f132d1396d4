package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.CoroutineScope

// Reads the guest's vblank-cap setting; null when reading fails.
suspend fun CoroutineScope.readVblankCap(
    activity: EmulatorHostActivity,
    activeTitle: String,
): Boolean? = runCatching { activity.inGameConfig.guestRefreshCap(activeTitle) }
    .onFailure { Log.w("EmuHost", "Reading the vblank cap failed", it) }
    .getOrNull()
