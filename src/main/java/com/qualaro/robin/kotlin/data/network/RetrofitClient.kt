package com.qualaro.robin.kotlin.data.network

import android.os.Handler
import android.os.Looper
import app.config.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * One Retrofit for the app platform's API, built on first use. Answers are handed back on the
     * main thread, as Retrofit does on a device.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppConfig.BASE_API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    fun getClient(): Retrofit = retrofit
}
