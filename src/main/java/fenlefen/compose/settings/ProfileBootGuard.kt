/*
 * Keeps a per-title boot watchdog in a JSON file so that overrides which broke a boot can be
 * reverted on the next launch. markBootPending writes a PENDING_BOOT record and arms in-memory
 * tracking of the active title. onFrameSample counts healthy perf samples, and once enough arrive
 * markBootHealthy stores the active overrides as last known good and returns the record to IDLE.
 * On the next launch evaluateBeforeLaunch reads any record still pending, clears it, and may
 * return RollbackTo with the last-known-good map. Every operation reloads the whole store from
 * disk and rewrites it, under the instance lock, so the file and the in-memory state change
 * together.
 */
package fenlefen.compose.settings

import android.app.ApplicationExitInfo
import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import fenlefen.compose.core.ExitInfoFormatter

/**
 * Persistent boot-watchdog for per-game config overrides.
 *
 * Before a title launches, a pending boot record is written. A healthy
 * **guest-frame** proof (non-zero frame timing + advancing host submissions)
 * promotes the active overrides to that title's "last known good" slot. The
 * next launch consults this guard and falls back to the last known good
 * overrides when the previous boot never reached that proof while overrides
 * were active.
 *
 * State is stored in its own JSON file.
 */
class ProfileBootGuard(
    private val storageFile: File,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val requiredHealthySamples: Int = DEFAULT_REQUIRED_HEALTHY_SAMPLES,
) {
    // Stored phase of a record; PENDING_BOOT means a boot was armed and not yet confirmed healthy,
    // cleared or evaluated.
    @Serializable
    enum class BootPhase {
        IDLE,
        PENDING_BOOT,
    }

    /**
     * Snapshot written by [markBootPending] before a title boots.
     *
     * If the process dies before [markBootHealthy] is called, the next launch
     * sees this record still in [BootPhase.PENDING_BOOT] and may roll back
     * instead of retrying the same crashing fingerprint.
     */
    @Serializable
    data class PendingBoot(
        val titleId: String,
        val configFingerprint: String,
        val startedAtMs: Long,
        val hadCustomOverrides: Boolean,
        /** Emu process PID written when the boot record was opened (0 = unknown). */
        val pid: Int = 0,
    )

    // One title's persisted state, keyed in the store by its normalized id. hasLastKnownGood tells
    // a promoted empty snapshot apart from no snapshot, since both leave lastKnownGoodOverrides
    // empty.
    @Serializable
    data class GameGuardRecord(
        val titleId: String,
        val phase: BootPhase = BootPhase.IDLE,
        val pending: PendingBoot? = null,
        /** Override snapshot promoted after a healthy boot. */
        val lastKnownGoodOverrides: Map<String, String> = emptyMap(),
        val hasLastKnownGood: Boolean = false,
        /**
         * Fingerprint already handled by a pending-boot check; a later failed
         * boot with this fingerprint is not rolled back again.
         */
        val rolledBackFingerprint: String? = null,
        val updatedAtMs: Long = 0L,
    )

    // Result of evaluateBeforeLaunch; RollbackTo carries the map to apply instead of the current
    // overrides, the fingerprint that failed and a readable reason.
    sealed interface RollbackDecision {
        data object NoRollback : RollbackDecision
        data class RollbackTo(
            val targetOverrides: Map<String, String>,
            val failedFingerprint: String,
            val reason: String,
        ) : RollbackDecision
    }

    // Root of the file: every save rewrites all titles, so each write starts from a freshly loaded
    // state to keep the other titles.
    @Serializable
    private data class GuardStoreState(
        val version: Int = 1,
        val games: Map<String, GameGuardRecord> = emptyMap(),
    )

    // ignoreUnknownKeys lets stored fields not declared here be skipped, and encodeDefaults writes
    // default values such as phase IDLE explicitly.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Reflects only this instance's memory: true from markBootPending until markBootHealthy
    // succeeds or clearPending drops the title, whatever the file holds.
    val hasActivePending: Boolean
        @Synchronized get() = activeTitleId != null && !activeBootConfirmedHealthy

    @Synchronized
    fun recordFor(titleId: String): GameGuardRecord? {
        // Ids are normalized as on write, so "0100abcd" and "0100ABCD" find the same record.
        val normalized = normalizeTitleId(titleId) ?: return null
        return loadState().games[normalized]
    }

    // A record with PENDING_BOOT but no pending snapshot counts as not pending, the same test
    // evaluateBeforeLaunch applies.
    @Synchronized
    fun isPendingFor(titleId: String): Boolean =
        recordFor(titleId)?.let { it.phase == BootPhase.PENDING_BOOT && it.pending != null } == true

    /**
     * Checks whether the previous boot of [titleId] was left pending.
     *
     * If that boot used the same [currentFingerprint] with custom overrides that
     * are neither the last-known-good snapshot nor already rolled back, a
     * rollback to the last-known-good snapshot is advised. The pending record
     * is cleared in every case.
     */
    @Synchronized
    fun evaluateBeforeLaunch(
        titleId: String,
        currentOverrides: Map<String, String>,
        currentFingerprint: String = computeFingerprint(currentOverrides),
        /** Matching emu exit reason code, if any. */
        recentExitReason: Int? = null,
    ): RollbackDecision {
        val normalized = normalizeTitleId(titleId) ?: return RollbackDecision.NoRollback
        val state = loadState()
        val current = state.games[normalized] ?: return RollbackDecision.NoRollback
        val pending = current.pending
        if (current.phase != BootPhase.PENDING_BOOT || pending == null) {
            return RollbackDecision.NoRollback
        }
        // One timestamp is used for whichever record this call saves.
        val nowMs = clock()

        // A user-initiated stop is not treated as a failed boot.
        val userExit = recentExitReason == ApplicationExitInfo.REASON_USER_REQUESTED ||
            recentExitReason == ApplicationExitInfo.REASON_USER_STOPPED
        if (userExit) {
            // rolledBackFingerprint is left alone here, so a later failed boot with this
            // fingerprint can still be rolled back.
            saveRecord(
                state,
                current.copy(phase = BootPhase.IDLE, pending = null, updatedAtMs = nowMs),
            )
            return RollbackDecision.NoRollback
        }

        // Only a launch with the pending boot's fingerprint is judged; any other fingerprint takes
        // the else branch, which just clears the record.
        if (currentFingerprint == pending.configFingerprint) {
            // Without a promoted snapshot the target is an empty map. Example: no last known good
            // and current overrides {a=1}: the empty-map fingerprint differs, every condition
            // holds, and RollbackTo(emptyMap) is returned.
            val lkgForSkipCheck = if (current.hasLastKnownGood) current.lastKnownGoodOverrides else emptyMap()
            val lkgFingerprintForSkipCheck = computeFingerprint(lkgForSkipCheck)

            val pendingHadOverrides = pending.hadCustomOverrides
            val launchHasOverrides = currentOverrides.isNotEmpty()
            // Once a fingerprint is recorded, relaunching the same config is not rolled back again
            // until markBootHealthy resets this field to null.
            val notAlreadyRolledBackForThis = current.rolledBackFingerprint != currentFingerprint
            // Rolling back to a snapshot equal to the failing config would reapply the same map,
            // so this case advises nothing.
            val pendingNotLkg = lkgFingerprintForSkipCheck != currentFingerprint

            if (pendingHadOverrides && launchHasOverrides && notAlreadyRolledBackForThis && pendingNotLkg) {
                val exitLabel = recentExitReason?.let { ExitInfoFormatter.reasonName(it) }
                    ?: "unfinished previous boot"
                val reason = "previous boot failed before healthy guest frames ($exitLabel)"
                val rolled = current.copy(
                    phase = BootPhase.IDLE,
                    pending = null,
                    rolledBackFingerprint = currentFingerprint,
                    updatedAtMs = nowMs,
                )
                saveRecord(state, rolled)
                return RollbackDecision.RollbackTo(
                    targetOverrides = lkgForSkipCheck,
                    failedFingerprint = currentFingerprint,
                    reason = reason,
                )
            }
        } else {
            saveRecord(
                state,
                current.copy(phase = BootPhase.IDLE, pending = null, updatedAtMs = nowMs),
            )
            return RollbackDecision.NoRollback
        }

        // Reached when the fingerprints match but a condition fails; the fingerprint is still
        // recorded as handled.
        val updated = current.copy(
            phase = BootPhase.IDLE,
            pending = null,
            rolledBackFingerprint = currentFingerprint,
            updatedAtMs = nowMs,
        )
        saveRecord(state, updated)
        return RollbackDecision.NoRollback
    }

    @Synchronized
    fun markBootPending(
        titleId: String,
        currentOverrides: Map<String, String>,
        currentFingerprint: String = computeFingerprint(currentOverrides),
        pid: Int = 0,
    ) {
        val normalized = normalizeTitleId(titleId) ?: return
        val nowMs = clock()
        val state = loadState()
        // An existing record keeps its last known good and rolledBackFingerprint; only phase,
        // pending and the timestamp change.
        val existing = state.games[normalized] ?: GameGuardRecord(titleId = normalized)
        val updated = existing.copy(
            phase = BootPhase.PENDING_BOOT,
            pending = PendingBoot(
                titleId = normalized,
                configFingerprint = currentFingerprint,
                startedAtMs = nowMs,
                hadCustomOverrides = currentOverrides.isNotEmpty(),
                pid = pid,
            ),
            updatedAtMs = nowMs,
        )
        // The record is saved before tracking is armed, so a write that throws leaves the previous
        // active title in place.
        saveRecord(state, updated)
        activeTitleId = normalized
        // A copy is taken so later changes to the caller's map cannot alter what gets promoted.
        activeOverrides = currentOverrides.toMap()
        activeFingerprint = currentFingerprint
        // Each boot must earn its own proof; with a baseline of 0 any positive submission count
        // advances on the first sample.
        healthySampleStreak = 0
        lastProgressSubmissions = 0L
        activeBootConfirmedHealthy = false
    }

    @Synchronized
    fun clearPending(titleId: String) {
        val normalized = normalizeTitleId(titleId) ?: return
        val state = loadState()
        val current = state.games[normalized] ?: return
        // Writes only when something is pending, so an idle record is not rewritten.
        if (current.phase == BootPhase.PENDING_BOOT || current.pending != null) {
            saveRecord(
                state,
                current.copy(phase = BootPhase.IDLE, pending = null, updatedAtMs = clock()),
            )
        }
        // Tracking is dropped only for the cleared title; lastProgressSubmissions stays until the
        // next markBootPending.
        if (activeTitleId == normalized) {
            activeTitleId = null
            activeFingerprint = null
            activeOverrides = emptyMap()
            healthySampleStreak = 0
            activeBootConfirmedHealthy = false
        }
    }

    /**
     * Feeds one perf sample of the running guest.
     *
     * After enough consecutive samples with guest frame timing and advancing
     * host submissions, the active overrides are promoted to last known good.
     */
    @Synchronized
    fun onFrameSample(
        isRunning: Boolean,
        guestFrameMs: Double,
        averageFps: Double,
        hostSubmissions: Long,
    ): Boolean {
        // After confirmation or with nothing armed, samples are ignored, so promotion happens at
        // most once per markBootPending.
        if (activeBootConfirmedHealthy || activeTitleId == null) return false
        if (!isRunning) return false

        // Either a finite positive frame time or a finite positive fps counts, so a NaN frame time
        // with 60 fps still qualifies.
        val hasGuestTiming =
            guestFrameMs.isFinite() && guestFrameMs > 0.0 ||
                averageFps.isFinite() && averageFps > 0.0
        val submissionAdvancing = hostSubmissions > lastProgressSubmissions
        // The baseline only rises, so a counter that falls must climb past the old maximum before
        // samples count again.
        if (hostSubmissions > lastProgressSubmissions) {
            lastProgressSubmissions = hostSubmissions
        }
        // Missing timing resets the streak, while stalled submissions only withhold the increment
        // and keep it.
        if (!hasGuestTiming) {
            healthySampleStreak = 0
            return false
        }
        if (!submissionAdvancing) {
            return false
        }

        healthySampleStreak += 1
        // With the default 10, the tenth counted sample promotes; a value of 0 or less acts as 1.
        if (healthySampleStreak < requiredHealthySamples.coerceAtLeast(1)) {
            return false
        }
        return markBootHealthy()
    }

    @Synchronized
    fun markBootHealthy(): Boolean {
        // Works only after markBootPending in this instance; a second call after success returns
        // false.
        val titleId = activeTitleId ?: return false
        if (activeBootConfirmedHealthy) return false
        val state = loadState()
        val current = state.games[titleId] ?: GameGuardRecord(titleId = titleId)
        // Promotion clears rolledBackFingerprint, so that config can be judged again if it later
        // fails.
        val updated = current.copy(
            phase = BootPhase.IDLE,
            pending = null,
            lastKnownGoodOverrides = activeOverrides.toMap(),
            hasLastKnownGood = true,
            rolledBackFingerprint = null,
            updatedAtMs = clock(),
        )
        saveRecord(state, updated)
        activeBootConfirmedHealthy = true
        return true
    }

    // ── persistence ───────────────────────────────────────────────────

    private var activeTitleId: String? = null
    // Tracking for the single boot armed by markBootPending; it is never persisted, so a new
    // instance starts with nothing active.
    private var activeOverrides: Map<String, String> = emptyMap()
    private var activeFingerprint: String? = null
    private var healthySampleStreak: Int = 0
    private var lastProgressSubmissions: Long = 0L
    private var activeBootConfirmedHealthy: Boolean = false

    private fun loadState(): GuardStoreState {
        // A missing, empty or oversized file (over 524288 bytes) is read as an empty store.
        if (!storageFile.isFile || storageFile.length() <= 0L || storageFile.length() > MAX_STORE_BYTES) {
            return GuardStoreState()
        }
        // Read or decode errors also give an empty store, and the next save then writes a file
        // holding only the saved record.
        return runCatching {
            json.decodeFromString(GuardStoreState.serializer(), storageFile.readText(Charsets.UTF_8))
        }.getOrElse {
            GuardStoreState()
        }
    }

    private fun saveRecord(current: GuardStoreState, record: GameGuardRecord) {
        val updatedGames = current.games.toMutableMap()
        updatedGames[record.titleId] = record
        val updated = current.copy(version = STORE_VERSION, games = updatedGames)
        val encoded = json.encodeToString(GuardStoreState.serializer(), updated)
        writeAtomicUtf8(storageFile, encoded)
    }

    private fun writeAtomicUtf8(target: File, text: String) {
        val parent = requireNotNull(target.parentFile) { "ProfileBootGuard storage file requires a parent directory" }
        if (!parent.isDirectory && !parent.mkdirs()) error("Cannot create directory for ${target.name}")
        // The temp file sits beside the target so the move stays in one directory, where a rename
        // can be atomic.
        val tmp = File.createTempFile(".${target.name}.", ".tmp", parent)
        try {
            FileOutputStream(tmp).use { stream ->
                stream.write(text.toByteArray(Charsets.UTF_8))
                // Syncing first makes the bytes reach storage before the target name points at
                // them.
                stream.fd.sync()
            }
            try {
                Files.move(
                    tmp.toPath(),
                    target.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Fallback when atomic moves are rejected; the replace still happens, without the
                // atomic guarantee.
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move there is nothing left at the temp path; after a failure this
            // removes the leftover temp file.
            tmp.delete()
        }
    }

    companion object {
        const val FILE_NAME: String = "profile-boot-guard.json"

        /** Default guest-frame proof size before last-known-good promotion. */
        const val DEFAULT_REQUIRED_HEALTHY_SAMPLES: Int = 10

        private const val STORE_VERSION = 1
        private const val MAX_STORE_BYTES = 512 * 1024L
        /**
         * matches needs the whole string to be eight upper-case hex digits.
         */
        private val TITLE_ID_REGEX = Regex("[0-9A-F]{8}")

        /** Return the upper-case title id, or `null` if the watchdog cannot track this boot. */
        fun normalizeTitleId(raw: String?): String? {
            // Example: " 0100abcd " becomes "0100ABCD" and passes; "0100ABC" fails the regex; the
            // all-zero id is rejected even though it matches.
            val normalized = raw?.trim()?.uppercase(Locale.ROOT)
            return normalized
                ?.takeIf { TITLE_ID_REGEX.matches(it) }
                ?.takeUnless { it == "00000000" }
        }

        /**
         * Pick the exit reason of the emu process that can belong to [pending].
         *
         * PID is authoritative when present. Without a PID, fall back to the first
         * emu exit recorded at or after the time this pending boot started.
         */
        fun selectMatchingEmuExitReason(
            exits: List<ExitInfoFormatter.ExitRecord>,
            pending: PendingBoot?,
        ): Int? {
            val boot = pending ?: return null
            // Only processes whose name ends in ":emu" count, and list order decides which match
            // is first.
            val emuExits = exits.filter { it.processName.endsWith(":emu") }
            if (emuExits.isEmpty()) return null
            // Example: pending pid 123 started at 1000; a pid 123 exit at 900 is returned only if
            // no pid 123 exit is at or after 1000.
            if (boot.pid > 0) {
                return emuExits.firstOrNull { it.pid == boot.pid && it.timestampMs >= boot.startedAtMs }?.reasonCode
                    ?: emuExits.firstOrNull { it.pid == boot.pid }?.reasonCode
            }
            // Without a PID the first emu exit at or after the start wins, whichever process it
            // came from.
            return emuExits.firstOrNull { it.timestampMs >= boot.startedAtMs }?.reasonCode
        }

        /** Deterministic fingerprint for the override map (sorted by key). */
        fun computeFingerprint(overrides: Map<String, String>): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // Sorting makes insertion order irrelevant: {b=2, a=1} and {a=1, b=2} hash the same
            // bytes.
            for ((key, value) in overrides.entries.sortedBy { it.key }) {
                digest.update(key.toByteArray(Charsets.UTF_8))
                // The zero byte after each key and the newline after each value keep fields apart,
                // so {ab=c} and {a=bc} hash different bytes.
                digest.update(0)
                digest.update(value.toByteArray(Charsets.UTF_8))
                digest.update('\n'.code.toByte())
            }
            // Each of the 32 digest bytes becomes two lower-case hex digits, giving 64 characters;
            // Locale.ROOT keeps this independent of the device locale.
            return digest.digest().joinToString(separator = "") { "%02x".format(Locale.ROOT, it) }
        }
    }
}
