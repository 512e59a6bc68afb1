/*
 * Creates and opens the cart database with a single cart table, whose columns CartRepository reads
 * and writes by name. A version change drops the table and creates it again.
 */
package com.qualaro.robin.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The cart database: one `cart` table, one row per cart line (custom attributes as JSON text). */
class CartDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Each read goes through writableDatabase. The first call opens the file and runs onCreate if
     * the table does not exist yet.
     */
    val database: SQLiteDatabase
        get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        // The schema has no uniqueness rule on product_id and option_string, so CartRepository's
        // update and delete act on every row that matches both.
        db.execSQL(
            "CREATE TABLE $TABLE_CART (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "line_item_handle TEXT, product_id TEXT, name TEXT, handle TEXT, option_string TEXT, " +
                "option_title TEXT, sku TEXT, quantity INTEGER, selling_price REAL, retail_price REAL, " +
                "available_quantity INTEGER, max_quantity INTEGER, custom_price INTEGER, " +
                "hidden_product INTEGER, custom_attributes TEXT, extra_values TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Every saved cart line is lost whenever DATABASE_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_CART")
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "cart.db"
        /**
         * Raising this number makes the next open run onUpgrade, which empties the cart.
         */
        const val DATABASE_VERSION = 1
        const val TABLE_CART = "cart"
    }
}
