package com.qualaro.robin.kotlin.data.local

import android.content.Context
import app.config.AppSettings

/** Choices made on the onboarding pages, kept in their own preferences file. */
object OnboardingPreferences {
    private const val PREFS = "onboarding_preferences"

    @JvmStatic
    fun getString(key: String, default: String): String? =
        AppSettings.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, default)
}
