/*
 * Keeps fixed sets of on-screen controls together when one of them is moved or resized. of finds
 * the set a control belongs to. move and resize take the members of that set that are present in
 * the list and derive one offset or scale factor from the edited control. They clamp it against
 * the extremes of the whole set, apply it to each member, and return a new list with the other
 * controls unchanged.
 */
package fenlefen.compose.gamepad

/**
 * On-screen layout edits that act on related controls as one, so an edit cannot pull a matched set
 * apart. Pure geometry, no Android types.
 */
object ControlGroups {

    /** Controls that edit as one. */
    val GROUPS: List<Set<ControlId>> = listOf(
        setOf(ControlId.A, ControlId.B, ControlId.X, ControlId.Y),
        setOf(ControlId.LT, ControlId.LB),
        setOf(ControlId.RT, ControlId.RB),
        setOf(ControlId.BACK, ControlId.START),
        setOf(ControlId.LEFT_STICK, ControlId.LS_CLICK),
        setOf(ControlId.RIGHT_STICK, ControlId.RS_CLICK),
    )

    /**
     * The controls an edit of [id] acts on: its group when grouped, otherwise just [id]. Only
     * members present in the edited list are changed.
     */
    fun of(id: ControlId): Set<ControlId> =
        GROUPS.firstOrNull { id in it } ?: setOf(id)

    /**
     * Move every control in [id]'s group so that [id] lands at (x, y). The offset is computed once
     * and applied to each member so the group keeps its shape; it is clamped so every member stays
     * within [MIN]..[MAX]. Returns [controls] untouched when [id] is not there.
     */
    fun move(controls: List<OnScreenControl>, id: ControlId, x: Float, y: Float): List<OnScreenControl> {
        // A control in no group is its own group, so it moves alone along the same path.
        val group = of(id)
        val members = controls.filter { it.id in group }
        val anchor = members.firstOrNull { it.id == id } ?: return controls
        // The bounds come from the extreme members. Members at x 0.1 and 0.9 allow dx only in
        // -0.08..0.08, so dragging the anchor from 0.5 to 0.7 moves everything by just 0.08.
        val dx = (x - anchor.xFraction).coerceIn(
            MIN - members.minOf { it.xFraction },
            MAX - members.maxOf { it.xFraction },
        )
        val dy = (y - anchor.yFraction).coerceIn(
            MIN - members.minOf { it.yFraction },
            MAX - members.maxOf { it.yFraction },
        )
        return controls.map {
            if (it.id in group) it.withLayout(it.xFraction + dx, it.yFraction + dy) else it
        }
    }

    /**
     * Resize every control in [id]'s group by the single factor that brings [id] to [scale],
     * about the group's centroid, so spacing scales with size and the group expands or shrinks in
     * place. The factor is clamped so every member's scale stays within [SCALES], keeping the
     * group in proportion. Returns [controls] untouched when [id] is not there or has no scale.
     */
    fun resize(controls: List<OnScreenControl>, id: ControlId, scale: Float): List<OnScreenControl> {
        val group = of(id)
        val members = controls.filter { it.id in group }
        val anchor = members.firstOrNull { it.id == id } ?: return controls
        // A non-positive anchor scale is never divided by, so the list is returned as is.
        if (anchor.scale <= 0f) return controls
        val minScale = members.minOf { it.scale }
        val maxScale = members.maxOf { it.scale }
        // For example, an anchor at 1.0 asked for 2.0 wants a factor of 2.0. A member already at
        // 2.0 caps the factor at 3.0/2.0 = 1.5, so the anchor ends at 1.5.
        val factor = (scale.coerceIn(SCALES.start, SCALES.endInclusive) / anchor.scale)
            .coerceIn(SCALES.start / minScale, SCALES.endInclusive / maxScale)
        // The centroid is the plain mean of member positions. Each position moves toward or away
        // from it by the factor and is then clamped on its own.
        val centerX = members.map { it.xFraction }.average().toFloat()
        val centerY = members.map { it.yFraction }.average().toFloat()
        return controls.map { control ->
            if (control.id !in group) return@map control
            control.withLayout(
                (centerX + (control.xFraction - centerX) * factor).coerceIn(MIN, MAX),
                (centerY + (control.yFraction - centerY) * factor).coerceIn(MIN, MAX),
                (control.scale * factor).coerceIn(SCALES.start, SCALES.endInclusive),
            )
        }
    }

    // The range edited controls' positions are kept within.
    const val MIN = 0.02f
    const val MAX = 0.98f
    /**
     * resize clamps both the requested scale and each member's resulting scale to this range.
     */
    val SCALES: ClosedFloatingPointRange<Float> = 0.5f..3.0f
}
