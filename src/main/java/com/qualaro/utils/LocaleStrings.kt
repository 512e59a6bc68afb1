package com.qualaro.utils

import com.qualaro.robin.kotlin.locale.LocaleProvider
import java.util.Locale

/** Texts in the app's language. The app ships one language, so texts come back as given. */
object LocaleStrings {
    @JvmStatic
    fun currentLanguage(): String = LocaleProvider.currentLanguage()

    @JvmStatic
    fun getLanguageCode(): String = currentLanguage()

    @JvmStatic
    fun localize(locale: Locale, text: String): String = text

    /** Title of the description page. */
    @JvmStatic
    fun titleFor(language: String): String = "Description"

    /** The text for [key], or [default] when the app has no text of its own for it. */
    @JvmStatic
    fun getString(key: String, default: String): String = default
}
