/*
 * Manages the on-disk save-state slots of each title: it resolves confined paths for six slots,
 * builds slot snapshots with optional header metadata, writes thumbnails through a temp file and a
 * move, and deletes slot files. Every public operation goes through resolveSlotFiles, which
 * validates the title id with normalizeTitleId and checks that every path stays inside the title
 * directory directly under the savestates root. When that check fails, callers return null, false
 * or an empty list. prepareSaveTarget also creates the directory and must run before any write. No
 * mutable state is kept, and each call reads the filesystem again.
 */
package fenlefen.compose.savestate

import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Locale

/**
 * Direct-file in-game save-state repository.
 *
 * Layout:
 * ```
 * <storageRoot>/savestates/<titleId>/
 *   ├── slot_0.xsav        (quick slot)
 *   ├── slot_0.webp        (quick slot thumbnail)
 *   ├── slot_1..5.xsav/.webp (numbered slots)
 *   └── *.tmp              (rename-atomic write intermediates)
 * ```
 * `slot_0` is the **Quick** slot ([QUICK_SLOT_INDEX]).
 *
 * Thumbnail writes are stage-to-`.tmp` then [StandardCopyOption.ATOMIC_MOVE]
 * (falling back to a plain replacing move where atomic moves are unsupported).
 *
 * The `.xsav` header is read best-effort via [MetadataReader]; a failing
 * read leaves the slot without metadata instead of raising an error.
 */
public class SaveStateRepository(
  private val storageRoot: File,
  private val metadataReader: MetadataReader = MetadataReader { null },
) {

  /** Canonical `<storageRoot>/savestates` root, or its normalized absolute path if canonicalization fails. */
  private fun canonicalSavestatesRoot(): File {
    val root = File(storageRoot, SAVESTATES_DIR_NAME)
    // canonicalFile can throw IOException, so the fallback keeps a usable absolute path, though
    // symlinks stay unresolved.
    return runCatching { root.canonicalFile }
      .getOrElse { root.toPath().toAbsolutePath().normalize().toFile() }
  }

  /**
   * Resolve on-disk paths for one slot of [titleId].
   *
   * Defence in depth: the [titleId] allowlist already rejects traversal
   * (`..`, `/`, `\`, dots), and every candidate path is ALSO asserted to
   * stay strictly beneath the canonical [canonicalSavestatesRoot] via
   * [java.nio.file.Path.startsWith]. Returns null for an invalid
   * [titleId] / slot index or any path-construction escape.
   */
  public fun resolveSlotFiles(titleId: String?, slotIndex: Int): SlotFiles? {
    val tid = normalizeTitleId(titleId) ?: return null
    // Only indexes 0 to 5 are valid with SLOT_COUNT 6, so index 6 or -1 yields null.
    if (slotIndex !in 0 until SLOT_COUNT) return null

    val savestatesRoot = canonicalSavestatesRoot()
    // The root is normalized the same way as titleDirPath so the parent comparison below compares
    // like with like.
    val rootPath = savestatesRoot.toPath().toAbsolutePath().normalize()

    val titleDir = File(savestatesRoot, tid)
    val xsav = File(titleDir, "slot_$slotIndex.xsav")
    val webp = File(titleDir, "slot_$slotIndex.webp")
    val xsavTmp = File(titleDir, "slot_$slotIndex.xsav.tmp")
    val webpTmp = File(titleDir, "slot_$slotIndex.webp.tmp")

    val titleDirPath = titleDir.toPath().toAbsolutePath().normalize()
    val xsavPath = xsav.toPath().toAbsolutePath().normalize()
    val webpPath = webp.toPath().toAbsolutePath().normalize()
    val xsavTmpPath = xsavTmp.toPath().toAbsolutePath().normalize()
    val webpTmpPath = webpTmp.toPath().toAbsolutePath().normalize()

    // The title directory must be exactly one level below the root; for "0100ABCD" the path is
    // savestates/0100ABCD, and its parent equals rootPath.
    val titleUnderRoot = titleDirPath.parent == rootPath
    val allUnderTitle =
      xsavPath.startsWith(titleDirPath) &&
        webpPath.startsWith(titleDirPath) &&
        xsavTmpPath.startsWith(titleDirPath) &&
        webpTmpPath.startsWith(titleDirPath)
    if (!titleUnderRoot || !allUnderTitle) return null
    if (!xsav.name.endsWith(XSAV_EXT) || !webp.name.endsWith(WEBP_EXT)) return null

    return SlotFiles(
      slotIndex = slotIndex,
      titleDir = titleDir,
      xsavFile = xsav,
      thumbnailFile = webp,
      xsavTempFile = xsavTmp,
      thumbnailTempFile = webpTmp,
    )
  }

  /** Prepares (and returns) the slot targets, creating the title directory. */
  public fun prepareSaveTarget(titleId: String?, slotIndex: Int): SlotFiles? {
    val files = resolveSlotFiles(titleId, slotIndex) ?: return null
    // mkdirs also returns false when the directory appeared in the meantime, so isDirectory is
    // checked again and that case counts as success.
    if (!files.titleDir.isDirectory && !files.titleDir.mkdirs() && !files.titleDir.isDirectory) {
      return null
    }
    return files
  }

  /**
   * Snapshot every slot of [titleId]; in [SaveStateSortOrder.SLOT_INDEX]
   * order slot 0 (Quick) comes first. When the title directory is missing
   * every slot reports `exists = false`. Returns an empty list for an
   * invalid [titleId].
   */
  public fun listSlots(
    titleId: String?,
    sortOrder: SaveStateSortOrder = SaveStateSortOrder.SLOT_INDEX,
  ): List<SaveStateSlot> {
    val tid = normalizeTitleId(titleId) ?: return emptyList()
    val slots = ArrayList<SaveStateSlot>(SLOT_COUNT)

    for (index in 0 until SLOT_COUNT) {
      // The already-normalized tid is passed, and a failure on any single slot discards the whole
      // list rather than returning a partial one.
      val files = resolveSlotFiles(tid, index) ?: return emptyList()

      val xsavExists = files.xsavFile.isFile
      val xsavLen = if (xsavExists) files.xsavFile.length().coerceAtLeast(0L) else 0L
      val xsavTime = if (xsavExists) files.xsavFile.lastModified() else 0L
      // A zero-length thumbnail counts as absent, so an empty .webp is never offered for display.
      val thumbExists = files.thumbnailFile.isFile && files.thumbnailFile.length() > 0L
      val thumbTime = if (thumbExists) files.thumbnailFile.lastModified() else 0L

      val metadata =
        if (!xsavExists) {
          null
        } else {
          // An exception from the reader becomes null, so it is treated the same as a reader that
          // returns no metadata.
          runCatching { metadataReader.read(files.xsavFile) }.getOrNull()
        }
      // Only an existing .xsav with no readable metadata is flagged; a missing save file is never
      // a failure.
      val metadataFailure = xsavExists && metadata == null

      // A null or blank header title never flags tampering. Otherwise the header id is normalized
      // and compared: "0100abcd" against tid "0100ABCD" matches, while "0100ABCE" or any id
      // outside the 8-hex form flags a mismatch.
      val mismatch =
        metadata != null &&
          metadata.titleId
            .let { raw ->
              val normalized = raw?.takeIf { it.isNotBlank() } ?: return@let false
              (normalizeTitleId(normalized) ?: normalized.trim().uppercase(Locale.US)) != tid
            }

      slots +=
        SaveStateSlot(
          index = index,
          isQuickSlot = index == QUICK_SLOT_INDEX,
          xsavFile = files.xsavFile,
          thumbnailFile = files.thumbnailFile,
          exists = xsavExists,
          fileSizeBytes = xsavLen,
          fileLastModifiedMs = xsavTime,
          hasThumbnail = thumbExists,
          thumbnailLastModifiedMs = thumbTime,
          metadata = metadata,
          corruptHeader = metadataFailure,
          titleMismatch = mismatch,
        )
    }
    // MOST_RECENT puts existing slots first, newest effectiveTimestampMs first, and breaks ties by
    // index. Empty slots get Long.MIN_VALUE, so they keep index order at the end.
    return when (sortOrder) {
      SaveStateSortOrder.SLOT_INDEX -> slots
      SaveStateSortOrder.MOST_RECENT ->
        slots.sortedWith(
          compareByDescending<SaveStateSlot> { it.exists }
            .thenByDescending {
              if (it.exists) it.effectiveTimestampMs else Long.MIN_VALUE
            }
            .thenBy { it.index },
        )
    }
  }

  /**
   * Best-effort fsync-then-ATOMIC_MOVE thumbnail write. Failures are
   * swallowed and the temp file is cleaned up.
   */
  public fun writeThumbnailAtomic(titleId: String?, slotIndex: Int, webpBytes: ByteArray): Boolean {
    // Empty input is rejected before prepareSaveTarget, so no directory is created for it.
    if (webpBytes.isEmpty()) return false
    val files = prepareSaveTarget(titleId, slotIndex) ?: return false

    val tmp = files.thumbnailTempFile
    val target = files.thumbnailFile
    try {
      FileOutputStream(tmp).use { out ->
        out.write(webpBytes)
        out.flush()
        // Syncing the descriptor puts the bytes on storage before the rename makes them visible
        // under the target name.
        out.fd.sync()
      }
      try {
        // REPLACE_EXISTING lets a new thumbnail overwrite the slot's previous one.
        Files.move(
          tmp.toPath(),
          target.toPath(),
          StandardCopyOption.ATOMIC_MOVE,
          StandardCopyOption.REPLACE_EXISTING,
        )
      } catch (_: AtomicMoveNotSupportedException) {
        // The fallback still replaces the target but is not atomic, so a crash during the move can
        // leave a partial result.
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
      } catch (_: UnsupportedOperationException) {
        // Some providers reject the option set with UnsupportedOperationException instead, and
        // that case takes the same plain move.
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
      }
      return true
    } catch (_: Exception) {
      // Any failure in the write, the sync or either move leaves the temp file deleted, and the
      // method returns false below.
      runCatching { tmp.delete() }
    }
    return false
  }

  /** Best-effort thumbnail removal; true when no `.webp`/`.tmp` remains. */
  public fun deleteThumbnail(titleId: String?, slotIndex: Int): Boolean {
    val files = resolveSlotFiles(titleId, slotIndex) ?: return false
    // Each delete failure is swallowed, and the final existence check turns it into false; a slot
    // with no thumbnail files returns true.
    if (files.thumbnailTempFile.exists()) {
      runCatching { files.thumbnailTempFile.delete() }
    }
    if (files.thumbnailFile.exists()) {
      runCatching { files.thumbnailFile.delete() }
    }
    return !files.thumbnailFile.exists() && !files.thumbnailTempFile.exists()
  }

  /**
   * Best-effort deletion of every persisted file for the slot. True when
   * none of the `.xsav`, `.webp` or `.tmp` files remains afterwards.
   */
  public fun deleteSlot(titleId: String?, slotIndex: Int): Boolean {
    val files = resolveSlotFiles(titleId, slotIndex) ?: return false
    // The .xsav, .webp and both temp files are all removed, so listSlots afterwards reports the
    // slot as empty.
    listOf(files.xsavFile, files.thumbnailFile, files.xsavTempFile, files.thumbnailTempFile)
      .forEach { p ->
        if (p.exists()) runCatching { p.delete() }
      }
    return !files.xsavFile.exists() &&
      !files.thumbnailFile.exists() &&
      !files.xsavTempFile.exists() &&
      !files.thumbnailTempFile.exists()
  }

  public companion object {
    /**
     * Slot 0 is the Quick slot and 1 to 5 are numbered, which gives six in total.
     */
    public const val SLOT_COUNT: Int = 6
    public const val QUICK_SLOT_INDEX: Int = 0
    public const val SAVESTATES_DIR_NAME: String = "savestates"
    public const val THUMBNAIL_WIDTH: Int = 320
    public const val THUMBNAIL_HEIGHT: Int = 180

    private const val XSAV_EXT = ".xsav"
    private const val WEBP_EXT = ".webp"

    // The allowlist is the path-traversal guard for save slots, so `..`,
    // `/`, `\` and dot are rejected before any File math.
    private val TITLE_ID_REGEX = Regex("^[0-9A-F]{8}$")

    /** Validate / uppercase a caller-supplied 8-hex title id (null = invalid). */
    public fun normalizeTitleId(raw: String?): String? {
      // Trimming and uppercasing with Locale.US come before the regex, so " 0100abcd " becomes
      // "0100ABCD", while "0100ABC" or "../x" yield null.
      val trimmed = raw?.trim()?.uppercase(Locale.US) ?: return null
      return trimmed.takeIf { TITLE_ID_REGEX.matches(it) }
    }

    /** Human-readable byte-size label (B, KiB, MiB, GiB). */
    public fun formatSlotSize(bytes: Long): String {
      // Zero and negative sizes both print "0 B".
      if (bytes <= 0L) return "0 B"
      if (bytes < 1024L) return "$bytes B"
      // Adding 512 rounds to the nearest KiB: 1535 gives 1 KiB and 1536 gives 2 KiB.
      val kib = (bytes + 512L) / 1024L
      if (kib < 1024L) return "$kib KiB"
      // Rounding can push the value into MiB early: 1048064 bytes rounds to 1024 KiB, so it prints
      // "1.0 MiB" from 0.9995.
      val mib = bytes.toDouble() / (1024.0 * 1024.0)
      if (mib < 1024.0) return String.format(Locale.US, "%.1f MiB", mib)
      val gib = bytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
      // Sizes of 1024 MiB and above print with two decimals, for example 1610612736 bytes as "1.50
      // GiB".
      return String.format(Locale.US, "%.2f GiB", gib)
    }
  }
}
