package com.qualaro.robin.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.config.CartProduct
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.cart2.CartBridge
import org.json.JSONObject

/**
 * Cart lines in the cart database. A line is one product variant: product id plus option string
 * (the variant id). addProduct gives a new line its lineItemHandle.
 */
object CartRepository {
    private const val LINE = "product_id = ? AND IFNULL(option_string, '') = ?"
    const val HANDLE_LENGTH = 12

    /** Lines of "SELECT * FROM cart" followed by [where] as given (e.g. " WHERE line_item_handle='x'", or ""). */
    @JvmStatic
    fun getFromCart(db: SQLiteDatabase, where: String): MutableList<CartProduct> {
        val list = mutableListOf<CartProduct>()
        db.rawQuery("SELECT * FROM cart$where", null).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(toCartProduct(cursor))
            }
        }
        return list
    }

    /** The same through a helper; a helper other than the app's own is closed afterwards. */
    @JvmStatic
    fun getFromCart(helper: CartDatabaseHelper, where: String): MutableList<CartProduct> {
        try {
            return getFromCart(helper.readableDatabase, where)
        } finally {
            if (helper !== appInstance.getDatabaseHelper()) helper.close()
        }
    }

    /** Adds [product] as a new line with a new handle; true when the row was written. */
    @JvmStatic
    fun addProduct(product: CartProduct, db: SQLiteDatabase, context: Context): Boolean {
        product.lineItemHandle = CartBridge.randomAlphanumeric(HANDLE_LENGTH)
        val values = toValues(product)
        values.put("line_item_handle", product.lineItemHandle)
        return db.insert(CartDatabaseHelper.TABLE_CART, null, values) != -1L
    }

    /** Writes every field of [product] to its line. */
    @JvmStatic
    fun updateProduct(product: CartProduct) {
        db().update(CartDatabaseHelper.TABLE_CART, toValues(product), LINE, lineArgs(product))
    }

    /** Same as [updateProduct]. */
    @JvmStatic
    fun saveProduct(product: CartProduct) {
        updateProduct(product)
    }

    @JvmStatic
    fun removeProduct(product: CartProduct) {
        db().delete(CartDatabaseHelper.TABLE_CART, LINE, lineArgs(product))
    }

    @JvmStatic
    fun isInCart(product: CartProduct): Boolean =
        db().rawQuery("SELECT id FROM cart WHERE $LINE", lineArgs(product)).use { it.moveToFirst() }

    /** The quantity of [product]'s line, 0 when it is not in the cart. */
    @JvmStatic
    fun getCartCount(product: CartProduct, db: SQLiteDatabase): Int =
        db.rawQuery("SELECT quantity FROM cart WHERE $LINE", lineArgs(product)).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }

    private fun db(): SQLiteDatabase = appInstance.getDatabaseHelper().database

    private fun lineArgs(product: CartProduct) = arrayOf(product.productID ?: "", product.optionString ?: "")

    private fun toValues(product: CartProduct) = ContentValues().apply {
        put("product_id", product.productID)
        put("name", product.name)
        put("handle", product.handle)
        put("option_string", product.optionString)
        put("option_title", product.optionTitle)
        put("sku", product.sku)
        put("quantity", product.quantity)
        put("selling_price", product.sellingPrice)
        put("retail_price", product.retailPrice)
        put("available_quantity", product.availableQuantity)
        put("max_quantity", product.maxQuantity)
        put("custom_price", product.customPrice)
        put("hidden_product", product.hiddenProduct)
        put("custom_attributes", (product.customAttributes ?: JSONObject()).toString())
        put("extra_values", product.extra_values)
    }

    private fun toCartProduct(c: Cursor) = CartProduct().apply {
        fun text(column: String): String? = c.getString(c.getColumnIndexOrThrow(column))
        fun int(column: String): Int = c.getInt(c.getColumnIndexOrThrow(column))
        fun float(column: String): Float = c.getFloat(c.getColumnIndexOrThrow(column))
        lineItemHandle = text("line_item_handle")
        productID = text("product_id")
        name = text("name")
        handle = text("handle")
        optionString = text("option_string")
        optionTitle = text("option_title")
        sku = text("sku")
        quantity = int("quantity")
        sellingPrice = float("selling_price")
        retailPrice = float("retail_price")
        availableQuantity = int("available_quantity")
        maxQuantity = int("max_quantity")
        customPrice = int("custom_price") != 0
        hiddenProduct = int("hidden_product") != 0
        customAttributes = JSONObject(text("custom_attributes") ?: "{}")
        extra_values = text("extra_values")
    }
}
