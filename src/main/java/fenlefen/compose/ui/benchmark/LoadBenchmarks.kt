package fenlefen.compose.ui.benchmark

/** Runs the given suspendable loader and returns its benchmark candidates keyed by game. */
suspend fun loadBenchmarks(
    load: suspend () -> Map<String, List<BenchCandidate>>,
): Map<String, List<BenchCandidate>> = load()
