/*
 * Named layout presets: capture the layout in effect for a scope (a title, or the shared pad when
 * the scope is null), store, find, delete and apply them, and write or read them as
 * .xdlayout.json files. Anything refused throws LayoutPresetRefusal with the reason to show.
 */
package fenlefen.compose.gamepad

import android.content.Context
import fenlefen.compose.R
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/** Why a preset was not saved or imported; each reason has its own message. */
class LayoutPresetRefusal(val reason: Reason) : Exception(reason.name) {
    enum class Reason {
        NOT_JSON, NOT_FENLEFEN, NO_VERSION, UNKNOWN_VERSION, NEWER, TOO_LARGE, DAMAGED, EMPTY,
        UNNAMED, BAD_NAME, DUPLICATE, NO_ORIENTATION, OFF_SCREEN, BAD_SIZE, TOO_MANY, FULL, CANNOT_OPEN,
        CANNOT_READ,
    }
}

/** How one orientation differs between the layout in effect and a preset. */
data class LayoutDiff(val moved: Int, val resized: Int, val hidden: Int, val shown: Int) {
    val none: Boolean get() = moved + resized + hidden + shown == 0
}

object LayoutPresets {
    const val MAX_NAME = 40
    const val MAX_PRESETS = 24
    const val FORMAT = "fenlefen.xdlayout"
    const val VERSION = 1
    private const val MAX_FILE_BYTES = 256 * 1024
    private const val MAX_CONFIG_BYTES = 1024 * 1024

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val pretty = Json { encodeDefaults = true; prettyPrint = true }

    /** [s] trimmed with inner runs of spaces folded, or null when empty, too long or holding control characters. */
    fun cleanName(s: String): String? {
        val name = s.trim().replace(Regex("\\s+"), " ")
        if (name.isEmpty() || name.length > MAX_NAME || name.any { it.isISOControl() }) return null
        return name
    }

    /** Both orientations of the layout in effect for [editScope], under the name [name]. */
    fun capture(config: GamepadConfigDto, editScope: String?, name: String, savedAt: Long): LayoutPresetDto {
        val clean = cleanName(name) ?: throw LayoutPresetRefusal(LayoutPresetRefusal.Reason.BAD_NAME)
        return LayoutPresetDto(clean, savedAt, inEffect(config, editScope, false), inEffect(config, editScope, true))
    }

    fun find(config: GamepadConfigDto, name: String): LayoutPresetDto? {
        val clean = cleanName(name) ?: return null
        return config.presets.firstOrNull { it.name.equals(clean, ignoreCase = true) }
    }

    /** [config] with [preset] added, or replacing the one of the same name. */
    fun save(config: GamepadConfigDto, preset: LayoutPresetDto): GamepadConfigDto {
        val old = find(config, preset.name)
        if (old == null && config.presets.size >= MAX_PRESETS) throw LayoutPresetRefusal(LayoutPresetRefusal.Reason.TOO_MANY)
        val next = config.copy(presets = if (old == null) config.presets + preset else config.presets.map { if (it === old) preset else it })
        val size = json.encodeToString(GamepadConfigDto.serializer(), next).toByteArray().size
        if (size > MAX_CONFIG_BYTES) throw LayoutPresetRefusal(LayoutPresetRefusal.Reason.FULL)
        return next
    }

    fun delete(config: GamepadConfigDto, name: String): GamepadConfigDto =
        config.copy(presets = config.presets.filterNot { it.name.equals(name, ignoreCase = true) })

    /** [config] with the preset's orientations laid onto [scope]; an orientation it lacks is left alone. */
    fun apply(config: GamepadConfigDto, preset: LayoutPresetDto, scope: String?): GamepadConfigDto {
        var next = config
        preset.portrait?.let { next = next.withLayout(scope, false, it.preserving(next.layoutFor(scope, false))) }
        preset.landscape?.let { next = next.withLayout(scope, true, it.preserving(next.layoutFor(scope, true))) }
        return next
    }

    /** What applying [preset] would change in one orientation of [scope], or null when it has none. */
    fun diff(config: GamepadConfigDto, preset: LayoutPresetDto, scope: String?, landscape: Boolean): LayoutDiff? {
        val target = (if (landscape) preset.landscape else preset.portrait) ?: return null
        val now = controlsOf(inEffect(config, scope, landscape), landscape).associateBy { it.id }
        var moved = 0; var resized = 0; var hidden = 0; var shown = 0
        for (c in controlsOf(target, landscape)) {
            val o = now[c.id] ?: continue
            if (o.xFraction != c.xFraction || o.yFraction != c.yFraction) moved++
            if (o.scale != c.scale) resized++
            if (o.visible && !c.visible) hidden++
            if (!o.visible && c.visible) shown++
        }
        return LayoutDiff(moved, resized, hidden, shown)
    }

    /** The text of an exported file: a format tag, a version and the preset. */
    fun encodeFile(preset: LayoutPresetDto): String = pretty.encodeToString(
        JsonObject.serializer(),
        JsonObject(mapOf(
            "format" to JsonPrimitive(FORMAT),
            "version" to JsonPrimitive(VERSION),
            "preset" to pretty.encodeToJsonElement(LayoutPresetKeepUnknown, preset),
        )),
    )

    /** The preset in an exported file, checked against [config]; throws [LayoutPresetRefusal]. */
    fun decodeFile(text: String, config: GamepadConfigDto): LayoutPresetDto {
        fun refuse(r: LayoutPresetRefusal.Reason): Nothing = throw LayoutPresetRefusal(r)
        if (text.toByteArray().size > MAX_FILE_BYTES) refuse(LayoutPresetRefusal.Reason.TOO_LARGE)
        val root = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
            ?: refuse(LayoutPresetRefusal.Reason.NOT_JSON)
        if ((root["format"] as? JsonPrimitive)?.content != FORMAT) refuse(LayoutPresetRefusal.Reason.NOT_FENLEFEN)
        val versionField = root["version"] ?: refuse(LayoutPresetRefusal.Reason.NO_VERSION)
        val version = (versionField as? JsonPrimitive)?.intOrNull?.takeIf { it >= 1 }
            ?: refuse(LayoutPresetRefusal.Reason.UNKNOWN_VERSION)
        if (version > VERSION) refuse(LayoutPresetRefusal.Reason.NEWER)
        val preset = runCatching { json.decodeFromJsonElement(LayoutPresetKeepUnknown, root["preset"]!!) }.getOrNull()
            ?: refuse(LayoutPresetRefusal.Reason.DAMAGED)
        if (preset.name.isBlank()) refuse(LayoutPresetRefusal.Reason.UNNAMED)
        val name = cleanName(preset.name) ?: refuse(LayoutPresetRefusal.Reason.BAD_NAME)
        if (find(config, name) != null) refuse(LayoutPresetRefusal.Reason.DUPLICATE)
        val layouts = listOfNotNull(preset.portrait, preset.landscape)
        if (layouts.isEmpty()) refuse(LayoutPresetRefusal.Reason.NO_ORIENTATION)
        val controls = layouts.flatMap { it.controls }
        if (controls.isEmpty()) refuse(LayoutPresetRefusal.Reason.EMPTY)
        if (controls.any { it.x !in 0f..1f || it.y !in 0f..1f }) refuse(LayoutPresetRefusal.Reason.OFF_SCREEN)
        if (controls.any { it.scale !in ControlGroups.SCALES }) refuse(LayoutPresetRefusal.Reason.BAD_SIZE)
        return preset.copy(name = name)
    }

    /** The stored layout of [scope], else the shared one, else the built-in one. */
    private fun inEffect(config: GamepadConfigDto, scope: String?, landscape: Boolean): OrientationLayoutDto =
        scope?.let { config.layoutFor(it, landscape) } ?: config.layoutFor(null, landscape)
            ?: defaultLayout(landscape).toDto()
}

/** The message for a failed preset action: the refusal's reason, or the error text. */
fun failureText(context: Context, e: Throwable): String {
    if (e !is LayoutPresetRefusal) return context.getString(R.string.lp_write_failed, e.message ?: e.javaClass.simpleName)
    return context.getString(
        when (e.reason) {
            LayoutPresetRefusal.Reason.NOT_JSON -> R.string.lp_refuse_not_json
            LayoutPresetRefusal.Reason.NOT_FENLEFEN -> R.string.lp_refuse_not_fenlefen
            LayoutPresetRefusal.Reason.NO_VERSION -> R.string.lp_refuse_no_version
            LayoutPresetRefusal.Reason.UNKNOWN_VERSION -> R.string.lp_refuse_unknown_version
            LayoutPresetRefusal.Reason.NEWER -> R.string.lp_refuse_newer
            LayoutPresetRefusal.Reason.TOO_LARGE -> R.string.lp_refuse_too_large
            LayoutPresetRefusal.Reason.DAMAGED -> R.string.lp_refuse_damaged
            LayoutPresetRefusal.Reason.EMPTY -> R.string.lp_refuse_empty
            LayoutPresetRefusal.Reason.UNNAMED -> R.string.lp_refuse_unnamed
            LayoutPresetRefusal.Reason.BAD_NAME -> R.string.lp_refuse_bad_name
            LayoutPresetRefusal.Reason.DUPLICATE -> R.string.lp_refuse_duplicate
            LayoutPresetRefusal.Reason.NO_ORIENTATION -> R.string.lp_refuse_no_orientation
            LayoutPresetRefusal.Reason.OFF_SCREEN -> R.string.lp_refuse_off_screen
            LayoutPresetRefusal.Reason.BAD_SIZE -> R.string.lp_refuse_bad_size
            LayoutPresetRefusal.Reason.TOO_MANY -> R.string.lp_refuse_too_many
            LayoutPresetRefusal.Reason.FULL -> R.string.lp_refuse_full
            LayoutPresetRefusal.Reason.CANNOT_OPEN -> R.string.lp_refuse_cannot_open
            LayoutPresetRefusal.Reason.CANNOT_READ -> R.string.lp_refuse_cannot_read
        },
    )
}
