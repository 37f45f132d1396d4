/*
 * The About page: the app and its version, what this device is (model, Android, SoC, ABI, CPU,
 * memory, GPU, Vulkan, core) with a copy-all action, the full core report in a sheet, shortcuts to
 * updates, diagnostics and setup, and the credits with the licenses. The device rows and the
 * report are read once, off the main thread.
 */
package fenlefen.compose.ui.about

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdLogo
import fenlefen.compose.ui.design.XdMono
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState

/** What the emulator side of this device offers, for the report sheet. */
data class CoreReport(
    val core: String,
    val cpuFeatures: List<String>,
    /** "1.3" style, null when the device reports no Vulkan. */
    val vulkanVersion: String?,
    val extensions: List<String>,
) {
    /**
     * Rebuilt on every read, one line each for core, vulkan (or "-" when absent) and cpu features
     * joined by spaces, then one line per extension in list order; this is what the sheet's
     * copy-all puts on the clipboard.
     */
    val text: String
        get() = buildString {
            appendLine("core: $core")
            appendLine("vulkan: ${vulkanVersion ?: "-"}")
            appendLine("cpu: ${cpuFeatures.joinToString(" ")}")
            extensions.forEach { appendLine(it) }
        }

    companion object {
        /**
         * Does file, package manager and runtime work on the caller's thread, which is why
         * AboutScreen calls it inside Dispatchers.IO.
         */
        fun read(context: Context): CoreReport {
            EmulatorRuntime.ensureLoaded()
            // The first line starting with "Features" is cut after its colon and split on spaces,
            // so "Features\t: fp asimd  evtstrm" gives [fp, asimd, evtstrm], with blanks from
            // doubled spaces dropped; a failed read or no such line gives an empty list.
            val features = runCatching {
                File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Features") }
                    ?.substringAfter(':')?.trim()?.split(' ')?.filter { it.isNotBlank() }
            }.getOrNull().orEmpty()
            // The feature version uses the Vulkan packing of major in the top bits and minor in
            // the next ten, so 0x403000 becomes "1" and (0x403 and 0x3FF) = 3, giving "1.3"; patch
            // bits are ignored, and no matching feature or a null version leaves this null.
            val vulkan = context.packageManager.systemAvailableFeatures.orEmpty()
                .firstOrNull { it.name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION }?.version
                ?.let { v -> "${v ushr 22}.${(v ushr 12) and 0x3FF}" }
            val core = if (EmulatorRuntime.isStandIn) "stand-in" else "native"
            // With no emulator instance the extension list is empty rather than null, so the sheet
            // simply omits the extension row.
            return CoreReport(core, features, vulkan, EmulatorRuntime.emulator?.vulkan_extensions()?.toList().orEmpty())
        }
    }
}

/** The device rows: a label resource and its value. */
private fun deviceRows(context: Context, report: CoreReport): List<Pair<Int, String>> {
    // getMemoryInfo fills the passed object in place; only its totalMem is read below.
    val memory = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }
    // listOfNotNull keeps this order for display and drops the SoC row below API 31 or when the
    // model is blank or unknown, and the GPU row when no GPU name is known.
    return listOfNotNull(
        R.string.xd_ab_k_device to "${Build.MANUFACTURER} ${Build.MODEL}",
        R.string.xd_ab_k_android to context.getString(R.string.xd_ab_v_android, Build.VERSION.RELEASE, Build.VERSION.SDK_INT),
        (if (Build.VERSION.SDK_INT >= 31) Build.SOC_MODEL.takeIf { it.isNotBlank() && it != Build.UNKNOWN } else null)?.let { R.string.xd_ab_k_soc to it },
        R.string.xd_ab_k_abi to Build.SUPPORTED_ABIS.joinToString(", "),
        R.string.xd_ab_k_cpu to "${Runtime.getRuntime().availableProcessors()}",
        R.string.xd_ab_k_cpu_features to report.cpuFeatures.size.toString(),
        R.string.xd_ab_k_memory to Formatter.formatShortFileSize(context, memory.totalMem),
        EmulatorRuntime.gpuDeviceName?.let { R.string.xd_ab_k_gpu to it },
        R.string.xd_ab_k_vulkan to (report.vulkanVersion ?: "—"),
        R.string.xd_ab_k_core to report.core,
    )
}

@Composable
fun AboutScreen(onBack: () -> Unit, onUpdates: () -> Unit, onDiagnostics: () -> Unit, onSetup: () -> Unit) {
    val ctx = LocalContext.current
    val toast = LocalXdToast.current
    val c = Xd.colors
    // The rows start empty, so DeviceCard shows its no-info note and disables copy until the read
    // below finishes.
    val device = remember { mutableStateOf<List<Pair<Int, String>>>(emptyList()) }
    val report = remember { mutableStateOf<CoreReport?>(null) }
    val showReport = remember { mutableStateOf(false) }
    val showLicenses = remember { mutableStateOf(false) }
    // Keyed on Unit, so the report is read once while this screen stays composed; rows are set
    // before the report, so the full-report button enables last.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            val r = CoreReport.read(ctx)
            device.value = deviceRows(ctx, r)
            report.value = r
        }
    }
    XdSingleScreen(title = stringResource(R.string.lib_menu_about), onBack = onBack, icon = XdIcons.info) {
        BoxWithConstraints {
            AboutScreenBoxContent(c, device, ctx, toast, showReport, report, onUpdates, onDiagnostics, onSetup, showLicenses)
        }
    }
    val r = report.value
    // The sheet needs both the flag and a loaded report, so a tap can never open an empty sheet.
    if (showReport.value && r != null) {
        XdSheet(
            onDismiss = { showReport.value = false },
            title = stringResource(R.string.xd_ab_full_report),
            subtitle = stringResource(R.string.xd_ab_report_note),
            footer = {
                XdButton(stringResource(R.string.xd_ab_copy_all), {
                    // Copies the report text from CoreReport.text, not the formatted rows shown in
                    // the sheet.
                    copy(ctx, r.text)
                    toast.show(ctx.getString(R.string.xd_ab_report_copied))
                }, kind = XdButtonKind.PRIMARY)
            },
        ) {
            XdKv(
                listOfNotNull(
                    stringResource(R.string.xd_ab_k_core) to r.core,
                    stringResource(R.string.xd_ab_k_vulkan) to (r.vulkanVersion ?: "—"),
                    stringResource(R.string.xd_ab_report_cpu) to r.cpuFeatures.joinToString(" ").ifEmpty { "—" },
                    r.extensions.takeIf { it.isNotEmpty() }?.let {
                        // The extension count row appears only when there is at least one
                        // extension; the count is passed both to pick the plural form and as its
                        // format argument.
                        stringResource(R.string.xd_ab_report_ext) to pluralStringResource(R.plurals.xd_ab_v_vulkan, it.size, it.size)
                    },
                ),
            )
            // Every extension name is listed after the summary rows, in the order the emulator
            // returned them.
            r.extensions.forEach { XdMono(it, c.fg3, XdText.monoSm.fontSize) }
        }
    }
    if (showLicenses.value) {
        XdSheet(onDismiss = { showLicenses.value = false }, title = stringResource(R.string.ab_licenses)) {
            Text(stringResource(R.string.ab_credits_text), style = XdText.bodySm, color = c.fg2)
        }
    }
}

/** The app's name, logo and version. */
@Composable
internal fun AboutHero(c: XdColors) {
    val ctx = LocalContext.current
    // Remembered without keys, so the package lookup runs once per composition; a failed lookup or
    // a null versionName shows an empty version.
    val version = remember {
        runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull().orEmpty()
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        XdLogo(56.dp)
        Column {
            Text(stringResource(R.string.app_name), style = XdText.h1, color = c.fg)
            Text(stringResource(R.string.ab_version, version), style = XdText.mono, color = c.fg3)
        }
    }
}

/** The device rows with copy-all and the full report. */
@Composable
internal fun DeviceCard(
    device: State<List<Pair<Int, String>>>,
    context: Context,
    toast: XdToastState,
    showReport: MutableState<Boolean>,
    report: State<CoreReport?>,
) {
    XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.ab_device), icon = XdIcons.phone) {
        // Labels are resolved to strings here, so copy-all uses the same localized text the user
        // sees.
        val rows = device.value.map { (label, value) -> stringResource(label) to value }
        if (rows.isEmpty()) {
            Text(stringResource(R.string.ab_no_device_info), style = XdText.note, color = Xd.colors.fg3)
        } else {
            XdKv(rows)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            XdButton(
                stringResource(R.string.xd_ab_copy_all),
                {
                    // Each row becomes "label: value" on its own line, joined by newlines with no
                    // trailing one.
                    copy(context, rows.joinToString("\n") { "${it.first}: ${it.second}" })
                    toast.show(context.getString(R.string.xd_ab_copied))
                },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                icon = XdIcons.copy,
                enabled = rows.isNotEmpty(),
            )
            // Enabled only once the background read has stored a report.
            XdButton(
                stringResource(R.string.xd_ab_full_report),
                { showReport.value = true },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                icon = XdIcons.code,
                enabled = report.value != null,
            )
        }
    }
}

/** One shortcut: an icon, a label and a chevron. */
@Composable
internal fun ShortcutRow(label: String, icon: ImageVector, onClick: () -> Unit, divider: Boolean = true) {
    // The divider defaults to true, so the last shortcut in a group passes false to drop its line.
    XdListRow(title = label, icon = icon, onClick = onClick, divider = divider)
}

/**
 * Replaces the whole primary clip with plain text under the label "fenlefen".
 */
private fun copy(context: Context, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("fenlefen", text))
}
