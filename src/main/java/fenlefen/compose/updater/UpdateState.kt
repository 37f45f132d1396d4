/*
 * One update round: reading the feed for the newest release of the chosen channel, then, on the
 * user's word, downloading its APK, checking it (size, SHA-256, same package, same signing key,
 * newer version) and handing it to the system package installer. Each step is a stage with its
 * progress; a failure stops the round with its reason. A skipped tag is not offered again.
 */
package fenlefen.compose.updater

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.driver.DriverPackageIO
import fenlefen.compose.driver.DriverRepository

@Stable
class UpdateState {
    enum class Stage { DOWNLOAD, VERIFY, INSTALL }

    var checking by mutableStateOf(false)
        private set
    var stage by mutableStateOf<Stage?>(null)
        private set
    var progress by mutableIntStateOf(0)
        private set
    var failure by mutableStateOf<String?>(null)
        private set
    /** The release to offer, null when there is none (yet). */
    var available by mutableStateOf<FeedRelease?>(null)
        private set
    /** True once a check found nothing newer. */
    var latest by mutableStateOf(false)
        private set

    private var job: Job? = null

    fun check(context: Context, scope: CoroutineScope) {
        val url = feedUrl(context) ?: return
        if (checking) return
        checking = true
        failure = null
        scope.launch {
            try {
                val releases = withContext(Dispatchers.IO) { UpdateFeed.fetch(url) }
                updatePrefs(context).edit().putLong("last_check", System.currentTimeMillis()).apply()
                val channel = updateChannel(context)
                val skipped = updatePrefs(context).getString("skipped", null)
                val current = releaseVersion
                val newest = releases.filter { channel == UpdateChannel.PREVIEW || !it.prerelease }
                    .firstOrNull { channel != UpdateChannel.OFF }
                available = newest?.takeIf { it.tagName != skipped && newer(it.tagName, current) }
                latest = available == null
            } catch (e: CancellationException) {
                throw e
            } catch (e: FeedHttpException) {
                failure = context.getString(R.string.upd_err_http, e.code)
            } catch (e: Exception) {
                failure = context.getString(R.string.xd_up_check_failed, e.message ?: e.javaClass.simpleName)
            } finally {
                checking = false
            }
        }
    }

    fun install(context: Context, scope: CoroutineScope, release: FeedRelease) {
        if (stage != null) return
        failure = null
        job = scope.launch {
            try {
                val asset = release.apk ?: throw Refused(context.getString(R.string.upd_err_no_apk))
                val expected = asset.sha256 ?: throw Refused(context.getString(R.string.upd_err_no_sha256))
                if (asset.size > MAX_BYTES) throw Refused(context.getString(R.string.upd_err_too_large))
                stage = Stage.DOWNLOAD
                val apk = withContext(Dispatchers.IO) { download(context, asset) }
                stage = Stage.VERIFY
                withContext(Dispatchers.IO) { verify(context, apk, asset.size, expected) }
                stage = Stage.INSTALL
                withContext(Dispatchers.IO) { commit(context, apk) }
            } catch (e: CancellationException) {
                failure = context.getString(R.string.upd_err_cancelled)
            } catch (e: Refused) {
                failure = e.message
            } catch (e: Exception) {
                failure = context.getString(R.string.upd_download_failed, e.message ?: e.javaClass.simpleName)
            } finally {
                stage = null
                job = null
            }
        }
    }

    /** Does not offer [release] again. */
    fun skip(context: Context, release: FeedRelease) {
        updatePrefs(context).edit().putString("skipped", release.tagName).apply()
        available = null
    }

    fun cancel() {
        job?.cancel()
    }

    private suspend fun download(context: Context, asset: ReleaseAsset): File {
        val target = File(File(context.cacheDir, "update").apply { mkdirs() }, "update.apk")
        val c = URL(asset.url).openConnection() as HttpURLConnection
        try {
            if (c.responseCode !in 200..299) throw Refused(context.getString(R.string.upd_err_http, c.responseCode))
            val done = DriverRepository.download(c, target, asset.size, { progress = it }) {
                if (it > MAX_BYTES) throw Refused(context.getString(R.string.upd_err_too_large))
            }
            if (done == 0L) throw Refused(context.getString(R.string.upd_err_empty))
            return target
        } finally {
            c.disconnect()
        }
    }

    private fun verify(context: Context, apk: File, size: Long, sha256: String) {
        if (apk.length() != size) throw Refused(context.getString(R.string.upd_err_size))
        val digest = apk.inputStream().use(DriverPackageIO::sha256)
        if (digest != sha256.lowercase()) throw Refused(context.getString(R.string.upd_err_mismatch))
        val pm = context.packageManager
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val archive = pm.getPackageArchiveInfo(apk.path, flags) ?: throw Refused(context.getString(R.string.upd_refuse_not_apk))
        val installed = pm.getPackageInfo(context.packageName, flags)
        if (archive.packageName != context.packageName) throw Refused(context.getString(R.string.upd_refuse_other_app))
        val theirs = signers(archive) ?: throw Refused(context.getString(R.string.upd_refuse_unread_key))
        if (theirs != signers(installed)) throw Refused(context.getString(R.string.upd_refuse_other_key))
        if (versionCode(archive) <= versionCode(installed)) throw Refused(context.getString(R.string.upd_refuse_not_newer))
    }

    private fun commit(context: Context, apk: File) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        val id = installer.createSession(params)
        var receiver: StatusReceiver? = null
        try {
            installer.openSession(id).use { session ->
                session.openWrite("update.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
                val action = "${context.packageName}.UPDATE_STATUS"
                val r = StatusReceiver(this)
                receiver = r
                ContextCompat.registerReceiver(context.applicationContext, r, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
                val intent = PendingIntent.getBroadcast(
                    context, id, Intent(action).setPackage(context.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(intent.intentSender)
            }
        } catch (e: Exception) {
            receiver?.let { r -> runCatching { context.applicationContext.unregisterReceiver(r) } }
            runCatching { installer.abandonSession(id) }
            throw e
        }
    }

    /** The installer's answer: asks the user when it must, reports a failure otherwise. */
    private class StatusReceiver(private val state: UpdateState) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    @Suppress("DEPRECATION")
                    (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.let {
                        context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    return
                }
                PackageInstaller.STATUS_SUCCESS -> Unit
                else -> state.failure = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?.let { context.getString(R.string.upd_not_installed_why, it) }
                    ?: context.getString(R.string.upd_not_installed)
            }
            context.applicationContext.unregisterReceiver(this)
        }
    }

    private class Refused(message: String) : Exception(message)

    private companion object {
        /** Larger downloads are refused. */
        const val MAX_BYTES = 512L * 1024 * 1024

        /** True when [tag] names a later version than [current]: "v0.6.0" > "0.5.0", part by part, a "-beta" suffix left out. */
        fun newer(tag: String, current: String?): Boolean {
            val (a, b) = listOf(tag, current.orEmpty()).map { t -> Regex("\\d+").findAll(t.substringBefore('-')).map { it.value.toLong() }.toList() }
            val d = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0L }.compareTo(b.getOrElse(it) { 0L }) }.firstOrNull { it != 0 }
            return d != null && d > 0
        }

        fun versionCode(info: PackageInfo): Long =
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()

        fun signers(info: PackageInfo): Set<String>? {
            val sigs = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") info.signatures
            return sigs?.map { s -> DriverPackageIO.sha256(s.toByteArray().inputStream()) }?.toSet()
        }
    }
}
