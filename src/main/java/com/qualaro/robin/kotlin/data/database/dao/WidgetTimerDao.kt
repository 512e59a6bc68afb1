/*
 * Room data-access interface for the widget_timer table. It serves all rows as observable
 * LiveData, finds and updates rows by position and page title, and inserts or deletes rows.
 * replaceAll runs deleteAll and then insertAll inside one transaction, so the wipe and the refill
 * commit together or not at all.
 */
package com.qualaro.robin.kotlin.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer

@Dao
interface WidgetTimerDao {

    @Transaction
    fun replaceAll(widgetList: List<WidgetTimer>) {
        deleteAll()
        insertAll(widgetList)
    }

    @Query("SELECT * from widget_timer")
    fun getAll(): LiveData<List<WidgetTimer>>

    @Query("SELECT * from widget_timer WHERE position= :index AND page_title =:pageTitle")
    fun findByPositionAndPage(index: Int, pageTitle: String): List<WidgetTimer>

    /**
     * A null isVisible writes NULL into is_widget_visible. Every row that matches both position
     * and page_title is updated.
     */
    @Query("UPDATE widget_timer SET is_widget_visible=:isVisible, widget_start_time =:starttime,widget_end_time =:endtime WHERE position = :positionIndex AND page_title =:pageTitle")
    fun updateWidgetTimer(isVisible: Boolean?, starttime: String, endtime: String, positionIndex: Int, pageTitle: String)

    /**
     * REPLACE overwrites any existing row that has the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(widgetTimer: List<WidgetTimer>)

    @Query("DELETE FROM widget_timer")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(widgetTimer: WidgetTimer)
}
