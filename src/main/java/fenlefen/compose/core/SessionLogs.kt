/*
 * Keeps a log file per app session: the process's logcat output is copied into
 * <filesDir>/logs/sessions/<id>.log while the session runs, with the title played noted beside it
 * in <id>.meta. Exports go through LogRedactor into the cache folder, ready for a share intent, or
 * (all of them) into a folder of the caller's, such as Downloads.
 */
package fenlefen.compose.core

import android.content.Context
import android.os.Process
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import fenlefen.compose.Application

object SessionLogs {
    /** Sessions kept; older ones are deleted when a new one starts. */
    private const val KEEP = 10

    /** One recorded session: its id, when it started and the title last played in it. */
    data class Session(val id: String, val startedAt: Long, val title: String?)

    @Volatile
    private var current: String? = null
    private var capture: Thread? = null

    private fun dir(context: Context): File = File(File(context.filesDir, "logs"), "sessions")

    /** Starts copying this process's log into a new session file, once per process. */
    @Synchronized
    fun ensureCaptureRunning() {
        if (capture?.isAlive == true) return
        val folder = dir(Application.context()).apply { mkdirs() }
        val id = current ?: (SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date()) + "-" + Process.myPid())
            .also { current = it }
        prune(folder, keepId = id)
        val file = File(folder, "$id.log")
        val process = ProcessBuilder("logcat", "-v", "threadtime", "--pid=${Process.myPid()}")
            .redirectErrorStream(true).start()
        capture = Thread({
            process.inputStream.bufferedReader().useLines { lines ->
                file.appendingWriter().use { w -> lines.forEach { w.write(it); w.write("\n"); w.flush() } }
            }
        }, "session-log").apply { isDaemon = true; start() }
    }

    /** Notes the title played and the app version in the current session. */
    fun noteTitle(title: String, version: String) {
        val id = current ?: return
        val props = Properties().apply {
            setProperty("title", title)
            setProperty("version", version)
        }
        File(dir(Application.context()), "$id.meta").outputStream().use { props.store(it, null) }
    }

    /** Recorded sessions, newest first. */
    fun sessions(): List<Session> {
        val folder = dir(Application.context())
        return folder.listFiles { f -> f.name.endsWith(".log") }.orEmpty()
            .map { log ->
                val id = log.name.removeSuffix(".log")
                Session(id, startedAt(id) ?: log.lastModified(), meta(folder, id)?.getProperty("title"))
            }
            .sortedByDescending { it.startedAt }
    }

    /** The session's log, redacted, as a file under the cache folder. */
    fun exportRedactedForSharing(context: Context, sessionId: String): File {
        val log = File(dir(context), "$sessionId.log")
        require(log.isFile) { "No log for session $sessionId" }
        val out = File(File(context.cacheDir, "share").apply { mkdirs() }, "fenlefen-log-$sessionId.txt")
        out.bufferedWriter().use { w -> redactInto(log, meta(dir(context), sessionId), w) }
        return out
    }

    /** Every session's log, redacted, in one zip in [folder] (the cache's share folder); null when there is none. */
    fun exportAll(folder: File = File(Application.context().cacheDir, "share")): File? {
        val context = Application.context()
        val sessions = sessions().ifEmpty { return null }
        val out = File(folder.apply { mkdirs() }, "fenlefen-logs.zip")
        ZipOutputStream(out.outputStream()).use { zip ->
            sessions.forEach { session ->
                zip.putNextEntry(ZipEntry("${session.id}.txt"))
                val w = zip.bufferedWriter()
                redactInto(File(dir(context), "${session.id}.log"), meta(dir(context), session.id), w)
                w.flush()
                zip.closeEntry()
            }
        }
        return out
    }

    private fun redactInto(log: File, meta: Properties?, w: java.io.Writer) {
        meta?.let { m ->
            m.getProperty("title")?.let { w.write("title: ${LogRedactor.redact(it)}\n") }
            m.getProperty("version")?.let { w.write("version: $it\n") }
        }
        log.useLines { lines -> lines.forEach { w.write(LogRedactor.redact(it)); w.write("\n") } }
    }

    private fun startedAt(id: String): Long? = runCatching {
        SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).parse(id.substringBeforeLast("-"))?.time
    }.getOrNull()

    private fun meta(folder: File, id: String): Properties? =
        File(folder, "$id.meta").takeIf { it.isFile }?.let { f -> Properties().apply { f.inputStream().use { load(it) } } }

    private fun prune(folder: File, keepId: String) {
        folder.listFiles { f -> f.name.endsWith(".log") && f.name != "$keepId.log" }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .drop(KEEP - 1)
            .forEach { old ->
                old.delete()
                File(folder, old.name.removeSuffix(".log") + ".meta").delete()
            }
    }

    private fun File.appendingWriter() = java.io.FileWriter(this, true).buffered()
}
