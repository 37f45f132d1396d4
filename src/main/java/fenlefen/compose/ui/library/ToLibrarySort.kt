package fenlefen.compose.ui.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps stored sort names to [LibrarySort], see [librarySortOf]. */
fun Flow<String?>.toLibrarySort(): Flow<LibrarySort> =
    map { value -> librarySortOf(value) }
