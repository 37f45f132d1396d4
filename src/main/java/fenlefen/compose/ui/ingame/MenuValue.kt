package fenlefen.compose.ui.ingame

/**
 * The structured value of a menu row, read by the value renderer. Which fields are meaningful
 * depends on the kind of row.
 */
data class MenuValue(
    val text: String? = null,                 // read-only / leaf label / name field
    val options: List<String> = emptyList(),  // Select
    val selected: Int = -1,
    val checked: Set<Int> = emptySet(),       // Multi
    val on: Boolean = false,                  // Toggle
    val fraction: Float = 0f,                 // Slider + Slot fill (0..1)
    val steps: Int = 0,                       // Slider discrete
    val enabled: Boolean = true,              // Slot / ReadOnly
    val own: Boolean = false,                 // row is marked as the user's own setting
    val note: String? = null,                 // ReadOnly secondary text
)
