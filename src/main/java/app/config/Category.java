package app.config;

/**
 * A shop category; the app keeps a list of them in AppSettings.
 */
public class Category {
    public Category() {
    }
}
