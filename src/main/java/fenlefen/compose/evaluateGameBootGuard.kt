package fenlefen.compose

/** Evaluate the profile boot guard for the game about to launch. */
internal suspend fun EmulatorHostActivity.evaluateGameBootGuard(gameUri: String): String =
    evaluateProfileBootGuardBeforeLaunch(gameUri)
