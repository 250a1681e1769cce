/*
 * Keeps the language mode chosen in settings ("system", "en" or "th") in shared preferences and
 * applies it to the app's locale. currentLanguage gives the language the app shows, which the API
 * client sends as Accept-Language on every request.
 */
package io.belvalio.taknet.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

class LanguageManager(private val context: Context) {
    fun mode(): String = preferences(context).getString(KEY_MODE, null) ?: MODE_SYSTEM

    /** Saves the mode, applies it, and recreates the activity so its texts follow. */
    fun setMode(mode: String) {
        preferences(context).edit().putString(KEY_MODE, mode).apply()
        apply(context)
        (context as? Activity)?.recreate()
    }

    companion object {
        const val MODE_SYSTEM = "system"
        private const val KEY_MODE = "language_mode"

        private fun preferences(context: Context) =
            context.applicationContext.getSharedPreferences("taknet_settings", Context.MODE_PRIVATE)

        /** The language code the app shows: the chosen one, or the system's in "system" mode. */
        fun currentLanguage(context: Context): String =
            preferences(context).getString(KEY_MODE, null)?.takeIf { it != MODE_SYSTEM }
                ?: Resources.getSystem().configuration.locales[0].language

        /** Sets the chosen language on the app's resources and as the default locale. */
        @Suppress("DEPRECATION")
        fun apply(context: Context) {
            val locale = Locale.forLanguageTag(currentLanguage(context))
            Locale.setDefault(locale)
            for (resources in setOf(context.resources, context.applicationContext.resources)) {
                val configuration = Configuration(resources.configuration).apply { setLocale(locale) }
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }
        }
    }
}
