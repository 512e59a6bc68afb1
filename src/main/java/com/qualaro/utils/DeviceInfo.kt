package com.qualaro.utils

import android.provider.Settings
import app.config.AppSettings

/** This device's id (Settings.Secure.ANDROID_ID), "" when there is none. */
class DeviceInfo {
    fun getDeviceId(): String =
        Settings.Secure.getString(AppSettings.get().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
