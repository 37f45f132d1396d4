/*
 * The app's own language, apart from the system's. On Android 13 and later it is the per-app
 * locale of the system (LocaleManager); the choice is also kept in preferences, which is what
 * older versions read.
 */
package fenlefen.compose.settings

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import androidx.core.content.edit

/** The languages the app ships (res/xml/locales_config.xml); [autonym] null follows the system. */
enum class AppLanguage(val tag: String?, val autonym: String?) {
    SYSTEM(null, null),
    ENGLISH("en", "English"),
}

object AppLanguageStore {
    private const val PREFS = "app_language"
    private const val KEY = "tag"

    fun current(context: Context): AppLanguage {
        val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getSystemService(LocaleManager::class.java)?.applicationLocales
                ?.takeUnless { it.isEmpty }?.get(0)?.toLanguageTag()
        } else {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        }
        return AppLanguage.entries.firstOrNull { it.tag != null && it.tag == tag?.substringBefore('-') }
            ?: AppLanguage.SYSTEM
    }

    /** Switches the app to [language]; the activity is recreated in the new language. */
    fun set(activity: Activity, language: AppLanguage) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putString(KEY, language.tag) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getSystemService(LocaleManager::class.java)?.applicationLocales =
                language.tag?.let { LocaleList.forLanguageTags(it) } ?: LocaleList.getEmptyLocaleList()
        } else {
            activity.recreate()
        }
    }
}
