/*
 * ProfileBootGuard keeps a pending-boot record in a file. A later instance can then tell that the
 * last launch with some overrides never reached healthy frames, and roll back to the overrides
 * that last reached them.
 */
package fenlefen.compose.settings

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ProfileBootGuardTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aBootThatNeverReachedHealthyFramesRollsBackToTheLastGoodOverrides() {
        val file = tmp.root.resolve(ProfileBootGuard.FILE_NAME)
        val good = mapOf("GPU|readback_resolve" to "fast")
        val bad = mapOf("GPU|readback_resolve" to "all", "APU|volume" to "40")
        // Two healthy samples are needed before the pending overrides count as good.
        val guard = ProfileBootGuard(file, requiredHealthySamples = 2)
        guard.markBootPending("4d5307e6", good)
        guard.onFrameSample(true, 16.6, 60.0, 1)
        guard.onFrameSample(true, 16.6, 60.0, 2)
        // A new pending boot with bad overrides is recorded, and no samples follow it.
        guard.markBootPending("4D5307E6", bad) // and the process dies before a healthy frame

        val next = ProfileBootGuard(file)
        val decision = next.evaluateBeforeLaunch("4D5307E6", bad)
        assertEquals(good, (decision as ProfileBootGuard.RollbackDecision.RollbackTo).targetOverrides)
        // The rollback is offered only once; the second evaluation gives NoRollback.
        assertEquals(ProfileBootGuard.RollbackDecision.NoRollback, next.evaluateBeforeLaunch("4D5307E6", bad))
    }
}
