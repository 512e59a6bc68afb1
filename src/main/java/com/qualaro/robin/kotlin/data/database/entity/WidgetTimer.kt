/*
 * Room entity for one row of widget_timer. It holds a widget's place on a page, its type and its
 * visibility window as string start and end times. WidgetTimerDao finds and updates rows by
 * position and page_title, not by id.
 */
package com.qualaro.robin.kotlin.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "widget_timer")
data class WidgetTimer(@ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var id: Int,
                       @ColumnInfo(name = "position") val position: Int,
                       @ColumnInfo(name = "widget_name") val widgetName: String?,
                       @ColumnInfo(name = "widget_type") val widgetType: String?,
                       @ColumnInfo(name = "widget_start_time") val startTime: String?,
                       @ColumnInfo(name = "widget_end_time") val endTime: String?,
                       @ColumnInfo(name = "page_title") val pageTitle: String?,
                       @ColumnInfo(name = "is_widget_visible") var isWidgetVisible: Boolean?)
