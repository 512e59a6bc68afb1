/*
 * Plain data holder for one chat message and its sender's details, exposed both as public fields
 * and through getter and setter pairs for most of them.
 */
package app.config;

public class ChatMessage {
    public String color_hex;
    public String customer_email;
    public String customer_name;
    public String country_name;
    public String ip_address;

    /**
     * Leaves every string null and time_stamp at 0, for code that fills the fields afterwards.
     */
    public ChatMessage() {
    }

    public String getColor_hex() {
        return color_hex;
    }

    public void setColor_hex(String color_hex) {
        this.color_hex = color_hex;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    /**
     * Ordinary public fields like those above, declared after the accessors. country_name and
     * ip_address have no accessors, so they are reached only through the fields or the full
     * constructor.
     */
    public String message;
    public String role;
    public long time_stamp;

    /**
     * Copies all eight arguments straight into the fields. No value is checked, so nulls pass
     * through unchanged.
     */
    public ChatMessage(String color_hex, String customer_email, String customer_name, String country_name, String ip_address, String message, String role, long time_stamp) {
        this.color_hex = color_hex;
        this.customer_email = customer_email;
        this.customer_name = customer_name;
        this.country_name = country_name;
        this.ip_address = ip_address;
        this.message = message;
        this.role = role;
        this.time_stamp = time_stamp;
    }
}
