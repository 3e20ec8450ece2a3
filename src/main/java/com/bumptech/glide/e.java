package com.bumptech.glide;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's locale helper (it sits in Glide's package under a short name, but it is the app's own):
 * wrapWithAppLanguage wraps a context with the chosen app language and a font scale of 1, appLanguage gives
 * that language.
 */
public final class e {
    public static final String KEY_APP_LANGUAGE = "app_language";

    private e() {
    }

    /** The language chosen in Settings; "en" until one is chosen. */
    public static String appLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_APP_LANGUAGE, "en");
    }

    public static Context wrapWithAppLanguage(Context base) {
        Locale locale = Locale.forLanguageTag(appLanguage(base));
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        // Same pinning as onConfigurationChanged: the system font size never rescales layouts.
        config.fontScale = 1.0f;
        return base.createConfigurationContext(config);
    }
}
