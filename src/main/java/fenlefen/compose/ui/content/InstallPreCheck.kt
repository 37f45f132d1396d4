package fenlefen.compose.ui.content

import fenlefen.compose.ui.content.ContentManagerViewModel.PreCheck

/**
 * Validates the package at [srcPath] and returns the resulting [PreCheck].
 */
internal suspend fun ContentManagerViewModel.installPreCheck(srcPath: String): PreCheck = validate(srcPath)
