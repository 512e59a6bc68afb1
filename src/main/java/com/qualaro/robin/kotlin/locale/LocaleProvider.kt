package com.qualaro.robin.kotlin.locale

import app.config.AppSettings
import java.util.Locale

/** The app's current language and locale (the app ships one language, AppSettings.defaultLanguage). */
object LocaleProvider {
    @JvmStatic
    fun currentLanguage(): String = AppSettings.defaultLanguage

    @JvmStatic
    fun currentLocale(): Locale = Locale(currentLanguage())
}
