/*
 * Records one product variant's id, title, prices, SKU and stock as mutable fields with no
 * validation. CartProduct keeps a list of these objects.
 */
package app.config;

/**
 * One variant of a product as the Storefront answers it. variantId is the Base64 Storefront global id.
 */
public class Variant {
    /**
     * Kept exactly as received; nothing here decodes or checks it.
     */
    public String variantId;
    public String variantTitle;
    /**
     * Both prices are floats that default to 0 until set.
     */
    public float sellingPrice;
    public float retailPrice;
    public String sku;
    /**
     * Defaults to 0, so an unset stock value reads the same as sold out.
     */
    public int availableQuantity;

    public Variant() {
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public void setVariantTitle(String variantTitle) {
        this.variantTitle = variantTitle;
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(int availableQuantity) {
        this.availableQuantity = availableQuantity;
    }
}
