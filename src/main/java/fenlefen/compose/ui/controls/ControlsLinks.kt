package fenlefen.compose.ui.controls

/** Drill-down targets from Controls rows. */
class ControlsLinks(
    val onKeymap: () -> Unit = {},
    val onEditor: () -> Unit = {},
    val onTest: () -> Unit = {},
    val onPhone: () -> Unit = {},
)
