/*
 * The app's update feed. Its address is the "feed_url" setting of the "updates" preferences, or else
 * the one the run gives (the system property "fenlefen.feed_url"), so it can point at any server;
 * without one the app offers no updates. The feed answers a JSON list
 * of releases in the GitHub Releases shape; an APK asset's "digest" ("sha256:…") is what the
 * download is checked against. The chosen channel, the last check and a skipped tag are kept in
 * the same preferences.
 */
package fenlefen.compose.updater

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import fenlefen.compose.Application
import fenlefen.compose.R

enum class UpdateChannel { STABLE, PREVIEW, OFF }

data class ReleaseAsset(val name: String, val url: String, val size: Long, val sha256: String?)

data class FeedRelease(
    val title: String?,
    val tagName: String,
    val prerelease: Boolean,
    val body: String?,
    val pageUrl: String?,
    val publishedAt: String?,
    val assets: List<ReleaseAsset>,
) {
    /** The first APK asset. */
    val apk: ReleaseAsset? get() = assets.firstOrNull { it.name.endsWith(".apk", ignoreCase = true) }
}

internal fun updatePrefs(context: Context) = context.getSharedPreferences("updates", Context.MODE_PRIVATE)

/** The feed address, null when none is set. */
fun feedUrl(context: Context): String? =
    (updatePrefs(context).getString("feed_url", null) ?: System.getProperty("fenlefen.feed_url"))?.takeIf { it.isNotBlank() }

fun updateChannel(context: Context): UpdateChannel =
    runCatching { UpdateChannel.valueOf(updatePrefs(context).getString("channel", null) ?: "") }.getOrDefault(UpdateChannel.STABLE)

fun setUpdateChannel(context: Context, channel: UpdateChannel) {
    updatePrefs(context).edit().putString("channel", channel.name).apply()
}

/** When the feed was last read (epoch ms), null when never. */
fun lastUpdateCheck(context: Context): Long? = updatePrefs(context).getLong("last_check", 0L).takeIf { it > 0L }

/** This build's version name, null when it can't be read. */
val releaseVersion: String?
    get() = runCatching {
        val ctx = Application.context()
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    }.getOrNull()

@Composable
fun channelText(channel: UpdateChannel): String = stringResource(
    when (channel) {
        UpdateChannel.STABLE -> R.string.upd_stable
        UpdateChannel.PREVIEW -> R.string.upd_preview
        UpdateChannel.OFF -> R.string.upd_off
    },
)

internal object UpdateFeed {
    private const val TIMEOUT_MS = 15_000

    /** Reads the releases at [url]; throws with the HTTP status on a failed answer. */
    fun fetch(url: String): List<FeedRelease> {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = TIMEOUT_MS
        c.readTimeout = TIMEOUT_MS
        c.setRequestProperty("Accept", "application/json")
        try {
            val code = c.responseCode
            if (code !in 200..299) throw FeedHttpException(code)
            return parse(c.inputStream.bufferedReader().use { it.readText() })
        } finally {
            c.disconnect()
        }
    }

    fun parse(text: String): List<FeedRelease> = Json.parseToJsonElement(text).jsonArray.map { e ->
        val r = e.jsonObject
        FeedRelease(
            title = r.str("name")?.ifBlank { null },
            tagName = r.str("tag_name").orEmpty(),
            prerelease = (r["prerelease"] as? JsonPrimitive)?.booleanOrNull ?: false,
            body = r.str("body"),
            pageUrl = r.str("html_url"),
            publishedAt = r.str("published_at"),
            assets = (r["assets"] as? JsonArray).orEmpty().map { a ->
                val o = a.jsonObject
                ReleaseAsset(
                    name = o.str("name").orEmpty(),
                    url = o.str("browser_download_url").orEmpty(),
                    size = (o["size"] as? JsonPrimitive)?.longOrNull ?: 0L,
                    sha256 = o.str("digest")?.removePrefix("sha256:")?.lowercase()?.ifBlank { null },
                )
            },
        )
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}

internal class FeedHttpException(val code: Int) : java.io.IOException("HTTP $code")
