/*
 * A JSON serializer wrapper that keeps keys the target class does not declare. On decode they are
 * moved into the object's "extra" member; on encode "extra" is flattened back into the object, so
 * a newer file read and written by this version keeps its additions.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

/** [serializer]'s class must declare `extra: JsonObject`. */
open class KeepUnknownFields<T : Any>(serializer: KSerializer<T>) : JsonTransformingSerializer<T>(serializer) {
    private val known: Set<String> =
        (0 until serializer.descriptor.elementsCount).map { serializer.descriptor.getElementName(it) }.toSet()

    override fun transformDeserialize(element: JsonElement): JsonElement {
        if (element !is JsonObject) return element
        val unknown = element.filterKeys { it !in known }
        if (unknown.isEmpty()) return element
        val extra = (element[EXTRA] as? JsonObject).orEmpty() + unknown
        return JsonObject(element.filterKeys { it in known } + (EXTRA to JsonObject(extra)))
    }

    override fun transformSerialize(element: JsonElement): JsonElement {
        if (element !is JsonObject) return element
        val extra = element[EXTRA] as? JsonObject ?: return element
        // A declared key always wins over a same-named key kept in extra.
        return JsonObject(extra.filterKeys { it !in known } + element.filterKeys { it != EXTRA })
    }

    private companion object {
        const val EXTRA = "extra"
    }
}
