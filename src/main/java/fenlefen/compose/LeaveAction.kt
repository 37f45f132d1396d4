package fenlefen.compose

/** The host's leave action as a function reference. */
internal fun EmulatorHostActivity.leaveAction(): () -> Unit = this::leave
