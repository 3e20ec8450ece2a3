/*
 * Stores the search-word JSON as one string in the default shared preferences. Both getters return
 * the same value, which is an empty string until something is saved.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stored search suggestions: JSON of Words ({"en_words":[...]}). */
public final class PrefUtils {

    public static final String KEY_SEARCH_WORDS = "search_words";

    private PrefUtils() {
    }

    public static String getSearchWords(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SEARCH_WORDS, "");
    }

    public static String getSearchWordsJson(Context context) {
        return getSearchWords(context);
    }

    public static void setSearchWords(Context context, String json) {
        // apply writes to disk in the background, but a read made right afterwards already sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_SEARCH_WORDS, json).apply();
    }
}
