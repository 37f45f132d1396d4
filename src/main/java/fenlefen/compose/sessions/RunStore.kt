/*
 * Keeps the session runs on disk under one folder: runs.json holds every run, newest first, and
 * events/<runId>.json the event log of each run. The emulator's process writes and the library's
 * process reads, so every call reads the file again, and each change is a read, modify and write
 * under a file lock, the new file replacing the old one whole.
 */
package fenlefen.compose.sessions

import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import fenlefen.compose.driver.DriverIdentity

class RunStore(
    private val dir: File,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val runsFile = File(dir, "runs.json")
    private val eventsDir = File(dir, "events")
    private val lockFile = File(dir, ".lock")
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }
    private val listSerializer = ListSerializer(SessionRun.serializer())

    /** Every run, newest first. */
    fun runs(): List<SessionRun> = locked { read() }

    /** The event log of [runId], or null when none was saved. */
    fun events(runId: String): RunEventLog? = locked {
        val f = eventsFile(runId)
        if (f.isFile) json.decodeFromString(RunEventLog.serializer(), f.readText()) else null
    }

    /** The newest run of [titleId], compared ignoring case. */
    fun lastRun(titleId: String): SessionRun? =
        runs().firstOrNull { it.titleId.equals(titleId, ignoreCase = true) }

    /** Opens a run for the process [pid] launching [gameUri]. */
    fun begin(origin: String, gameUri: String, appVersion: String, pid: Int): SessionRun = locked {
        val at = now()
        val run = SessionRun(
            runId = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date(at)) + "-" +
                UUID.randomUUID().toString().take(8),
            origin = origin,
            gameUri = gameUri,
            appVersion = appVersion,
            pid = pid,
            startedAt = at,
        )
        val kept = (listOf(run) + read()).take(MAX_RUNS)
        write(kept)
        run
    }

    /**
     * Ends every open run from its process's fate: the newest of [fates] with the run's pid that
     * came after the run began. An open run whose process left no fate was interrupted, unless
     * [onlyRecorded] (its process may still run), when it stays open.
     */
    fun reconcile(fates: List<RunFate>, onlyRecorded: Boolean = false) = update { run ->
        if (run.state.final) return@update run
        val fate = fates.filter { it.pid == run.pid && it.timestampMs >= run.startedAt }
            .maxByOrNull { it.timestampMs }
        if (fate == null && onlyRecorded) return@update run
        run.copy(
            state = fate?.endState(run.runningAt != null) ?: RunState.INTERRUPTED,
            endedAt = fate?.timestampMs ?: run.lastSeenAt,
            exitReason = fate?.reason,
            exitDescription = fate?.description,
        )
    }

    /** Marks [runId] as running [titleId] and records what it runs with. */
    fun running(
        runId: String,
        titleId: String,
        driver: DriverIdentity,
        playerXuid: String?,
        modules: List<String>,
        settingsAtBoot: Map<String, String>?,
    ) = update(runId) { run ->
        val at = now()
        run.copy(
            titleId = titleId, driver = driver, profileXuid = playerXuid, modules = modules,
            settingsAtBoot = settingsAtBoot, runningAt = at, lastSeenAt = at,
        )
    }

    /** Stores the latest performance summary of [runId]. */
    fun heartbeat(runId: String, perf: RunPerformance, driver: DriverIdentity, modules: List<String>) =
        update(runId) { run ->
            run.copy(performance = perf, driver = driver, modules = modules, lastSeenAt = now())
        }

    /**
     * Saves the event log of [runId]. The host saves it as the session is left, so an open run
     * ends here: ended when the game was running, closed early otherwise.
     */
    fun saveEvents(runId: String, log: RunEventLog) = locked {
        eventsDir.mkdirs()
        writeAtomically(eventsFile(runId), json.encodeToString(RunEventLog.serializer(), log))
        val at = now()
        write(read().map { run ->
            if (run.runId != runId || run.state.final) run
            else run.copy(
                state = if (run.runningAt != null) RunState.ENDED else RunState.CLOSED_EARLY,
                endedAt = at,
                lastSeenAt = at,
            )
        })
    }

    private fun update(runId: String, change: (SessionRun) -> SessionRun) =
        update { if (it.runId == runId) change(it) else it }

    private fun update(change: (SessionRun) -> SessionRun) {
        locked { write(read().map(change)) }
    }

    private fun read(): List<SessionRun> =
        if (runsFile.isFile) json.decodeFromString(listSerializer, runsFile.readText()) else emptyList()

    private fun write(runs: List<SessionRun>) {
        writeAtomically(runsFile, json.encodeToString(listSerializer, runs))
        // Event logs of runs that fell off the list go with them.
        val ids = runs.mapTo(HashSet()) { it.runId }
        eventsDir.listFiles()?.forEach { f ->
            if (f.name.removeSuffix(".json") !in ids) f.delete()
        }
    }

    private fun eventsFile(runId: String) = File(eventsDir, "$runId.json")

    private fun writeAtomically(target: File, text: String) {
        val tmp = File(target.parentFile, target.name + ".tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(target)) {
            target.delete()
            check(tmp.renameTo(target)) { "Could not replace $target" }
        }
    }

    private fun <T> locked(block: () -> T): T {
        dir.mkdirs()
        return synchronized(RunStore::class.java) {
            RandomAccessFile(lockFile, "rw").use { raf ->
                raf.channel.lock().use { block() }
            }
        }
    }

    companion object {
        /** Runs kept; older ones and their events are let go. */
        const val MAX_RUNS: Int = 300
    }
}
