/*
 * Tests the helpers that turn raw run data into summaries. Tombstones.parse reads an Android
 * tombstone into a thread, signal, cause, abort message and a capped list of frames.
 * RunPerformance takes percentiles from its FPS-seconds and frame-time histograms. RunEventLog
 * keeps a bounded list of events, and describeEvent formats an event with a clock-style offset.
 */
package fenlefen.compose.sessions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionRecordsTest {
    /**
     * The fixture has two thread sections; only the first one, which holds the signal, is
     * reported.
     */
    private val tombstone = """
        *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***
        Build fingerprint: 'google/oriole/oriole:14/AP1A/1:user/release-keys'
        ABI: 'arm64'
        pid: 4242, tid: 4300, name: GPU Worker  >>> fenlefen.compose:emu <<<
        uid: 10321
        signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0000000000000010
        Cause: null pointer dereference
            x0  0000000000000000  x1  0000007fe1b2c3d0
        backtrace:
              #00 pc 00000000001a2b3c  /data/app/~~x/fenlefen.compose/lib/arm64/libcore.so (Gpu::submit+44) (BuildId: 1234)
              #01 pc 0000000000099aa0  /data/app/~~x/fenlefen.compose/lib/arm64/libcore.so (BuildId: 1234)
              #02 pc 00000000000f00d4  /apex/com.android.runtime/lib64/bionic/libc.so (__start_thread+64)

        --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---
        pid: 4242, tid: 4242, name: fenlefen.compose  >>> fenlefen.compose:emu <<<
        backtrace:
              #00 pc 0000000000000001  /apex/com.android.runtime/lib64/bionic/libc.so (other)
    """.trimIndent()

    @Test fun tombstoneGivesCrashingThreadSignalCauseAndCappedFrames() {
        // frameCap 2 keeps the first two frames of the crashing thread and drops the third.
        val bt = Tombstones.parse(tombstone.toByteArray(), frameCap = 2)!!
        assertEquals("GPU Worker (tid 4300)", bt.thread)
        assertEquals("SIGSEGV (SEGV_MAPERR) at 0x0000000000000010", bt.signal)
        assertEquals("null pointer dereference", bt.cause)
        assertNull(bt.abortMessage)
        // Frames are shortened: leading zeros are stripped from pc, the path is cut to the file
        // name, BuildId is dropped, and the symbol is kept when present.
        assertEquals(
            listOf("#00 pc 1a2b3c libcore.so (Gpu::submit+44)", "#01 pc 99aa0 libcore.so"),
            bt.frames,
        )
    }

    @Test fun tombstoneReadsAbortMessageAndRejectsOtherText() {
        // With dashes in place of a fault address, the signal text has no "at" part.
        val abort = "signal 6 (SIGABRT), code -1 (SI_QUEUE), fault addr --------\nAbort message: 'shader cache corrupt'"
        val bt = Tombstones.parse(abort.toByteArray(), 8)!!
        assertEquals("SIGABRT (SI_QUEUE)", bt.signal)
        assertEquals("shader cache corrupt", bt.abortMessage)
        // Text without tombstone lines gives null.
        assertNull(Tombstones.parse("hello world".toByteArray(), 8))
    }

    @Test fun percentilesComeFromTheHistograms() {
        // 10 s at 20 FPS, 80 s at 30, 10 s at 60; frames: 90 under 17 ms, 9 under 34 ms, 1 slower than 250.
        val counts = MutableList(RunPerformance.FRAME_TIME_BOUNDS_MS.size + 1) { 0L }
        counts[2] = 90; counts[5] = 9; counts[counts.lastIndex] = 1
        val perf = RunPerformance(sampledSeconds = 100, fpsSeconds = mapOf(60 to 10L, 20 to 10L, 30 to 80L), frameTimeCounts = counts)
        // Sorted by FPS, the first 10 of 100 seconds are at 20. The 5% point (5 s) falls there,
        // and the 50% point (50 s) falls in the 30 FPS seconds.
        assertEquals(20, perf.fpsPercentile(0.05))
        assertEquals(30, perf.fpsPercentile(0.5))
        // The cumulative counts are 90 at bucket 2 and 99 at bucket 5. The 99% point is reached in
        // bucket 5, whose bound is 34 ms; the overflow slot reports the largest bound, 250.
        assertEquals(34, perf.frameTimeUpperMs(0.99))
        assertEquals(250, perf.frameTimeUpperMs(1.0))
        // With no samples there is no percentile.
        assertNull(RunPerformance().fpsPercentile(0.5))
    }

    @Test fun eventLogKeepsNewestFirstAndCountsDropped() {
        var log = RunEventLog()
        // Adding MAX_EVENTS + 3 events drops the three oldest and keeps the newest first.
        repeat(RunEventLog.MAX_EVENTS + 3) { log += RunEvent(it * 1000L, "marker") }
        assertEquals(RunEventLog.MAX_EVENTS, log.events.size)
        assertEquals(3, log.dropped)
        assertEquals((RunEventLog.MAX_EVENTS + 2) * 1000L, log.events.first().atMs)
        // 65_000 ms is shown as 1:05, and hours appear once an hour is reached; an unknown kind
        // such as "marker" is shown as written.
        assertEquals("1:05 Split screen: game 1280x720", describeEvent(RunEvent(65_000, "split", "game 1280x720")))
        assertEquals("0:03 First frame", describeEvent(RunEvent(3_000, "first_frame", "4D5307E6")))
        assertEquals("1:00:00 marker", describeEvent(RunEvent(3_600_000, "marker")))
    }
}
