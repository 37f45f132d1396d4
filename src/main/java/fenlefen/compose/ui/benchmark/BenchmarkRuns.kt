/*
 * Reads saved session runs, keeps finished ones that have a title id and some sampled time, and
 * builds a BenchRun for each from its performance summary and count of "marker" events. Results
 * are grouped by title id upper-cased with Locale.ROOT, so ids differing only in case share one
 * key.
 */
package fenlefen.compose.ui.benchmark

import java.util.Locale

import fenlefen.compose.sessions.BenchRun
import fenlefen.compose.sessions.SessionRuns

/**
 * Reads saved benchmark runs and distills each into a [BenchRun] from its stored performance summary and
 * recorded events.
 */
public object BenchmarkRuns {
  /**
   * Finished runs with a title and sampled performance, grouped by upper-cased title id. Any failure
   * while reading yields an empty map.
   */
  public fun load(): Map<String, List<BenchCandidate>> =
    runCatching {
      val store = SessionRuns.store()
      // The filter ensures performance and titleId are non-null, which the later !! rely on.
      store.runs()
        .filter { it.state.final && it.titleId != null && (it.performance?.sampledSeconds ?: 0) > 0 }
        .map { run ->
          val perf = run.performance!!
          // A run with no stored events counts zero markers instead of failing.
          val stored = store.events(run.runId)?.events.orEmpty()
          // A null median or 5th-percentile fps becomes 0.
          val bench =
            BenchRun(
              ' ',
              startedAt = run.startedAt,
              medianFps = perf.fpsPercentile(0.50)?.toInt() ?: 0,
              pctLowFps = perf.fpsPercentile(0.05)?.toInt() ?: 0,
              frameTimeP99Ms = perf.frameTimeUpperMs(0.99),
              sampledSeconds = perf.sampledSeconds.toInt(),
              gpuDriver = run.driver?.label,
              fgActive = perf.frameGenerationSeconds > 0,
              startBatteryC = perf.batteryStartC,
              fpsLimits = perf.fpsLimits,
              markers = stored.count { it.kind == "marker" },
              displayHz = perf.displayHz,
              guestRefreshCap = perf.guestRefreshCap,
            )
          BenchCandidate(run, bench)
        }
        .groupBy { it.run.titleId!!.uppercase(Locale.ROOT) }
    }.getOrDefault(emptyMap())
}
