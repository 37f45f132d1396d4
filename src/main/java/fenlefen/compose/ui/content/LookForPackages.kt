/*
 * Gathers installable packages from an inbox and from the searched folders, reading each file's
 * header into a FoundPackage. Files whose header can't be read are skipped. Each folder's count is
 * taken after the title filter, so it counts only in-scope packages.
 */
package fenlefen.compose.ui.content

import java.io.File

import kotlin.Pair

import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.ContentVersion
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.ui.content.ContentManagerViewModel.FolderCount

/**
 * Finds installable packages in the inbox and in the searched folders, keeps those of the current
 * title scope (all when `titleId` is null) and drops repeated paths. Alongside, each searched folder
 * reports how many matching packages it holds and whether it can be read.
 */
internal suspend fun ContentManagerViewModel.lookForPackages(): Pair<List<FoundPackage>, List<FolderCount>> {
    EmulatorRuntime.ensureLoaded()
    val inTitle = { fp: FoundPackage -> titleId == null || fp.titleId.equals(titleId, ignoreCase = true) }

    // An inbox that can't be resolved is scanned as null.
    val files = ContentCatalog.packagesIn(runCatching { inbox() }.getOrNull())
    val inbox = files.mapNotNull { describePackage(it, null) }

    // If listing the folders fails, no folders are searched, and only inbox packages remain.
    val dirs = runCatching { folders() }.getOrDefault(emptyList())
    val counts = mutableListOf<FolderCount>()
    val fromFolders = dirs.flatMap { dir ->
        val root = File(dir)
        val nodes = ContentCatalog.packagesUnder(root).mapNotNull { describePackage(it, dir) }

        val result = nodes.filter(inTitle)
        // Every folder gets a count entry, even when it yields no packages, with its readability
        // recorded alongside.
        counts += FolderCount(dir, result.size, root.canRead())
        result
    }

    val seen = HashSet<String>()
    // Inbox entries come first and seen.add returns false for a path already kept. So a package
    // found in the inbox and again under a folder appears once, as the inbox entry.
    val result = (inbox.filter(inTitle) + fromFolders).filter { seen.add(it.path) }
    return result to counts.toList()
}

private fun ContentManagerViewModel.describePackage(file: File, sourceDir: String?): FoundPackage? {
    val meta = metadata.readContentHeader(file.absolutePath) ?: return null
    // Already on disk only when the exact package file exists at its content location.
    val installed = meta.titleId != null && File(ContentPaths.contentDir(meta.titleId, meta.contentType), meta.packageName).exists()
    // The version is read from the package file only for content type 0xB0000; other types leave
    // it null.
    val version = if (meta.contentType == 0xB0000) ContentVersion.ofPackage(file) else null
    // A blank header name falls back to the file name.
    return FoundPackage(path = file.absolutePath, fileName = file.name, titleId = meta.titleId, contentType = meta.contentType, displayName = meta.displayName.ifBlank { file.name },
        size = file.length(), modified = file.lastModified(), folder = sourceDir, installed = installed, version = version)
}
