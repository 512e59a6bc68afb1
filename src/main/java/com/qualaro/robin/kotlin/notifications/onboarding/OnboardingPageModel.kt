package com.qualaro.robin.kotlin.notifications.onboarding

/**
 * Onboarding page settings held in AppSettings.onboardingPageModel; no field is read yet.
 */
class OnboardingPageModel
