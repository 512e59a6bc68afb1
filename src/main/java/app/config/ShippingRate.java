/*
 * Plain holder for one offered rate: a handle, a display title and a float price, with no checks.
 */
package app.config;

/**
 * One shipping rate offered for a checkout.
 */
public class ShippingRate {
    public String handle;
    public String title;
    /**
     * Defaults to 0, so a rate whose price was never set reads as free.
     */
    public float price;

    public ShippingRate() {
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
