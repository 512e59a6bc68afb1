/*
 * Holds one cart line as mutable fields that CartRepository writes to and reads from the cart
 * table, column by column. CartFragment reads the name, option title, quantity, price, handle and
 * hidden flag to draw a line. Booleans are saved as integers and custom attributes as JSON text.
 */
package app.config;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as a cart line. A line is identified by productID and optionString (the variant id);
 * lineItemHandle is the handle the cart gives the line when it is added.
 */
public class CartProduct {
    /**
     * With a null id, CartRepository matches the row by the empty string.
     */
    public String productID;
    public String name;
    public String handle;
    /**
     * CartRepository finds a row by productID plus this value, compared through IFNULL. A null
     * option and an empty one therefore select the same line.
     */
    public String optionString;
    public String optionTitle;
    /**
     * CartRepository.getCartCount reads this column and returns 0 when no row matches.
     */
    public int quantity;
    /**
     * Both prices are floats that default to 0. CartFragment prints sellingPrice with two
     * decimals.
     */
    public float sellingPrice;
    public float retailPrice;
    public int availableQuantity;
    public int maxQuantity;
    /**
     * Saved as an INTEGER and read back as true for any nonzero value.
     */
    public boolean customPrice;
    /**
     * CartFragment.showCart leaves lines with this flag out of the list and out of the empty-cart
     * check.
     */
    public boolean hiddenProduct;
    /**
     * Starts as an empty object. If it is set to null, CartRepository saves "{}" instead, and a
     * null column also reads back as an empty object.
     */
    public JSONObject customAttributes = new JSONObject();
    /**
     * Saved and restored as plain text, with no parsing here.
     */
    public String extra_values;
    /**
     * CartRepository.addProduct sets this to a new 12-character random value. updateProduct does
     * not write this column, so a later update keeps the handle the row was given.
     */
    public String lineItemHandle;
    public String sku;
    /**
     * CartRepository does not store variants, so a product read from the cart table has an empty
     * list here.
     */
    public List<Variant> variants = new ArrayList<>();

    public CartProduct() {
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getOptionString() {
        return optionString;
    }

    public void setOptionString(String optionString) {
        this.optionString = optionString;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(int availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(boolean customPrice) {
        this.customPrice = customPrice;
    }

    public boolean getHiddenProduct() {
        return hiddenProduct;
    }

    public void setHiddenProduct(boolean hiddenProduct) {
        this.hiddenProduct = hiddenProduct;
    }

    public JSONObject getCustomAttributes() {
        // Returns the live object, so changes made by the caller change this product's attributes.
        return customAttributes;
    }

    public void setCustomAttributes(JSONObject customAttributes) {
        this.customAttributes = customAttributes;
    }

    public String getExtra_values() {
        return extra_values;
    }

    public void setExtra_values(String extra_values) {
        this.extra_values = extra_values;
    }

    public String getLineItemHandle() {
        return lineItemHandle;
    }

    public void setLineItemHandle(String lineItemHandle) {
        this.lineItemHandle = lineItemHandle;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public void setVariants(List<Variant> variants) {
        this.variants = variants;
    }
}
