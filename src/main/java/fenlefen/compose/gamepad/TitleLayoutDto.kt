package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable

/**
 * タイトル単位のレイアウトDTO.
 * portrait / landscape はそれぞれ独立でnullableであり、
 * 一方のみ保存することもできる.
 */
@Serializable
data class TitleLayoutDto(
    val portrait: OrientationLayoutDto? = null,
    val landscape: OrientationLayoutDto? = null
)
