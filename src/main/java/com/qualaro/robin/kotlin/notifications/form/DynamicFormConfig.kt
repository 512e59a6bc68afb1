package com.qualaro.robin.kotlin.notifications.form

/**
 * Dynamic form settings held in AppSettings.dynamicFormConfig; no field is read yet.
 */
class DynamicFormConfig
