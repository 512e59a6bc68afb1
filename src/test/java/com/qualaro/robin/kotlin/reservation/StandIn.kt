package com.qualaro.robin.kotlin.reservation

import android.os.Looper
import app.config.AppSettings
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.net.URL
import java.time.Duration

/** Starts the stand-in server on the port the app config points the app at. */
fun startStandIn(): StandInServer = StandInServer.start(URL(AppSettings.RESERVATION_BASE_URL).port)

/** Runs the main looper until [done] holds, while the answers come back from the stand-in server. */
fun awaitMain(done: () -> Boolean) {
    repeat(1000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    throw AssertionError("no answer from the stand-in server")
}
