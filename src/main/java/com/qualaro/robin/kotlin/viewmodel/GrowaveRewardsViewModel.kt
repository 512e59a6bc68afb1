/*
 * A ViewModel that holds a GrowaveRewardsRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.GrowaveRewardsRepository

class GrowaveRewardsViewModel(private val repository: GrowaveRewardsRepository) : ViewModel()
