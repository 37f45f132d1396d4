/*
 * Shows one ongoing notification for a compression job and keeps it updated, driven by intents
 * sent from the companion helpers. notifyStart starts the service as a foreground service at 0
 * percent. notifyProgress re-posts the same notification with a new percent. notifyStop removes it
 * and stops the service. Every start or progress intent first makes sure the low-importance
 * channel exists, and only the start action promotes the service to the foreground.
 */
package fenlefen.compose.ui.compress

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import fenlefen.compose.R

@Suppress("MissingPermission")
class ZarCompressService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START, ACTION_PROGRESS -> {
                // A missing or blank title extra falls back to the generic compression title
                // string.
                val title = intent.getStringExtra(EXTRA_TITLE)
                    .orEmpty()
                    .ifBlank { getString(R.string.lib_compress_title) }
                // An absent percent becomes -1, which buildNotification shows as an indeterminate
                // bar with generic text.
                val percent = intent.getIntExtra(EXTRA_PERCENT, -1)
                ensureChannel()
                val note = buildNotification(title, percent)
                // Progress updates reuse NOTIFICATION_ID, so notify replaces the foreground
                // notification instead of adding a second one.
                if (intent.action == ACTION_START) {
                    // Promote to a data-sync foreground service; failures are ignored.
                    runCatching {
                        startForeground(
                            NOTIFICATION_ID,
                            note,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
                        )
                    }
                } else {
                    val mgr = getSystemService(NotificationManager::class.java)
                    mgr?.notify(NOTIFICATION_ID, note)
                }
            }
            ACTION_STOP -> {
                // STOP_FOREGROUND_REMOVE also dismisses the notification before the service stops
                // itself.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun ensureChannel() {
        val mgr = getSystemService(NotificationManager::class.java) ?: return
        // Once the channel exists, it is not created again, so its name and importance stay as
        // they were first set.
        if (mgr.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.lib_compress_title),
            NotificationManager.IMPORTANCE_LOW,
        )
        channel.setShowBadge(false)
        mgr.createNotificationChannel(channel)
    }

    private fun buildNotification(title: String, percent: Int): Notification {
        // Example: 42 gives the formatted progress text and a determinate bar at 42. -1 gives the
        // generic text and an indeterminate bar at 0. 150 gives the generic text but a determinate
        // bar clamped to 100.
        val pct = if (percent in 0..100) getString(R.string.lib_compress_progress, percent)
        else getString(R.string.cz_compressing)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(fenlefen.compose.core.R.drawable.app_icon)
            .setContentTitle(title)
            .setContentText(pct)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent.coerceIn(0, 100), percent < 0)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "zar_compression"
        /**
         * One shared id ties the start, progress and stop actions to the same notification.
         */
        private const val NOTIFICATION_ID = 3604
        private const val ACTION_START = "fenlefen.compose.action.ZAR_COMPRESS_START"
        private const val ACTION_PROGRESS = "fenlefen.compose.action.ZAR_COMPRESS_PROGRESS"
        private const val ACTION_STOP = "fenlefen.compose.action.ZAR_COMPRESS_STOP"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PERCENT = "percent"

        fun notifyStart(
            context: Context,
            title: String,
        ) {
            try {
                val i = Intent(context, ZarCompressService::class.java)
                    .setAction(ACTION_START)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_PERCENT, 0)
                // startForegroundService obliges the service to call startForeground promptly,
                // which onStartCommand does for ACTION_START.
                context.startForegroundService(i)
            } catch (_: Throwable) {
            }
        }

        fun notifyProgress(
            context: Context,
            title: String,
            percent: Int,
        ) {
            try {
                val i = Intent(context, ZarCompressService::class.java)
                    .setAction(ACTION_PROGRESS)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_PERCENT, percent)
                // Plain startService is used here because only the start action is expected to
                // bring the service to the foreground.
                context.startService(i)
            } catch (_: Throwable) {
            }
        }

        fun notifyStop(context: Context) {
            try {
                context.startService(Intent(context, ZarCompressService::class.java).setAction(ACTION_STOP))
            } catch (_: Throwable) {
            }
        }
    }
}
