/*
 * Typed getters and setters over the "app" preference file, built on JsonDefault. Plain strings
 * are stored as they are, while Locale values and the products list are stored as Gson JSON and
 * cached through CacheEntry. Language handling combines two keys, the user's choice and the system
 * locale saved at first start, and pushes the effective one into Locale.setDefault and the
 * context's resources. The running mode is derived from the first letter of a watch id and stored,
 * so isPetMode and isOldManMode need no id. The icon helpers only build paths in the app's files
 * directory.
 */
package com.selravan.kids.config.userdefault;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;


import java.util.Locale;

/**
 * App-wide settings: the logged-in account, the app language, window size, positions and the
 * running mode of the selected watch. Kept in the "app" preferences.
 */
public class AppDefault extends JsonDefault {
    private static final String SP_NAME = "app";

    private static final String USERID = "userid";
    private static final String USERKEY = "userkey";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String COUNTRY = "country";
    private static final String VIDEOUSERID = "videouserid";
    private static final String PRODUCTS = "products";
    private static final String PUSH_CLIENT_ID = "push_client_id";
    private static final String NOTIFYCATION_PREF = "notifycation_pref";
    private static final String LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "default_language";
    private static final String WINDOW_WIDTH = "window_width";
    private static final String WINDOW_HEIGHT = "window_height";
    private static final String LATLNG = "latlng";
    private static final String PHONE_LATLNG = "phone_latlng";
    private static final String RUNNING_MODE = "running_mode";

    private static final String MODE_PET = "pet";
    private static final String MODE_OLD_MAN = "oldman";

    /** Watch ids (cid/imei) of pet trackers start with this. */
    private static final String PET_CID_PREFIX = "P";
    /** Watch ids (cid/imei) of phones for the elderly start with this. */
    private static final String OLD_MAN_CID_PREFIX = "O";

    /**
     * Every instance reads and writes the same preference file, so a new AppDefault can be created
     * wherever a value is needed.
     */
    public AppDefault() {
        super(SP_NAME);
    }

    /**
     * Null until a user id is stored; CmdIntentService and HeartService skip their network work on
     * that null.
     */
    public String getUserid() {
        return getString(USERID);
    }

    public void setUserid(String userid) {
        putString(USERID, userid);
    }

    public String getUserkey() {
        return getString(USERKEY);
    }

    public void setUserkey(String userkey) {
        putString(USERKEY, userkey);
    }

    public String getUsername() {
        return getString(USERNAME);
    }

    public void setUsername(String username) {
        putString(USERNAME, username);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public String getCountry() {
        return getString(COUNTRY);
    }

    public void setCountry(String country) {
        putString(COUNTRY, country);
    }

    public String getVideouserid() {
        return getString(VIDEOUSERID);
    }

    public void setVideouserid(String videouserid) {
        putString(VIDEOUSERID, videouserid);
    }

    /**
     * The products list of the login reply, as JSON.
     */
    public String getProducts() {
        return getString(PRODUCTS);
    }

    /**
     * Any object is accepted and turned into JSON, and getProducts returns that JSON text rather
     * than the object.
     */
    public void setProducts(Object products) {
        putObject(PRODUCTS, products);
    }

    public String getPushClientId() {
        return getString(PUSH_CLIENT_ID);
    }

    /**
     * "1" to "4"; "1" until the user picks another.
     */
    public String getNotifycationPref() {
        // A missing key reads as "1"; a stored value is returned without being checked against the
        // range.
        String pref = getString(NOTIFYCATION_PREF);
        return pref == null ? "1" : pref;
    }

    public void setNotifycationPref(String pref) {
        putString(NOTIFYCATION_PREF, pref);
    }

    /**
     * The language chosen in the app, or, when the user chose "automatic" (none stored), the
     * default locale itself (the same instance).
     */
    public Locale getLanguageLocale() {
        Locale locale = readLocale(LANGUAGE);
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Null means "automatic": the system language saved at first start is used again.
     */
    public void setLanguageLocale(Locale locale) {
        // Storing null removes the choice. The default locale then goes back to the saved system
        // language, or stays as it is when none was saved. Only the JVM default changes here; the
        // resources follow on the next initAPPLanguage call.
        putObject(LANGUAGE, locale);
        applyDefault(locale != null ? locale : readLocale(DEFAULT_LANGUAGE));
    }

    /**
     * Saves the system language the first time the app starts.
     */
    public void saveDefaultLanguage(Context context) {
        // The check reads the stored value, so once saved the first system locale is never
        // overwritten, even if the device language changes later.
        if (readLocale(DEFAULT_LANGUAGE) == null) {
            putObject(DEFAULT_LANGUAGE, Locale.getDefault());
        }
    }

    /**
     * Makes the app language (the chosen one, else the saved system one) the default locale and
     * the locale of the given context's resources.
     */
    public void initAPPLanguage(Context context) {
        // Example: with no choice stored and an English locale saved at first start, the app runs
        // in English even if the device language is now another.
        Locale locale = readLocale(LANGUAGE);
        if (locale == null) {
            locale = readLocale(DEFAULT_LANGUAGE);
        }
        if (locale == null) {
            // With neither key stored, as before saveDefaultLanguage has run, both the default
            // locale and the context are left as they are.
            return;
        }
        applyDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private Locale readLocale(String key) {
        return getObject(key, Locale.class);
    }

    private static void applyDefault(Locale locale) {
        // Null is ignored, and setDefault is skipped when the locale already matches.
        if (locale != null && !locale.equals(Locale.getDefault())) {
            Locale.setDefault(locale);
        }
    }

    public int getWindowWidth() {
        // Reads 0 until setWindowWidth has stored a value.
        return sp().getInt(WINDOW_WIDTH, 0);
    }

    public void setWindowWidth(int width) {
        sp().putInt(WINDOW_WIDTH, width);
    }

    public void setWindowHeight(int height) {
        sp().putInt(WINDOW_HEIGHT, height);
    }

    /**
     * The last map position shown, "lat,lng".
     */
    public String getLatLng() {
        return getString(LATLNG);
    }

    public void setLatLng(String latLng) {
        putString(LATLNG, latLng);
    }

    /**
     * The phone's last known position, "lat,lng".
     */
    public String getPhoneLatLng() {
        return getString(PHONE_LATLNG);
    }

    public void setPhoneLatLng(String latLng) {
        putString(PHONE_LATLNG, latLng);
    }

    /**
     * Sets the running mode from the selected watch's id.
     */
    public void setRunningMode(String imei) {
        // Example: "O123" maps to "oldman" and "p456" to "pet", because the id is upper-cased
        // first. Any other id, or an empty one, passes null to putString, which matches neither
        // mode string.
        String mode = null;
        if (isOldManCid(imei)) {
            mode = MODE_OLD_MAN;
        } else if (isPetCid(imei)) {
            mode = MODE_PET;
        }
        putString(RUNNING_MODE, mode);
    }

    public boolean isPetMode() {
        return MODE_PET.equals(getString(RUNNING_MODE));
    }

    public boolean isOldManMode() {
        return MODE_OLD_MAN.equals(getString(RUNNING_MODE));
    }

    public static boolean isPetCid(String cid) {
        // Null or empty ids give false. Upper-casing with Locale.US keeps the comparison
        // independent of the default locale, which setLanguageLocale may change.
        return !TextUtils.isEmpty(cid) && cid.toUpperCase(Locale.US).startsWith(PET_CID_PREFIX);
    }

    public static boolean isOldManCid(String cid) {
        return !TextUtils.isEmpty(cid) && cid.toUpperCase(Locale.US).startsWith(OLD_MAN_CID_PREFIX);
    }

    // The default icons MyApplication copies from the assets into the files directory.

    private static String iconPath(Context context, String name) {
        // Each helper only joins the files directory and a fixed name, for example
        // <files>/default_icon_cat.png; nothing here checks that the file exists.
        return context.getFilesDir().getPath() + "/" + name;
    }

    public static String getDefaultIconPath(Context context) {
        return iconPath(context, "default_icon.png");
    }

    public static String getGirlIconPath(Context context) {
        return iconPath(context, "default_icon_girl.png");
    }

    public static String getBoyIconPath(Context context) {
        return iconPath(context, "default_icon_boy.png");
    }

    public static String getDefaultIconPathOldMan(Context context) {
        return iconPath(context, "default_icon_old.png");
    }

    public static String getGirlIconPathOldMan(Context context) {
        return iconPath(context, "default_icon_girl_old.png");
    }

    public static String getBoyIconPathOldMan(Context context) {
        return iconPath(context, "default_icon_boy_old.png");
    }

    public static String getcatIconPath(Context context) {
        return iconPath(context, "default_icon_cat.png");
    }

    public static String getdogIconPath(Context context) {
        return iconPath(context, "default_icon_dog.png");
    }

    public static String getbirdIconPath(Context context) {
        return iconPath(context, "default_icon_bird.png");
    }

    public static String getalpacaIconPath(Context context) {
        return iconPath(context, "default_icon_alpaca.png");
    }

    public static String getnormalIconPath(Context context) {
        return iconPath(context, "default_icon_normal.png");
    }

    public static String getpigIconPath(Context context) {
        return iconPath(context, "default_icon_pig.png");
    }

    public static String getrabbitIconPath(Context context) {
        return iconPath(context, "default_icon_rabbit.png");
    }

    public static String getarticleIconPath(Context context) {
        return iconPath(context, "default_icon_articlei.png");
    }
}
