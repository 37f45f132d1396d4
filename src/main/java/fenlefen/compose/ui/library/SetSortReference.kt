package fenlefen.compose.ui.library

import kotlin.Unit

/** Bound reference to [GameLibraryViewModel.setSort]. */
@Suppress("FunctionName")
internal fun SetSortReference(viewModel: GameLibraryViewModel): (LibrarySort) -> Unit =
  viewModel::setSort
