/*
 * Holds the app's runtime configuration as process-wide static fields: feature flags, colour and
 * text settings, raw JSON config sections, and shared objects such as the current order, selected
 * product, categories and cart lists. Nearly all of it is read and written directly through public
 * statics, so every caller in the process sees the same values and the last writer wins. A single
 * instance, created when the class loads, exists only to keep the application Context, which init
 * sets and get returns. setCurrentOrder is the one setter with a side effect: it records a
 * begin-checkout event before storing the order.
 */
package app.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.h.c.b.address.AddressPageConfig2;
import com.qualaro.robin.kotlin.notifications.form.DynamicFormConfig;
import com.qualaro.robin.kotlin.notifications.onboarding.OnboardingPageModel;
import com.qualaro.robin.kotlin.notifications.CartWebViewBannerResponse;
import com.qualaro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSettings {
    public static boolean android_new_live_video_design_enabled = false;
    public static String invalidDeeplinkKeywords = "";
    /**
     * Built when the class loads, so getInstance returns a usable object from the start. After
     * clearInstance it is null, and nothing in this class creates a new one.
     */
    private static AppSettings instance = new AppSettings();
    public static JSONObject rootJson;

    public static String defaultLanguage = "en";
    public static String isoCurrencyCode = "";
    /**
     * Starts as a default-constructed object rather than null, so readers can use it before any
     * config is applied.
     */
    public static AddressPageConfig2 addressPageConfig = new AddressPageConfig2();
    /**
     * These sections start as empty JSONObjects, so opt-style lookups on them return defaults
     * instead of failing before config arrives.
     */
    public static JSONObject bottomBarObject = new JSONObject();
    public static JSONObject bottomSheetObject = new JSONObject();
    public static JSONObject discountText = new JSONObject();
    public static boolean bottomBarHideTitleVisible = false;
    public static JSONObject onBoardPage = new JSONObject();
    /**
     * Unlike the sections above, these start as null, so readers must null-check them until they
     * are assigned.
     */
    public static JSONObject addonConfigJson;
    public static JSONObject onBoardingConfig;
    public static JSONObject lockedRoutesConfig;
    public static JSONArray lockedRoutes;
    public static JSONObject customRegistration=new JSONObject();
    public static JSONObject klaviyoConfig;
    public static JSONObject webView = new JSONObject();
    public static JSONObject blynk = new JSONObject();
    public static JSONObject shopifyAutoLogin;
    public static JSONObject customToastConfig = new JSONObject();
    /**
     * Null until assigned. Unlike categories, it has no lazy getter.
     */
    public static List<DeepLinkMapping> deepLinkMappings;

    //addon scripts config
    public static boolean zapietDeliveryOptionsEnabled = false;
    public static boolean instorePickupLocalDeliveryEnabled = false;
    public static boolean abandonedCartEnabled = false;
    public static boolean restrictCartLimitEnabled = false;
    public static boolean liveVideoRealTimeViewerCountEnabled = false;
    public static boolean rateUsEnabled = false;
    public static boolean isQualaroScriptsActive = false;
    public static boolean sortFilterEnabled = false;
    public static boolean suggestionsEnabled = false;
    public static boolean swapMyShopifyDomain =  false;
    public static boolean isShopifyEmiEnabled = false;
    public static boolean isPriceTestingEnabled = false;
    public static boolean isShippingProtectionEnabled = false;
    public static boolean deliverySlotEnabled = false;
    public static boolean isOptionalDeliverySlotAndRegion = false;
    public static boolean deliveryRegionEnabled = false;
    /**
     * Unlike most flags here, this one defaults to true, so the feature is on until config turns
     * it off. showLineItemPriceInCart, orderNotesEnabled and hideOutOfStockProducts behave the
     * same way.
     */
    public static boolean refreshCartEnabled = true;
    public static boolean chatEnabled = false;
    public static boolean loyaltyRewardEnabled = false;
    public static boolean growaveEnabled = false;
    public static boolean growaveRewardsEnabled = false;
    public static boolean showLineItemCount = false;
    public static boolean showLineItemPriceInCart = true;
    public static boolean cleverTapEnabled = false;
    public static boolean shopifyMobileSalesChannelEnabled = false;
    public static boolean krMobileSalesChannelEnabled = false;


    public static boolean nativeCheckoutEnabled = false;
    public static boolean checkoutDisabled = false;
    public static boolean shareCollectionEnabled = false;
    public static boolean developerModeEnabled = false;
    public static boolean postAffiliateProEnabled = false;
    public static boolean quantityBreaksEnabled = false;
    public static boolean viaEnabled = false;
    public static boolean multiVendorCheckoutEnabled = false;
    public static boolean multiLanguageEnabled = false;
    public static boolean multiCurrencyEnabled = false;
    public static boolean crossSellEnabled = false;
    public static boolean orderNotesEnabled = true;



    public static boolean boldSubscriptionEnabled = false;
    public static boolean imageSearchEnabled = false;
    public static boolean firebaseAnalyticsEnabled = false;
    public static boolean disablePlusMinusForMultipleVariants = false;
    public static boolean reviewsWebView = false;
    public static boolean writeReviewDisabled = false;

    public static boolean productCustomizerEnabled = false;
    public static boolean customerTagsEnabled = false;
    public static boolean disablePullToRefresh = false;
    public static boolean appendLanguageCode = false;
    public static boolean disableLanguageCodeInShopify = false;
    public static boolean webAppleGooglePayEnabled = false;
    public static boolean branchSDKEnabled = false;
    public static boolean hideOutOfStockOptions = false;
    public static boolean scriptStaticWebViewHeightEnabled = false;
    public static boolean hideOutOfStockProducts = true;
    public static boolean guestCheckoutEnabled = false;
    public static boolean browserDeeplinkEnabled = false;
    public static boolean productReviewsEnabled = false;
    public static boolean rememberChosenFilters = false;
    public static boolean autoSelectOptionValues = false;
    public static boolean showOutofStockProducts = false;
    public static boolean blogEnabled = false;
    public static boolean fbLoginEnabled = false;
    public static boolean googleLoginEnabled = false;

    /**
     * A boxed Boolean rather than a primitive, like several other flags below. It can therefore be
     * assigned null, which the primitive flags cannot.
     */
    public static Boolean currency_comma_enabled = false;

    public static Boolean autoApplyCouponEnabled = false;
    public static Boolean productVideoEnabled = false;
    public static Boolean playAudioVideoBannerWidget = false;
    public static boolean customProductOptionsEnabled = false;
    public static boolean textZipcodeEnabled = false;
    public static boolean agePopupEnabled = false;
    public static boolean christmasEnabled = false;
    public static boolean valentineEnabled = false;
    public static boolean writeReviewImageEnabled = false;
    public static boolean plus_minus_at_top = true;
    public static boolean addToCartButtonViewEnabled = false;
    public static boolean wishlist_at_top = true;
    public static boolean showPlusMinusAtImageBottom = false;
    public static boolean hide_product_sticker = true;
    public static boolean otpLoginEnabled = false;
    public static boolean storeLogoDisabled = false;
    public static boolean addAddressV1Enabled = true;
    public static boolean relatedProductsEnabled = false;
    public static boolean flitsEnabled = false;
    public static boolean rewardifyFlagEnabled = false;
    public static boolean bactToStockFlagEnabled = false;
    public static boolean switch_search_suggestion_section = false;
    public static boolean productWishlistFlagEnabled = false;
    public static boolean reorderEnabled = false;
    public static boolean findifyEnabled = false;
    /**
     * Empty until set, so callers cannot tell "not yet known" apart from a real empty value.
     */
    public static String deviceId = "";
    public static boolean hide_outofstock_variants = false;
    public static boolean zoomButtonEnabled = false;
    public static boolean hide_instock_status = false;
    public static boolean minMaxifyEnabled = false;
    public static boolean clearCartOnLogoutEnabled= false;


    public static boolean boxLogicEnabled= false;
    public static boolean boxLogicAndroidEnabled= false;
    /**
     * Colour kept as a hex string in #RRGGBB form. Presumably it is parsed wherever it is applied.
     */
    public static String boxLogicProductBgColor = "#F2F2F2";

    public static boolean showFreeEnabled= false;
    public static boolean hideQtyManipulator = false;
    public static double BoxlogicValue = 8.9;
    /**
     * Default-constructed, so it is never null unless something assigns null.
     */
    public static CartProduct boxProduct = new CartProduct();
    public static String lockedRouteBgColor = "";
    public static String lockedRouteButtonColor = "";
    public static String lockedRouteLogo = "";
    public static OnboardingPageModel onboardingPageModel = new OnboardingPageModel();


    public static String klaviyoUrl = "https://a.klaviyo.com/api/track";
    public static String publicKey = "YOUR_KLAVIYO_PUBLIC_KEY";
    /**
     * Event name strings. setCurrentOrder copies eventBeginCheckout into AppConfig.EVENT, so
     * changing this value changes what AppConfig.EVENT holds after that call.
     */
    public static String eventLogin = "Login";
    public static String eventRegister = "Register";
    public static String productViewed = "Product Viewed";
    public static String eventSearchTerm = "Search Term";
    public static String eventCollectionViewed = "Collection Viewed";
    public static String eventAddedToCart  = "Added To Cart";
    public static String eventRemovedFromCart  = "Removed From Cart";
    public static String eventAddedToWishlist  = "Added To Wishlist";
    public static String eventBeginCheckout  = "Begin Checkout";
    public static String eventPurchase  = "Purchase";
    public static boolean hideOnBoardingCountryListPage = false;
    /**
     * A shared mutable list. Anything added here is visible to every reader.
     */
    public static List<CartProduct> relatedProducts = new ArrayList<>();
    public static String postAffiliateProAppTrackingLink = "";
    /**
     * Public, so assigning it directly skips the event logging that setCurrentOrder performs.
     */
    public static Order currentOrder;

    /**
     * A separate order slot with a plain getter and setter. It logs no event and is independent of
     * currentOrder.
     */
    private static Order blynkCurrentOrder;

    /**
     * Null until set. globalPlaceholderURL below starts empty instead.
     */
    public static Drawable globalPlaceholder = null;
    public static String globalPlaceholderURL = "";
    public static String customPageJavascript = "";
    public static String google_client_id = "";
    public static String privacy_policy_url = "";
    /**
     * The only instance field. It is held by the singleton and written only by init.
     */
    private Context appContext;
    public static int currencyDecimalPlaces = -1;
    public static int restricted_cart_limit = -1;
    public static boolean isWishlistEnabled = false;
    public static boolean loyaltyProgramEnabled = false;
    public static boolean askQuestionEnabled = false;
    public static boolean customRegistrationUrlEnabled = false;
    public static boolean onboardPageEnabled = false;
    public static boolean onboardingPreferencesEnabled = false;
    public static boolean androidSentry = false;
    public static boolean savedSearchNotifEnabled = false;
    public static boolean productPriceFormatEnglishEnabled = false;
    public static boolean needPhoneNumberForRegistration = false;
    public static boolean redirectHomeAfterPaymentEnabled = false;
    public static boolean showShopifyOptionsInDropdown = false;

    //min max config
    public static String minMaxifyMaximumSubTotalAlertMsg = "";
    /**
     * Alert texts for the min/max rules. They stay empty strings until config fills them.
     */
    public static String minMaxifyMinimumSubTotalAlertMsg = "";
    public static String minMaxifyMaximumWeightAlertMsg = "";
    public static String minMaxifyMinimumWeightAlertMsg = "";
    public static String minMaxifyMaximumTotalItemsAlertMsg = "";
    public static String minMaxifyMinimumTotalItemsAlertMsg = "";
    public static String minMaxifyMultipleTotalItemsAlertMsg = "";
    /**
     * Starts true, and the reached-limit flag below starts false, so no min/max restriction is in
     * effect until something changes them.
     */
    public static boolean minMaxifyCombineProductValid = true;
    public static boolean reachedMinMaxifyMaximumGeneralLimit = false;
    public static String minMaxifyCombineProductMaximumAlertMsg = "";
    public static String minMaxifyCombineProductMinimumAlertMsg = "";
    public static String minMaxifyCombineProductMultipleAlertMsg = "";
    public static String orderNotValidMsg = "";
    public static String minMaxifyCartAutoUpdatelertMsg = "";
    public static String minMaxifyAlertTitleMsg = "";
    public static DynamicFormConfig dynamicFormConfig;


    public static String cart_ribbon_enabled_pages = "";
    public static String bg_color = "";
    public static String font_color = "";
    public static String android_font_size = "";
    /**
     * Fixed tokens for the locked-route settings, plus a separator. They are not final, so any
     * assignment changes them for every reader.
     */
    public static String lockedRouteEntireStore = "entire_store";
    public static String lockedRouteAll = "all";
    public static String lockedRouteProductPage= "product_page";
    public static String lockedRouteSeparator= "-";
    public static boolean lockedRouteHidePrice=false;

    public static JSONObject minMaxifyGeneralLimits = new JSONObject();


    /**
     * Null until setPagesJSONObject is called. The getter does not create a default.
     */
    public static JSONObject pagesJSONObject;

    public static String itemCustomizorName = "Item Customizations";
    public static double itemCustomizorSellingPrice = 0.01;
    public static double itemCustomizorRetailPrice = 0.01;
    public static boolean disabledAlreadySelectedFilter = false;
    public static boolean cartBottomSheetEnabled=false;
    public static boolean variantsAsPopupEnabled=false;
    /**
     * Both formats are private, reached only through their accessor pairs, and null until set.
     */
    private static String priceFormat;
    private static String rPriceFormat;

    public static boolean homeIconInSearchResultsPagesEnabled=false;
    public static boolean zipcodeValidatorEnabled = false;
    public static String default_variant = "";
    public static boolean hideDefaultVariantEnabled=false;
    public static boolean customToastEnabled = false;
    public static boolean bottombarDynamicColorEnabled = false;
    public static String tintColor = "";
    public static String bgColor = "";
    public static String RESERVATION_BASE_URL = "";
    public static Boolean common_reservation_enable = false;
    public static Boolean show_cart_reservation_button = false;
    public static boolean googleAnalyticsDisableTransaction = false;
    public static boolean googleAnalyticsDisableCheckoutStep = false;
    public static boolean appsflyerAnalyticsDisableTransaction = false;
    public static boolean decodedShopifyOrderIDClevertapEnabled = false;
    // flag to enable growlytics script
    public static boolean GrowlyticsEnabled = false;
    public static boolean customDeliveryEnabled=false;
    public static boolean stackDiscountEnabled=false;
    public static boolean privateDeliveryEnabled=false;
    public static boolean multiSelectionFilterEnabled = false;
    public static boolean swapClearCartButtonEnabled = false;
    /**
     * Defaults to true, unlike most flags in this class.
     */
    public static boolean sslCertificateValidationEnabled = true;
    public static boolean contactForPriceEnabled = false;
    public static String contactForPriceTag = "";
    public static boolean chromeCheckoutEnabled = false;
    public static boolean looxEnabled = false;
    public static boolean looxClosePage = false;
    public static String couponCodeUsedStr = "";
    public static boolean judgemeValidationEnabled=false;
    public static String judgeme_response_msg="";
    public static boolean isAppLaunchingSoon = false;
    public static boolean klaviyoEnabled = false;
    /**
     * Null until assigned. cartPageWebViews below starts as an empty list, so it can be iterated
     * without a null check.
     */
    public static CartWebViewBannerResponse cartWebViewBannerResponse = null;
    public static List<WebviewBannerWidget> cartPageWebViews = new ArrayList<>();

    /**
     * Drops the singleton and, with it, the stored Context. Afterwards getInstance returns null,
     * and get throws NullPointerException when it calls getContext on that null.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static JSONObject getPagesJSONObject() {
        return pagesJSONObject;
    }

    public static void setPagesJSONObject(JSONObject pagesJSONObject) {
        AppSettings.pagesJSONObject = pagesJSONObject;
    }

    /**
     * Returns the object created at class load, or null once clearInstance has run.
     */
    public static synchronized AppSettings getInstance() {
        return instance;
    }

    /**
     * Creates an empty list on the first call, or after setCategories(null). It returns the field
     * itself, so changes a caller makes to the list are shared.
     */
    public static List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<Category>();
        }
        return categories;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through getCategories.
     */
    public static void setCategories(List<Category> categories) {
        AppSettings.categories = categories;
    }

    /**
     * Declared after its accessors. It is null until the first getCategories or setCategories
     * call.
     */
    private static List<Category> categories;


    public static Order getCurrentOrder() {
        return currentOrder;
    }

    // records the begin-checkout event for the order before storing it
    public static void setCurrentOrder(Order order) {
        // The event name is set first, then Utils.logOrderEvent receives the order and the context
        // from MyApplicationKt.appHolder, not the Context held by this class. Only then is the
        // order stored, so during logging getCurrentOrder still returns the previous order. If
        // logging throws, the new order is not stored.
        AppConfig.EVENT = eventBeginCheckout;

        Utils.logOrderEvent(order,1, MyApplicationKt.appHolder.getApplication().getApplicationContext());
        AppSettings.currentOrder = order;
    }

    public static Order getBlynkCurrentOrder() {
        return blynkCurrentOrder;
    }

    public static void setBlynkCurrentOrder(Order order) {
        AppSettings.blynkCurrentOrder = order;
    }

    /**
     * A static shortcut to the Context passed to init. It returns null before init and throws
     * after clearInstance.
     */
    public static Context get() {
        return getInstance().getContext();
    }

    private Context getContext() {
        return appContext;
    }

    /**
     * Keeps only the first non-null Context; later calls are ignored. A call with null leaves the
     * field empty, so a later call can still set it. For example, init(null) followed by init(ctx)
     * stores ctx, while init(a) followed by init(b) keeps a.
     */
    public void init(Context appContext) {
        if (this.appContext == null) {
            this.appContext = appContext;
        }
    }

    public static String getPriceFormat() {
        return priceFormat;
    }
    public static void setPriceFormat(String priceFormat) {
        AppSettings.priceFormat = priceFormat;
    }
    /**
     * Unboxes the Boolean field, so if currency_comma_enabled was set to null this throws
     * NullPointerException instead of returning false.
     */
    public static boolean isCurrencyCommaEnabled() {
        return currency_comma_enabled;
    }
    /**
     * A second price format, kept separate from priceFormat and set on its own.
     */
    public static void setrPriceFormat(String rPriceFormat){
        AppSettings.rPriceFormat=rPriceFormat;
    }
    public static String getrPriceFormat(){
        return rPriceFormat;
    }

    /**
     * Stores the product reference itself, so later changes to that product are visible to every
     * caller of getSelectedProduct.
     */
    public static void setSelectedProduct(CartProduct product){
        AppSettings.selectedProduct = product;
    }
    public static CartProduct getSelectedProduct(){
        return selectedProduct;
    }
    private static CartProduct selectedProduct;

    /**
     * Null until assigned. It has no lazy initialisation, unlike categories.
     */
    public static List<CartProduct> cartProducts;
}
