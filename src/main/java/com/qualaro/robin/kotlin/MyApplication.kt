/*
 * Sets up the process and its shared holders. onCreate stores the Application in appHolder,
 * initialises AppSettings, then has appInstance open the cart database and load the app config.
 * The top-level vals are created once per process, and appHolder must be filled before
 * getDatabaseHelper's fallback or NetworkState.isConnected reads its lateinit application.
 */
package com.qualaro.robin.kotlin

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.config.AppConfig
import app.config.AppSettings
import com.qualaro.robin.database.CartDatabaseHelper
import com.shopify.buy3.GraphClient

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must come first, because later steps read this lateinit field.
        appHolder.application = this
        AppSettings.getInstance().init(this)
        appInstance.start(this)
    }
}

/** Holds the running application for code that has no context of its own. */
class AppHolder {
    lateinit var application: Application
}

/** The app's cart database and whether the app config has been loaded. */
class AppInstance {
    private var databaseHelper: CartDatabaseHelper? = null
    private var ready = false

    fun start(context: Context) {
        // ready stays false until AppConfigLoader.load returns without throwing, so isReady
        // reports a completed load. Any earlier helper is closed before its replacement is made.
        ready = false
        databaseHelper?.close()
        databaseHelper = CartDatabaseHelper(context)
        AppConfigLoader.load(context)
        ready = true
    }

    /**
     * Before start has run, this builds the helper from the stored application and keeps it.
     */
    fun getDatabaseHelper(): CartDatabaseHelper =
        databaseHelper ?: CartDatabaseHelper(appHolder.application).also { databaseHelper = it }

    fun isReady(): Boolean = ready
}

/** The Storefront client (one per process) and error reporting. */
class AppManager {
    /**
     * Built on first use from AppConfig's values, so the first graphClient call must follow the
     * config load; later config changes do not reach it.
     */
    private val client by lazy { GraphClient(AppConfig.SHOP_DOMAIN, AppConfig.STOREFRONT_ACCESS_TOKEN) }

    fun graphClient(): GraphClient = client

    fun logException(e: Throwable, report: Boolean) {
        Log.e("MyApplication", if (report) "reported exception" else "exception", e)
    }
}

class NetworkState {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = appHolder.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network.
        return manager.activeNetworkInfo?.isConnected == true
    }
}

@JvmField
val appHolder = AppHolder()
val appInstance = AppInstance()
val appManager = AppManager()
val networkState = NetworkState()
