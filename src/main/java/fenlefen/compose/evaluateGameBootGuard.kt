package fenlefen.compose

/** Evaluate the profile boot guard for the game about to launch. */
private suspend fun EmulatorHostActivity.evaluateGameBootGuard(gameUri: String): String =
    evaluateProfileBootGuardBeforeLaunch(gameUri)
