package com.qualaro.robin.kotlin.navigation

import android.app.Activity
import android.content.Intent
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.appInstance

object ActivityLauncher {
    /** Runs [block] when the app is ready; otherwise starts the app again from its launcher. */
    @JvmStatic
    fun restartExpIfRequired(activity: Activity, block: () -> Unit) {
        if (appInstance.isReady()) {
            block()
            return
        }
        activity.startActivity(Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
