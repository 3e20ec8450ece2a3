/*
 * Wraps one private SharedPreferences file named after the package plus "_preferences". It reads
 * strings with an empty default and booleans with a default given by the caller.
 */
package com.sk.businesscardmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own preferences file, where the remote ad ids are kept. */
public class PreferenceClass {
    private final SharedPreferences preferences;

    public PreferenceClass(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefernce() {
        return preferences;
    }

    public String getString(String key) {
        // A missing key returns "" rather than null.
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
