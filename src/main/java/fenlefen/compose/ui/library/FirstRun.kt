/*
 * The rules behind the first-run assistant: the five steps in order, the phone checks (GPU, 64-bit
 * ARM, Android version, games folder) and the guest locale read from the phone's locale. The
 * assistant only draws these; the titles and details it shows come from the check kinds.
 */
package fenlefen.compose.ui.library

import android.content.Context
import fenlefen.compose.settings.ConfigStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The assistant's steps, in order; the ordinals drive next, back and the step markers. */
enum class FirstRunStep { PHONE, GAMES, LOCALE, PROFILE, USE }

object FirstRun {

    /** The oldest Android that gives plain-file access to a games folder (all-files access). */
    private const val FOLDER_ACCESS_SDK = 30

    private const val ARM64 = "arm64-v8a"

    enum class Kind {
        GPU_OK, GPU_NONE, ARM64_OK, ARM64_NONE, ANDROID_OK, ANDROID_OLD,
        FOLDER_SET, FOLDER_UNSUPPORTED, FOLDER_UNSET,
    }

    enum class Status { OK, WARNING, BLOCKED }

    /** One check line. [arg] is the value the detail text carries (the GPU name, the ABI, the Android level). */
    class Check(val kind: Kind?, val title: String, val detail: String, val arg: String?, val status: Status)

    /** The console's language and country ids for the phone's locale; a part the console lacks is null. */
    class GuestLocale(
        val languageId: Int?,
        val countryId: Int?,
        /** The phone's language tag, when the console has that language. */
        val languageLabel: String?,
        /** The phone's country code, when the console has that country. */
        val countryLabel: String?,
    ) {
        val any: Boolean get() = languageId != null || countryId != null
    }

    /** The GPU, 64-bit ARM and Android checks, in that order. */
    fun deviceChecks(gpuName: String?, abis: List<String>, sdk: Int): List<Check> = listOf(
        if (!gpuName.isNullOrBlank()) Check(Kind.GPU_OK, "GPU", gpuName, gpuName, Status.OK)
        else Check(Kind.GPU_NONE, "GPU", "No Vulkan GPU found", null, Status.WARNING),
        if (ARM64 in abis) Check(Kind.ARM64_OK, "64-bit ARM", ARM64, ARM64, Status.OK)
        else Check(Kind.ARM64_NONE, "64-bit ARM", "This phone cannot run 64-bit ARM code", null, Status.BLOCKED),
        if (sdk >= FOLDER_ACCESS_SDK) Check(Kind.ANDROID_OK, "Android", "API $sdk", sdk.toString(), Status.OK)
        else Check(Kind.ANDROID_OLD, "Android", "API $sdk is too old for folder access", sdk.toString(), Status.WARNING),
    )

    /** The games folder check: unsupported without all-files access, else set or not yet set. */
    fun folderCheck(hasFolder: Boolean, supported: Boolean): Check = when {
        !supported -> Check(Kind.FOLDER_UNSUPPORTED, "Games folder", "Folder access is not supported", null, Status.BLOCKED)
        hasFolder -> Check(Kind.FOLDER_SET, "Games folder", "Set", null, Status.OK)
        else -> Check(Kind.FOLDER_UNSET, "Games folder", "Not set yet", null, Status.WARNING)
    }

    /** The guest locale for a phone [language] ("de") and [country] ("FR"). */
    fun guestLocale(language: String, country: String): GuestLocale {
        val lang = language.lowercase()
        val cc = country.uppercase()
        val languageId = if (lang == "zh") {
            if (cc == "TW" || cc == "HK" || cc == "MO") LANGUAGE_TCHINESE else LANGUAGE_SCHINESE
        } else LANGUAGES[lang]
        val countryId = COUNTRIES.indexOf(cc).takeIf { it > 0 && cc.isNotEmpty() }
        return GuestLocale(languageId, countryId, lang.takeIf { languageId != null }, cc.takeIf { countryId != null })
    }

    /**
     * Writes [locale]'s language and country, the parts it has, as the console's
     * Console|user_language and Console|user_country in the global config; false when the write fails.
     */
    suspend fun saveGuestLocale(context: Context, locale: GuestLocale): Boolean = withContext(Dispatchers.IO) {
        try {
            val h = ConfigStore(context.filesDir).openGlobalConfig()
            locale.languageId?.let { h.setString("Console", "user_language", it.toString()) }
            locale.countryId?.let { h.setString("Console", "user_country", it.toString()) }
            h.close()
            true
        } catch (e: IOException) {
            false
        }
    }

    private const val LANGUAGE_TCHINESE = 8
    private const val LANGUAGE_SCHINESE = 10

    /** The console's language ids. */
    private val LANGUAGES = mapOf(
        "en" to 1, "ja" to 2, "de" to 3, "fr" to 4, "es" to 5, "it" to 6,
        "ko" to 7, "pt" to 9, "pl" to 11, "ru" to 12,
    )

    /** The console's country ids: a code's index is its id; "" marks ids the console leaves unused. */
    private val COUNTRIES = listOf(
        "", "AE", "AL", "AM", "AR", "AT", "AU", "AZ", "BE", "BG", "BH", "BN", "BO", "BR", "BY", "BZ", "CA", "",
        "CH", "CL", "CN", "CO", "CR", "CZ", "DE", "DK", "DO", "DZ", "EC", "EE", "EG", "ES", "FI", "FO", "FR",
        "GB", "GE", "GR", "GT", "HK", "HN", "HR", "HU", "ID", "IE", "IL", "IN", "IQ", "IR", "IS", "IT", "JM",
        "JO", "JP", "KE", "KG", "KR", "KW", "KZ", "LB", "LI", "LT", "LU", "LV", "LY", "MA", "MC", "MK", "MN",
        "MO", "MV", "MX", "MY", "NI", "NL", "NO", "NZ", "OM", "PA", "PE", "PH", "PK", "PL", "PR", "PT", "PY",
        "QA", "RO", "RU", "SA", "SE", "SG", "SI", "SK", "", "SV", "SY", "TH", "TN", "TR", "TT", "TW", "UA",
        "US", "UY", "UZ", "VE", "VN", "YE", "ZA", "ZW",
    )
}
