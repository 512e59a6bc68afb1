/*
 * Holds process-wide settings as mutable static strings that any code can read or reassign. The
 * first group starts empty and stays empty until something assigns it at runtime, so reading one
 * earlier gives an empty string, not null. The second group holds preset key labels.
 */
package app.config;

/**
 * App-wide constants. APP_ID, BASE_API_URL, SHOP_DOMAIN and STOREFRONT_ACCESS_TOKEN are filled
 * from assets/app_config.json when the app starts; the delivery keys are the attribute names sent
 * to checkout.
 */
public class AppConfig {
    public static String APP_ID = "";
    public static String BASE_API_URL = "";
    public static String SHOP_DOMAIN = "";
    public static String STOREFRONT_ACCESS_TOKEN = "";
    public static String EVENT = "";
    public static String KLAVIYO_COOKIE = "";
    public static String LOGIN_STATUS = "";
    public static String LOGIN_TYPE = "";
    public static String SOCIAL_LOGIN_TYPE = "";
    public static String collectionId = "";

    /**
     * From here down the values are preset text, but they are not final, so an assignment anywhere
     * changes them for the whole process.
     */
    public static String GROWLYTICS_DEVICE_ID = "growlytics_device_id";
    public static String CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION = "Service Option";
    public static String CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY = "Barangay";
    /**
     * This key has the same text as PRIVATE_DELIVERY_CHECKOUT_DATE, so in one map or JSON object
     * the two keys name the same entry.
     */
    public static String CUSTOM_DELIVERY_CHECKOUT_DATE = "Date";
    public static String CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME = "Pickup Time";
    public static String CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK = "Out Of Stock";
    public static String PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION = "Service";
    public static String PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE = "Delivery Date";
    public static String PRIVATE_DELIVERY_CHECKOUT_DATE = "Date";
    public static String PRIVATE_DELIVERY_CHECKOUT_TIME = "Time";
    public static String PRIVATE_DELIVERY_LANG = "Language";
    public static String PRIVATE_DELIVERY_INVOICE_LANG = "Invoice Language";
}
