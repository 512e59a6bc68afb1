/*
 * Holds one order's state between the cart and checkout: ids, amounts, items, address, delivery
 * choices and note attributes. Every member is public and mutable, with plain getters and setters
 * and no validation. Each delivery form can be set at the same time, and nothing here picks
 * between them.
 */
package app.config;

import com.qualaro.robin.kotlin.data.model.api.delivery.PrivateDeliveryCheckoutRequest;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An order on its way to checkout. checkoutID / blynkCheckoutID / appliedGiftCardID are the
 * Storefront ids the checkout calls fill in; totalPrice, tax and shippingRate are amounts.
 */
public class Order {
    /**
     * All three ids are null until a checkout call stores them.
     */
    public String checkoutID;
    public String blynkCheckoutID;
    public String appliedGiftCardID;
    /**
     * The amounts are floats that default to 0, so an order whose total was never set cannot be
     * told apart from one that costs nothing.
     */
    public float totalPrice;
    public float tax;
    public float shippingRate;
    public String orderDiscountCode;
    /**
     * Starts empty rather than null, so callers can test for an empty string.
     */
    public String finalOrderId = "";
    public String webUrl;
    /**
     * Both item lists start empty and mutable. The setters replace the list object itself and do
     * not copy the contents.
     */
    public List<CartProduct> orderedItems = new ArrayList<>();
    public List<CartProduct> reservedOrderedItems = new ArrayList<>();
    /**
     * Null until set. Nothing here links it to storePickup, which defaults to false.
     */
    public Address shippingAddress;
    public boolean storePickup;
    public String note;
    /**
     * Unlike CartProduct.customAttributes, this starts null, so readers must check for null before
     * use.
     */
    public JSONObject customAttributes;
    /**
     * Both delivery forms start null and can both be set at once.
     */
    public CustomDeliveryCheckoutData customDeliveryCheckoutData;
    public PrivateDeliveryCheckoutRequest privateDeliveryCheckoutRequest;
    /**
     * A HashMap gives no iteration order, and putting the same key twice keeps only the last
     * value.
     */
    public Map<String, String> orderNoteAtrr = new HashMap<>();

    public Order() {
    }

    public String getCheckoutID() {
        return checkoutID;
    }

    public void setCheckoutID(String checkoutID) {
        this.checkoutID = checkoutID;
    }

    public String getBlynkCheckoutID() {
        return blynkCheckoutID;
    }

    public void setBlynkCheckoutID(String blynkCheckoutID) {
        this.blynkCheckoutID = blynkCheckoutID;
    }

    public String getAppliedGiftCardID() {
        return appliedGiftCardID;
    }

    public void setAppliedGiftCardID(String appliedGiftCardID) {
        this.appliedGiftCardID = appliedGiftCardID;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getShippingRate() {
        return shippingRate;
    }

    public void setShippingRate(float shippingRate) {
        this.shippingRate = shippingRate;
    }

    public String getOrderDiscountCode() {
        return orderDiscountCode;
    }

    public void setOrderDiscountCode(String orderDiscountCode) {
        this.orderDiscountCode = orderDiscountCode;
    }

    public String getFinalOrderId() {
        return finalOrderId;
    }

    public void setFinalOrderId(String finalOrderId) {
        this.finalOrderId = finalOrderId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public List<CartProduct> getOrderedItems() {
        // Returns the live list, so adding or removing items through it changes this order.
        return orderedItems;
    }

    public void setOrderedItems(List<CartProduct> orderedItems) {
        this.orderedItems = orderedItems;
    }

    public List<CartProduct> getReservedOrderedItems() {
        return reservedOrderedItems;
    }

    public void setReservedOrderedItems(List<CartProduct> reservedOrderedItems) {
        this.reservedOrderedItems = reservedOrderedItems;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public boolean getStorePickup() {
        return storePickup;
    }

    public void setStorePickup(boolean storePickup) {
        this.storePickup = storePickup;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public JSONObject getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(JSONObject customAttributes) {
        this.customAttributes = customAttributes;
    }

    public CustomDeliveryCheckoutData getCustomDeliveryCheckoutData() {
        return customDeliveryCheckoutData;
    }

    public void setCustomDeliveryCheckoutData(CustomDeliveryCheckoutData customDeliveryCheckoutData) {
        this.customDeliveryCheckoutData = customDeliveryCheckoutData;
    }

    public PrivateDeliveryCheckoutRequest getPrivateDeliveryCheckoutRequest() {
        return privateDeliveryCheckoutRequest;
    }

    public void setPrivateDeliveryCheckoutRequest(PrivateDeliveryCheckoutRequest privateDeliveryCheckoutRequest) {
        this.privateDeliveryCheckoutRequest = privateDeliveryCheckoutRequest;
    }

    public Map<String, String> getOrderNoteAtrr() {
        return orderNoteAtrr;
    }

    public void setOrderNoteAtrr(Map<String, String> orderNoteAtrr) {
        this.orderNoteAtrr = orderNoteAtrr;
    }
}
