/*
 * A ViewModel that holds an AppAnalyticsRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.AppAnalyticsRepository

class AppAnalyticsViewModel(private val repository: AppAnalyticsRepository) : ViewModel()
