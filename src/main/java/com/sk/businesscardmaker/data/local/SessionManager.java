/*
 * Process-wide singleton that keeps app settings, counters, the session token, brand kit JSON, an
 * API response cache and a recent-font list in one TinyDb backed by SharedPreferences, and writes
 * bitmaps under the app's external files folder. initialize or getInstance(Context) must run
 * before the no-argument getInstance, which returns null until then. Getters read
 * tinyDB.preferences directly with a per-key default, while setters go through TinyDb put methods.
 * Several values are stored as strings: comma-joined sticker ids and font paths, and Gson JSON for
 * the brand kit and the cache map.
 */
package com.sk.businesscardmaker.data.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sk.businesscardmaker.data.model.BrandKit;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import gradient.TinyDb;

/**
 * Central SharedPreferences wrapper. App preferences, caching, image storage,
 * session tokens, feature flags, and brand kit data flow through here.
 * <p>Singleton — initialize once via {@link #initialize(Context)}.</p>
 */
public final class SessionManager {

    private static final String PREF_PURCHASED_DETAIL = "purchased_detail";
    private static final String PREF_PREFIX_URL = "prefix_url";
    private static final String PREF_HOME_SINGLE_COLUMN = "home_single_column";
    private static final String PREF_COPY_STICKER = "copy_sticker";
    private static final String PREF_COPY_TEXT_STICKER = "copy_text_sticker";
    private static final String PREF_COPY_PICTOGRAM_STICKER = "copy_pictogram_sticker";
    private static final String PREF_IS_ENABLE_WATER_MARK = "is_water_mark_enable";
    private static final String PREF_IS_ENABLE_SAFE_AREA = "is_safe_area_enable";
    private static final String PREF_SAFE_AREA_USER_SET = "safe_area_user_set";
    private static final String PREF_IS_ENABLE_HAPTIC = "is_haptic_enable";
    private static final String PREF_IS_ENABLE_CANVAS_GRIDLINES = "is_canvas_gridlines_enable";
    private static final String PREF_IS_ENABLE_CANVAS_SNAPPING = "is_canvas_snapping_enable";
    private static final String PREF_IS_ENABLE_COMPONENT_GRIDLINES = "is_component_gridlines_enable";
    private static final String PREF_IS_ENABLE_COMPONENT_SNAPPING = "is_component_snapping_enable";
    private static final String PREF_IS_ENABLE_DRAG_TO_SELECT = "is_drag_to_select_enable";
    private static final String PREF_SHOW_TOAST = "show_toast";

    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String PREF_STICKER_FREE_IDS = "sticker_free_ids";
    private static final String PREF_IS_FRESH_APP_INSTALL = "is_fresh_app_install";
    private static final String PREF_IS_PURCHASED_AD_FREE = "is_purchased_ad_free";
    private static final String PREF_RECENT_FONT_PATHS = "recent_font_paths";

    /**
     * Unlike the other keys these are public; inside this class they back the notification,
     * reminder, launch-count and design-count getters, and any caller can write them through
     * setPreferenceData.
     */
    public static final String PREF_OPEN_NOTIFICATION = "open_notification";
    public static final String PREF_DAYS_REMINDER_TIME = "days_reminder_time";
    public static final String PREF_APP_OPEN_COUNT = "app_open_count";
    public static final String PREF_TOTAL_DESIGN_COUNT = "total_design_count";
    private static final String PREF_TEMPLATE_LOCALE = "template_locale";
    private static final String PREF_TEMPLATE_LANG_PROMPT_SHOWN = "template_lang_prompt_shown";

    private final Context appContext;
    /**
     * Day-only pattern, so isCacheDataExpired compares calendar days in the default time zone and
     * ignores the time of day.
     */
    private final SimpleDateFormat dateFormatter =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final TinyDb tinyDB;
    private Gson gson;

    private final static String PREF_IS_API_CACHING_ENABLED = "is_api_caching_enabled";
    private final static String PREF_JSON_CACHE_TIME = "json_cache_time";
    private final static String PREF_JSON_CACHE_DATA = "json_cache_data";
    /**
     * In-memory copy of the cached JSON map, replaced from preferences on every getCachedData
     * call; nothing in this class adds entries to it.
     */
    private HashMap<String, String> cacheData = new HashMap<>();

    private static volatile SessionManager instance;
    private static final String TAG = "SessionManager";

    /**
     * Keeps only the application context, so the singleton does not hold on to the shorter-lived
     * context it was created from.
     */
    private SessionManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.tinyDB = new TinyDb(appContext);
    }

    /**
     * An empty string is what getCachedData treats as no cache, so every key then reads as "".
     */
    private void clearCacheData() {
        tinyDB.putString(SessionManager.PREF_JSON_CACHE_DATA, "");
    }


    /**
     * Formats 09:00 with the device locale's 12-hour pattern, giving "9:00 AM" in English locales,
     * and falls back to that fixed text if parsing fails or yields null.
     */
    private String getDefaultReminderTime() {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            Date date = inputFormat.parse("09:00");
            return date != null ? outputFormat.format(date) : "9:00 AM";
        } catch (Exception e) {
            return "9:00 AM";
        }
    }

    /**
     * Returns null until initialize or getInstance(Context) has run.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    public static SessionManager getInstance(Context context) {
        if (instance == null) SessionManager.initialize(context);
        return instance;
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * instance; only the first caller's context is used and later ones are ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Appends with a leading comma and does not check for duplicates, so adding "a" then "b" to an
     * empty value stores ",a,b".
     */
    public void addStickerFreeId(String key) {
        String freeIds = tinyDB.preferences.getString(PREF_STICKER_FREE_IDS, "");
        freeIds = freeIds + "," + key;
        tinyDB.putString(PREF_STICKER_FREE_IDS, freeIds);
    }

    /**
     * Takes a full path; returns false when the file is missing, cannot be deleted, or the attempt
     * throws.
     */
    public boolean deleteImage(@NonNull String fileName) {
        try {
            File imageFile = new File(fileName);
            return imageFile.exists() && imageFile.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /** Turns the safe area on unless the user has already chosen a setting. */
    public void enableSafeAreaByDefault() {
        // Leaves the user-set flag false, so the value stays a default that an explicit
        // setSafeAreaEnabled call can later replace.
        if (!isSafeAreaUserSet()) {
            tinyDB.putBoolean(PREF_IS_ENABLE_SAFE_AREA, true);
        }
    }

    public int getAppLaunchCount() {
        return tinyDB.preferences.getInt(PREF_APP_OPEN_COUNT, 0);
    }

    public String getBrandData() {
        return tinyDB.preferences.getString("brand_data", "");
    }

    /**
     * Never returns null: an empty value, malformed JSON or a null parse result all yield a new
     * BrandKit.
     */
    @NonNull
    public BrandKit getBrandKit() {
        String json = getBrandData();
        BrandKit brandKit = null;
        if (!json.isEmpty()) {
            try {
                brandKit = getGson().fromJson(json, BrandKit.class);
            } catch (Exception ignored) {
                brandKit = null;
            }
        }
        return brandKit != null ? brandKit : new BrandKit();
    }

    /**
     * Reparses the whole stored JSON map on each call and does not look at the cache date;
     * freshness is only checked by isCacheDataExpired. A missing key, an empty cache or JSON that
     * parses to null all return "".
     */
    public String getCachedData(String key) {
        String cachingObject = tinyDB.preferences.getString(PREF_JSON_CACHE_DATA, "");
        if (!cachingObject.isEmpty()) {
            if (!cacheData.isEmpty()) cacheData.clear();
            cacheData = getGson().fromJson(cachingObject,
                    new TypeToken<HashMap<String, String>>() {
                    }.getType());
        } else {
            cacheData = new HashMap<>();
        }

        if (cacheData != null && cacheData.containsKey(key))
            return cacheData.get(key);
        else return "";
    }

    public int getFreshAppInstallStatus() {
        return tinyDB.preferences.getInt(PREF_IS_FRESH_APP_INSTALL, 0);
    }

    /**
     * One lazily created Gson serves brand kit and cache parsing and saveBrandKit.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Null when the file is missing, when decodeFile cannot decode it (it returns null), or when
     * an exception is thrown.
     */
    @Nullable
    public Bitmap getImage(@NonNull String filePath) {
        try {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                return BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    public String getOfferEndTime() {
        return tinyDB.preferences.getString("calculated_offer_end_time", "");
    }

    public String getPrefixUrl() {
        return tinyDB.preferences.getString(PREF_PREFIX_URL, "");
    }

    public String getRecentFontPaths() {
        return tinyDB.preferences.getString(PREF_RECENT_FONT_PATHS,"");
    }

    /**
     * The locale-formatted default is computed on each call but only returned when no reminder
     * time has been stored.
     */
    public String getReminderTime() {
        String time = getDefaultReminderTime();
        return tinyDB.preferences.getString(PREF_DAYS_REMINDER_TIME, time);
    }

    /**
     * An empty stored token is reported as null, so never-set and blank tokens look the same to
     * callers.
     */
    public String getSessionToken() {
        String token = tinyDB.preferences.getString(KEY_SESSION_TOKEN, "");
        return token.isEmpty() ? null : token;
    }

    public String[] getStickerFreeIds() {
        String freeIds = tinyDB.preferences.getString(PREF_STICKER_FREE_IDS, "");

        // Handled separately because "".split(",") would give one empty element instead of an
        // empty array.
        if (freeIds.isEmpty()) {
            return new String[0];
        } else {
            return freeIds.split(",");
        }
    }


    /**
     * Tries the SIM country, then the network country, then an India time zone check, and finally
     * the device locale's country, which may be an empty string. Only two-letter ISO codes are
     * accepted; they are uppercased with Locale.US so locale-specific case rules cannot alter
     * them.
     */
    public String getTemplateCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) return simCountry.toUpperCase(Locale.US);
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) return networkCountry.toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {
        }

        String tz = TimeZone.getDefault().getID();
        // Both the current and the older IANA name for the India zone map to "IN".
        if ("Asia/Kolkata".equals(tz) || "Asia/Calcutta".equals(tz)) return "IN";

        return Locale.getDefault().getCountry();
    }

    public String getTemplateLocale() {
        return tinyDB.preferences.getString(PREF_TEMPLATE_LOCALE, "");
    }

    /** Stored template locale, or the device's default language tag when none is set. */
    public String getResolvedTemplateLocale() {
        // Null is checked too, since the stored value comes straight from preferences.
        String locale = getTemplateLocale();
        if (locale != null && !locale.isEmpty()) {
            return locale;
        }
        // Falls back to a BCP 47 tag of the device locale, such as "en-US".
        return java.util.Locale.getDefault().toLanguageTag();
    }

    public TinyDb getTinyDB() {
        return tinyDB;
    }

    public int getTotalDesignCount() {
        return tinyDB.preferences.getInt(PREF_TOTAL_DESIGN_COUNT, 0);
    }

    /**
     * Adds the caller's amount to the stored count, for example 3 plus 1 stores 4; the read and
     * the write are separate steps.
     */
    public void incrementAppOpenCount(int open) {
        tinyDB.putInt(SessionManager.PREF_APP_OPEN_COUNT, getAppLaunchCount() + open);
    }

    public boolean isAdFreePurchased() {
        return tinyDB.preferences.getBoolean(PREF_IS_PURCHASED_AD_FREE, false);
    }

    public boolean isApiCachingEnabled() {
        // Caching is on unless the flag has been stored as false.
        return tinyDB.preferences.getBoolean(PREF_IS_API_CACHING_ENABLED, true);
    }

    /**
     * Returns true and clears the cached data when no date is stored, when the stored date cannot
     * be parsed, or when it is any other day than today, future days included. Only the data is
     * cleared and the stored date is kept, so on a later day each call clears again until a new
     * date is written.
     */
    public boolean isCacheDataExpired() {
        String storedDateTime = tinyDB.preferences.getString(PREF_JSON_CACHE_TIME, "");
        if (storedDateTime.isEmpty()) {
            clearCacheData();
            return true;
        }
        try {
            Date storedDate = dateFormatter.parse(storedDateTime);
            // Today is formatted and parsed again so both Dates fall on midnight of their day;
            // comparing with new Date() directly would almost never be equal.
            String currentDate = dateFormatter.format(new Date());
            Date currentDateObj = dateFormatter.parse(currentDate);

            if (storedDate != null && storedDate.equals(currentDateObj)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        clearCacheData();
        return true;
    }

    /**
     * Defaults differ by key: canvas gridlines, haptics and notification opening default to true,
     * while snapping, drag-to-select, single column, safe area and watermark default to false.
     */
    public boolean isCanvasGridlinesEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_CANVAS_GRIDLINES, true);
    }

    public boolean isCanvasSnappingEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_CANVAS_SNAPPING, false);
    }

    public boolean isDragToSelectEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_DRAG_TO_SELECT, false);
    }

    public boolean isHapticFeedbackEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_HAPTIC, true);
    }

    public boolean isHomeSingleColumn() {
        return tinyDB.preferences.getBoolean(PREF_HOME_SINGLE_COLUMN, false);
    }

    public boolean isNotificationOpenEnabled() {
        return tinyDB.preferences.getBoolean(PREF_OPEN_NOTIFICATION, true);
    }

    public boolean isSafeAreaEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_SAFE_AREA, false);
    }

    public boolean isSafeAreaUserSet() {
        return tinyDB.preferences.getBoolean(PREF_SAFE_AREA_USER_SET, false);
    }

    public boolean isTemplateLangPromptShown() {
        return tinyDB.preferences.getBoolean(PREF_TEMPLATE_LANG_PROMPT_SHOWN, false);
    }
    public boolean isWatermarkEnabled() {
        return tinyDB.preferences.getBoolean(PREF_IS_ENABLE_WATER_MARK, false);
    }

    /**
     * Goes through setBrandData so getBrandKit reads the same brand_data key back.
     */
    public void saveBrandKit(@NonNull BrandKit brandKit) {
        setBrandData(getGson().toJson(brandKit));
    }


    /**
     * Builds the path under the app-specific external files directory and returns its absolute
     * path on success, or null when the folder cannot be created or saveBitmap reports failure.
     */
    @Nullable
    public String saveImagePNG(@NonNull String folderName, @NonNull String fileName, @NonNull Bitmap bitmap) {
        File directory = new File(tinyDB.context.getExternalFilesDir(null), folderName);
        if (!directory.exists() && !directory.mkdirs()) {
            directory.getAbsolutePath();
            return null;
        }
        File imageFile = new File(directory, fileName);
        String filePath = imageFile.getAbsolutePath();
        return TinyDb.saveBitmap(bitmap, filePath) ? filePath : null;
    }

    /**
     * Writes straight to the caller's path without creating any parent folder.
     */
    public boolean saveImagePNGWithFullPath(@NonNull String filePath, @NonNull Bitmap bitmap) {
        return TinyDb.saveBitmap(bitmap, filePath);
    }

    public void setAdFreePurchased(boolean adFreePurchased) {
        tinyDB.putBoolean(PREF_IS_PURCHASED_AD_FREE, adFreePurchased);
    }

    /**
     * Null is stored as "" so getBrandKit's empty check falls back to a new BrandKit.
     */
    public void setBrandData(String value) {
        tinyDB.putString("brand_data", value != null ? value : "");
    }

    public void setCanvasGridlinesEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_CANVAS_GRIDLINES, enabled);
    }

    public void setComponentGridlinesEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_COMPONENT_GRIDLINES, enabled);
    }

    public void setComponentSnappingEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_COMPONENT_SNAPPING, enabled);
    }

    public void setCanvasSnappingEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_CANVAS_SNAPPING, enabled);
    }

    public void setCopyPictogramSticker(String data) {
        tinyDB.putString(PREF_COPY_PICTOGRAM_STICKER, data);
    }

    public void setCopySticker(String data) {
        tinyDB.putString(PREF_COPY_STICKER, data);
    }

    public void setCopyTextSticker(String data) {
        tinyDB.putString(PREF_COPY_TEXT_STICKER, data);
    }

    public void setDragToSelectEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_DRAG_TO_SELECT, enabled);
    }

    public void setFreshAppInstallStatus(int response) {
        tinyDB.putInt(PREF_IS_FRESH_APP_INSTALL, response);
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_HAPTIC, enabled);
    }

    public void setHomeSingleColumn(boolean enabled) {
        tinyDB.putBoolean(PREF_HOME_SINGLE_COLUMN, enabled);
    }

    /**
     * These overloads ignore a null key, and the String version also ignores a null value, so none
     * of them can remove a stored key.
     */
    public void setPreferenceData(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        tinyDB.putString(key, value);
    }

    public void setPreferenceData(String KEY, int value) {
        if (KEY == null) {
            return;
        }
        tinyDB.putInt(KEY, value);
    }

    public void setPreferenceData(String KEY, boolean value) {
        if (KEY == null) {
            return;
        }
        tinyDB.putBoolean(KEY, value);
    }

    public void setPrefixUrl(String value) {
        tinyDB.putString(PREF_PREFIX_URL, value);
    }

    public void setPurchasedDetail(String detail) {
        tinyDB.putString(PREF_PURCHASED_DETAIL, detail);
    }
    /**
     * Also marks the setting as user-chosen, which stops enableSafeAreaByDefault from changing it
     * afterwards.
     */
    public void setSafeAreaEnabled(boolean enabled) {
        tinyDB.putBoolean(PREF_IS_ENABLE_SAFE_AREA, enabled);
        tinyDB.putBoolean(PREF_SAFE_AREA_USER_SET, true);
    }

    public void setSessionToken(String token) {
        tinyDB.putString(KEY_SESSION_TOKEN, token);
    }

    /**
     * One-way flag; nothing in this class sets it back to false.
     */
    public void setTemplateLangPromptShown() {
        tinyDB.putBoolean(PREF_TEMPLATE_LANG_PROMPT_SHOWN, true);
    }

    public void setTemplateLocale(String locale) {
        // Null is stored as "" so getResolvedTemplateLocale falls back to the device locale.
        tinyDB.putString(PREF_TEMPLATE_LOCALE, locale != null ? locale : "");
    }

    public void showToast(boolean value) {
        tinyDB.putBoolean(PREF_SHOW_TOAST, value);
    }

    /**
     * Keeps at most five unique paths, most recent first. With "a,b,c,d,e" stored, adding "c"
     * removes it and gives "c,a,b,d,e"; adding "f" drops the last entry "e" and gives "f,a,b,c,d".
     * TextUtils.split returns an empty array for an empty string, so the first call stores just
     * the new path.
     */
    public void updateRecentFontPaths(String newPath) {
        String existing = getRecentFontPaths();
        List<String> pathList = new ArrayList<>(Arrays.asList(TextUtils.split(existing, ",")));

        // Removing an existing copy first keeps entries unique and moves a reused font to the
        // front.
        pathList.remove(newPath);

        final int MAX_RECENT_FONTS = 5;
        // The check runs after the removal, so a path already in the list never pushes another
        // path out.
        if (pathList.size() >= MAX_RECENT_FONTS) {
            pathList.remove(pathList.size() - 1);
        }

        pathList.add(0, newPath);
        tinyDB.putString(PREF_RECENT_FONT_PATHS, TextUtils.join(",", pathList));
    }
}
