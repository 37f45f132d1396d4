/*
 * STAND-IN for the native emulator core (no .so, no GPU on this machine). EmulatorRuntime uses it
 * only when System.loadLibrary fails. It emulates nothing: profiles are folders with a small
 * account file and a new random XUID, and content packages are plain files under the content
 * root, <root>/0000000000000000/<TITLEID>/<TYPE>/<file>, placed by their package header. It
 * reads no disc image: the content "on" an ISO or ZAR image is what a $Content folder beside the
 * image holds for the image's title (as StandInSession.identify reads it), as
 * $Content/<TITLEID>/<TYPE>/<file>; installing the image installs those files. Its ZAR writer
 * is no real ZAR: it deflates the image in 1 MiB blocks behind a "ZARSTUB" header.
 */
package fenlefen.compose.core.standin

import android.content.Context
import java.io.File
import java.security.SecureRandom
import java.util.Properties
import fenlefen.compose.Emulator
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.GameMetadataSource
import java.io.DataOutputStream
import java.util.zip.Deflater

class StandInEmulator : Emulator {

    override fun create_profile(contentRoot: String, gamertag: String, language: Int, country: Int): String? {
        // Offline XUIDs start with E0.
        val random = ByteArray(7).also { SecureRandom().nextBytes(it) }
        val xuid = "E0" + random.joinToString("") { "%02X".format(it) }
        val dir = File(File(contentRoot, "profiles"), xuid)
        if (!dir.mkdirs()) return null
        val account = Properties().apply {
            setProperty("gamertag", gamertag)
            setProperty("language", language.toString())
            setProperty("country", country.toString())
            setProperty("created", System.currentTimeMillis().toString())
        }
        File(dir, "account.properties").outputStream().use { account.store(it, "stand-in profile") }
        StandInLog.line("created profile $gamertag as $xuid")
        return xuid
    }

    override fun delete_content(root: String, titleId: String, contentType: Int, pkgDir: String): Int {
        val target = File(typeDir(root, titleId, contentType), pkgDir)
        if (!target.exists()) return STATUS_OBJECT_NAME_NOT_FOUND
        StandInLog.line("delete content $titleId/${ContentPaths.typeFolder(contentType)}/$pkgDir")
        return if (target.deleteRecursively()) STATUS_SUCCESS else STATUS_ACCESS_DENIED
    }

    override fun install_content(srcPath: String, root: String): Int {
        val source = File(srcPath)
        val header = GameMetadataSource().readContentHeader(srcPath) ?: return installDisc(source, root)
        val titleId = header.titleId ?: return STATUS_INVALID_PARAMETER
        val target = File(typeDir(root, titleId, header.contentType), source.name)
        return runCatching {
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            StandInLog.line("installed ${source.name} as $titleId/${ContentPaths.typeFolder(header.contentType)}")
            STATUS_SUCCESS
        }.getOrDefault(STATUS_ACCESS_DENIED)
    }

    /** Installs the content on the disc image [image]: each file list_disc_content lists. */
    private fun installDisc(image: File, root: String): Int {
        val entries = list_disc_content(image.path).orEmpty().ifEmpty { return STATUS_INVALID_PARAMETER }
        return runCatching {
            for (entry in entries) {
                val (titleId, type, name) = entry.split('/', limit = 3)
                File(discContent(image), entry).copyTo(File(typeDir(root, titleId, type.toLong(16).toInt()), name), overwrite = true)
            }
            StandInLog.line("installed ${entries.size} packages of ${image.name}")
            STATUS_SUCCESS
        }.getOrDefault(STATUS_ACCESS_DENIED)
    }

    override fun list_content(root: String, titleId: String, contentType: Int): Array<String>? {
        val dir = typeDir(root, titleId, contentType)
        if (!dir.exists()) return emptyArray()
        return dir.list()?.sorted()?.toTypedArray()
    }

    override fun list_disc_content(path: String): Array<String>? {
        val content = discContent(File(path))
        val titleId = StandInSession.identify(path).first
        val entries = content.walk().maxDepth(3).filter { it.isFile }.map { it.relativeTo(content).invariantSeparatorsPath }
            .filter { entry -> entry.count { it == '/' } == 2 && entry.substringBefore('/').equals(titleId, ignoreCase = true) }
            .sorted().toList()
        StandInLog.line("disc content of ${File(path).name}: ${entries.size} packages")
        return entries.toTypedArray()
    }

    override fun setup_context(context: Context) {
        StandInLog.line("setup_context ${context.packageName}")
    }

    override fun write(source: File, target: File, onProgress: (Int) -> Unit): Int {
        val total = source.length().coerceAtLeast(1)
        val block = ByteArray(1 shl 20)
        val packed = ByteArray(block.size + block.size / 16 + 64)
        var done = 0L
        source.inputStream().use { input ->
            DataOutputStream(target.outputStream().buffered()).use { out ->
                out.writeBytes("ZARSTUB\u0000")
                out.writeLong(source.length())
                while (true) {
                    val n = input.readNBytes(block, 0, block.size)
                    if (n <= 0) break
                    val deflater = Deflater(Deflater.BEST_SPEED).apply { setInput(block, 0, n); finish() }
                    val size = deflater.deflate(packed)
                    deflater.end()
                    out.writeInt(size)
                    out.write(packed, 0, size)
                    done += n
                    onProgress((done * 100 / total).toInt())
                }
            }
        }
        StandInLog.line("zar ${source.name} -> ${target.name}")
        return STATUS_SUCCESS
    }

    /** Its "GPU" presents each frame to the attached Android surface: these are what that takes. */
    override fun vulkan_extensions(): Array<String> = arrayOf("VK_KHR_surface", "VK_KHR_android_surface", "VK_KHR_swapchain")

    private fun discContent(image: File): File = File(image.absoluteFile.parentFile, "\$Content")

    private fun typeDir(root: String, titleId: String, contentType: Int): File =
        File(File(File(root, "0000000000000000"), titleId.uppercase()), ContentPaths.typeFolder(contentType))

    companion object {
        const val GPU_NAME = "Stand-in"

        private const val STATUS_SUCCESS = 0
        private const val STATUS_INVALID_PARAMETER = 0xC000000D.toInt()
        private const val STATUS_ACCESS_DENIED = 0xC0000022.toInt()
        private const val STATUS_OBJECT_NAME_NOT_FOUND = 0xC0000034.toInt()
    }
}
