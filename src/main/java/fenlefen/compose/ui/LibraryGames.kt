package fenlefen.compose.ui

import fenlefen.compose.data.Game

/** title→Game 매핑과 게임 아트 조회 */
internal class LibraryGames(
    val byTitle: Map<String, Game>,
    val art: (Game) -> Any?,
)
