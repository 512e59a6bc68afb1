/*
 * A Room database holding WidgetTimer rows. getInstance uses double-checked locking: the volatile
 * read skips the lock once the database exists, and the second check inside synchronized stops two
 * threads from building two databases. The application context is used, so the database holds no
 * Activity.
 */
package com.qualaro.robin.kotlin.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.qualaro.robin.kotlin.data.database.dao.WidgetTimerDao
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer

/**
 * The app's Room database. getInstance builds it once per process; its DAOs run off the main
 * thread.
 */
@Database(entities = [WidgetTimer::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun widgetTimerDao(): WidgetTimerDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                    .build().also { instance = it }
            }
    }
}
