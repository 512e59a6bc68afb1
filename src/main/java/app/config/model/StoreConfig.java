package app.config.model;

import android.graphics.Typeface;

/**
 * Store look and identity, filled from assets/app_config.json when the app starts.
 */
public class StoreConfig {
    public static String APP_ID = "";
    public static String PRIMARY_BUTTON_TEXT_COLOR = "";
    public static String BUY_BUTTON_COLOR = "#000000";
    public static Typeface TYPEFACE_BOLD = Typeface.DEFAULT_BOLD;
}
