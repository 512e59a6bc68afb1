/*
 * A ViewModel that holds a LiveVideoRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.LiveVideoRepository

class LiveVideoViewModel(private val repository: LiveVideoRepository) : ViewModel()
