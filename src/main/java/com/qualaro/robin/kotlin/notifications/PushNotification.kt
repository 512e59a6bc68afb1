package com.qualaro.robin.kotlin.notifications

/**
 * One entry of PushNotificationAnalytics.notifications. Gson builds it through the no-argument
 * constructor; no field is read yet, so the entry's keys are skipped.
 */
class PushNotification
