/*
 * The optional readings a HUD line can show besides fps and frame time.
 */
package fenlefen.compose.core

enum class HudMetric { BATTERY, GPU_MEMORY, POWER, SOC, SUBMISSIONS }
