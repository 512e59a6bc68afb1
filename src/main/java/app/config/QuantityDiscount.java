/*
 * Pairs a quantity with a discount price. Both are boxed types, so either can be null.
 */
package app.config;

public class QuantityDiscount {
    private Float discountPrice;
    private Integer discountQuantity;

    public Float getDiscountPrice() {
        return discountPrice;
    }

    public Integer getDiscountQuantity() {
        return discountQuantity;
    }

    public void setDiscountPrice(Float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDiscountQuantity(Integer discountQuantity) {
        this.discountQuantity = discountQuantity;
    }

    /**
     * Takes the quantity first and the price second. The no-arg constructor below leaves both
     * null, and a caller that unboxes them would then throw NullPointerException.
     */
    public QuantityDiscount(Integer discountQuantity, Float discountPrice) {
        this.discountPrice = discountPrice;
        this.discountQuantity = discountQuantity;
    }

    public QuantityDiscount() {
    }
}
