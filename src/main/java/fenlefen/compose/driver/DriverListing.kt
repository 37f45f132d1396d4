package fenlefen.compose.driver

/**
 * Результат листинга драйверов.
 *
 * [drivers] — успешно распарсенные драйверы.
 * [failures] — пары `(displayName, reason)` для записей, которые не удалось
 * загрузить или распарсить.
 */
internal data class DriverListing(
    val drivers: List<DriverInfo>,
    val failures: List<Pair<String, String>>,
)
