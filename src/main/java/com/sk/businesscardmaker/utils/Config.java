package com.sk.businesscardmaker.utils;

import android.content.Context;

import com.bumptech.glide.g;

/** Settings of the old screens, read from the app's preferences (PreferenceClass). */
public class Config {

    public static String loadString(Context context, String key) {
        String value = new PreferenceClass(context).getString(key);
        // nothing stores "base_url": the server is the app's API base, as the keys library gives it
        if (value.isEmpty() && key.equals("base_url")) return g.apiBase();
        return value;
    }
}
