/*
 * Where and how the HUD is drawn: the position of each HUD element as fractions of the screen,
 * its size and opacity, and the layout picked. Values are read from and written to a Store
 * (HudPreferences keeps them in the "fps_overlay" preferences); out-of-range values are clamped.
 */
package fenlefen.compose.core

class HudPlacements(private val store: Store) {

    interface Store {
        fun float(key: String): Float?
        fun string(key: String): String?
        fun put(values: Map<String, Any>)
    }

    /** Top-left corner of an element, as fractions (0..1) of the screen width and height. */
    data class Position(val x: Float, val y: Float)

    fun position(element: String): Position? {
        val x = store.float("${element}_x") ?: return null
        val y = store.float("${element}_y") ?: return null
        return Position(x.coerceIn(0f, 1f), y.coerceIn(0f, 1f))
    }

    fun setPosition(element: String, position: Position) =
        store.put(mapOf("${element}_x" to position.x.coerceIn(0f, 1f), "${element}_y" to position.y.coerceIn(0f, 1f)))

    /** Scale of the HUD text, 0.5..2. */
    var size: Float
        get() = (store.float(SIZE) ?: 1f).coerceIn(MIN_SIZE, MAX_SIZE)
        set(value) = store.put(mapOf(SIZE to value.coerceIn(MIN_SIZE, MAX_SIZE)))

    /** Opacity of the HUD background, 0.2..1. */
    var opacity: Float
        get() = (store.float(OPACITY) ?: DEFAULT_OPACITY).coerceIn(MIN_OPACITY, 1f)
        set(value) = store.put(mapOf(OPACITY to value.coerceIn(MIN_OPACITY, 1f)))

    /** The layout name picked (compact, detail or full); null for the default. */
    var layout: String?
        get() = store.string(LAYOUT)?.takeIf { it.isNotEmpty() }
        set(value) = store.put(mapOf(LAYOUT to value.orEmpty()))

    private companion object {
        const val SIZE = "size"
        const val OPACITY = "opacity"
        const val LAYOUT = "layout"
        const val MIN_SIZE = 0.5f
        const val MAX_SIZE = 2f
        const val MIN_OPACITY = 0.2f
        const val DEFAULT_OPACITY = 0.85f
    }
}
