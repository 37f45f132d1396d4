/*
 * Where a game's boot is: the stage reached, the seconds since start and the graphics pipelines
 * built so far. The stages are declared in boot order; the loading screen compares ordinals.
 */
package fenlefen.compose.ui.ingame

data class BootStatus(val stage: Stage, val seconds: Long, val pipelines: Long = 0) {
    enum class Stage { EMULATOR, GAME, GRAPHICS, FIRST_FRAME }
}
