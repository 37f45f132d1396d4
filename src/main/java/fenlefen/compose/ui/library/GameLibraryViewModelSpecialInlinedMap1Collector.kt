package fenlefen.compose.ui.library

/** The sort whose name matches [name], or NAME_ASC when none does. */
fun librarySortOf(name: String?): LibrarySort =
    LibrarySort.entries.firstOrNull { it.name == name } ?: LibrarySort.NAME_ASC
