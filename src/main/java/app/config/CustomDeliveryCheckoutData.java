/*
 * Collects one checkout's custom delivery choices as plain strings with getters and setters. Every
 * field starts null and no setter checks its value, so any choice may be missing when the object
 * reaches checkout.
 */
package app.config;

/**
 * The custom delivery choices sent to checkout as custom attributes; orderInstruction becomes the note.
 */
public class CustomDeliveryCheckoutData {
    public String serviceOption;
    public String selectedBarangay;
    public String date;
    /**
     * Kept as free text; nothing here parses it as a time.
     */
    public String pickuptime;
    /**
     * This is separate from orderInstruction, which the class comment names as the source of the
     * note.
     */
    public String outOfStockNote;
    public String orderInstruction;

    public CustomDeliveryCheckoutData() {
    }

    public String getServiceOption() {
        return serviceOption;
    }

    public void setServiceOption(String serviceOption) {
        this.serviceOption = serviceOption;
    }

    public String getSelectedBarangay() {
        return selectedBarangay;
    }

    public void setSelectedBarangay(String selectedBarangay) {
        this.selectedBarangay = selectedBarangay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPickuptime() {
        return pickuptime;
    }

    public void setPickuptime(String pickuptime) {
        this.pickuptime = pickuptime;
    }

    public String getOutOfStockNote() {
        return outOfStockNote;
    }

    public void setOutOfStockNote(String outOfStockNote) {
        this.outOfStockNote = outOfStockNote;
    }

    public String getOrderInstruction() {
        return orderInstruction;
    }

    public void setOrderInstruction(String orderInstruction) {
        this.orderInstruction = orderInstruction;
    }
}
