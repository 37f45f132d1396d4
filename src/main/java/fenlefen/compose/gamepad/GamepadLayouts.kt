/*
 * Layout resolution for the on-screen gamepad: the built-in positions, the stored layout of the
 * shared pad or of one title per orientation, and the conversions between controls and their DTOs.
 * A null title id always means the shared layout.
 */
package fenlefen.compose.gamepad

/** Built-in positions for every [ControlId]. */
fun defaultLayout(landscape: Boolean): List<OnScreenControl> {
    // (x, y) of each control's centre as fractions of the pad area.
    val at: Map<ControlId, Pair<Float, Float>> = if (landscape) mapOf(
        // The triggers stand inside the shoulders, clear of the host's Menu button at the top left. On phones from
        // 640x360 to 915x412 dp no control lies on a stick's ring.
        ControlId.LT to (0.17f to 0.10f), ControlId.LB to (0.07f to 0.24f),
        ControlId.RT to (0.83f to 0.10f), ControlId.RB to (0.93f to 0.24f),
        ControlId.LEFT_STICK to (0.11f to 0.55f), ControlId.LS_CLICK to (0.22f to 0.38f),
        ControlId.DPAD to (0.28f to 0.80f),
        ControlId.RIGHT_STICK to (0.72f to 0.80f), ControlId.RS_CLICK to (0.62f to 0.63f),
        ControlId.Y to (0.87f to 0.42f), ControlId.X to (0.81f to 0.56f),
        ControlId.B to (0.93f to 0.56f), ControlId.A to (0.87f to 0.70f),
        ControlId.BACK to (0.43f to 0.92f), ControlId.START to (0.57f to 0.92f),
    ) else mapOf(
        // On phones from 360x640 to 412x915 dp no control lies on a stick's ring, and both rings are on screen.
        ControlId.LT to (0.09f to 0.53f), ControlId.LB to (0.25f to 0.53f),
        ControlId.RT to (0.91f to 0.53f), ControlId.RB to (0.75f to 0.53f),
        ControlId.LEFT_STICK to (0.19f to 0.68f), ControlId.LS_CLICK to (0.42f to 0.59f),
        ControlId.DPAD to (0.31f to 0.89f),
        ControlId.RIGHT_STICK to (0.80f to 0.89f), ControlId.RS_CLICK to (0.54f to 0.81f),
        ControlId.Y to (0.80f to 0.62f), ControlId.X to (0.70f to 0.68f),
        ControlId.B to (0.90f to 0.68f), ControlId.A to (0.80f to 0.74f),
        ControlId.BACK to (0.44f to 0.68f), ControlId.START to (0.56f to 0.68f),
    )
    return ControlId.entries.map { id ->
        val (x, y) = at.getValue(id)
        when (id) {
            ControlId.DPAD -> OnScreenControl.Dpad(x, y)
            ControlId.LEFT_STICK, ControlId.RIGHT_STICK -> OnScreenControl.AnalogStick(id, x, y)
            else -> OnScreenControl.Button(id, x, y)
        }
    }
}

/** The stored layout of [titleId] (or the shared one for null) in one orientation, if any. */
fun GamepadConfigDto.layoutFor(titleId: String?, landscape: Boolean): OrientationLayoutDto? =
    if (titleId == null) (if (landscape) this.landscape else portrait).takeIf { it.controls.isNotEmpty() }
    else titles[titleId]?.let { if (landscape) it.landscape else it.portrait }

/** [layout] stored for [titleId] (or as the shared layout for null) in one orientation. */
fun GamepadConfigDto.withLayout(titleId: String?, landscape: Boolean, layout: OrientationLayoutDto): GamepadConfigDto {
    if (titleId == null) return if (landscape) copy(landscape = layout) else copy(portrait = layout)
    val old = titles[titleId] ?: TitleLayoutDto()
    val next = if (landscape) old.copy(landscape = layout) else old.copy(portrait = layout)
    return copy(titles = titles + (titleId to next))
}

@JvmName("withLayoutOf")
fun withLayout(cfg: GamepadConfigDto, titleId: String?, landscape: Boolean, layout: OrientationLayoutDto): GamepadConfigDto =
    cfg.withLayout(titleId, landscape, layout)

/** Whether [titleId] has a layout of its own in this orientation. */
fun hasOwnLayout(cfg: GamepadConfigDto, titleId: String, landscape: Boolean): Boolean =
    cfg.layoutFor(titleId, landscape) != null

/** [cfg] without [titleId]'s own layout in this orientation; a title left with none is dropped. */
fun withoutOwnLayout(cfg: GamepadConfigDto, titleId: String, landscape: Boolean): GamepadConfigDto {
    val old = cfg.titles[titleId] ?: return cfg
    val next = if (landscape) old.copy(landscape = null) else old.copy(portrait = null)
    return if (next.portrait == null && next.landscape == null) cfg.copy(titles = cfg.titles - titleId)
    else cfg.copy(titles = cfg.titles + (titleId to next))
}

fun List<OnScreenControl>.toDto(): OrientationLayoutDto = OrientationLayoutDto(
    map { ControlLayoutDto(it.id.name, it.xFraction, it.yFraction, it.scale, it.visible, it.deadZoneOrNull) },
)

/**
 * This layout with what [old] held beyond this version's knowledge: each control keeps its old
 * `extra`, and entries whose id this version does not know are carried over.
 */
fun OrientationLayoutDto.preserving(old: OrientationLayoutDto?): OrientationLayoutDto {
    if (old == null) return this
    val known = ControlId.entries.map { it.name }.toSet()
    val oldById = old.controls.associateBy { it.id }
    val kept = controls.map { c -> oldById[c.id]?.let { c.copy(extra = it.extra) } ?: c }
    return OrientationLayoutDto(kept + old.controls.filter { it.id !in known })
}

/** The default controls with [dto]'s stored values laid over them; unknown ids are skipped. */
internal fun controlsOf(dto: OrientationLayoutDto, landscape: Boolean): List<OnScreenControl> {
    val byId = dto.controls.associateBy { it.id }
    return defaultLayout(landscape).map { c ->
        val s = byId[c.id.name] ?: return@map c
        c.withLayout(s.x, s.y, s.scale, s.visible, s.deadZone ?: c.deadZoneOrNull)
    }
}
