package fenlefen.compose.ui.benchmark

/**
 * How the Benchmarks tab names the games the history is stored under. The default names nothing.
 */
public class BenchmarkLinks(
  val gameNameFor: (String) -> String? = { _ -> null },
)
