package com.bumptech.glide;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.sk.businesscardmaker.MainApplication;

/**
 * The app's server addresses (what MainApplication's native getters hand out): the base URL is the
 * "bcm.server" setting, as the keys library reads it.
 */
public final class g {

    private g() {
    }

    static String base() {
        // MainApplication's native getter once the app runs; before that, the setting it reads
        MainApplication app = MainApplication.getInstance();
        String value = app != null ? app.getOrigin() : System.getProperty("bcm.server");
        if (value == null || value.isEmpty()) value = System.getenv("BCM_SERVER");
        if (value == null || value.isEmpty()) value = "http://127.0.0.1:8765/";
        return value.endsWith("/") ? value : value + "/";
    }

    /** API base, ending in "/". */
    public static String apiBase() {
        return base();
    }

    /** Server origin, without the trailing slash. */
    public static String serverOrigin() {
        String base = base();
        return base.substring(0, base.length() - 1);
    }

    /** Base URL of the template data files. */
    public static String templatesBase() {
        MainApplication app = MainApplication.getInstance();
        return app != null ? app.getTemplatesData() : base() + "templates/";
    }

    /** Shows the text on the view, above the anchor (the pickers' tab bar or cancel button). */
    public static void showAnchoredSnackbar(Activity activity, View view, View anchor, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).setAnchorView(anchor).show();
    }

    /**
     * Reads an older poster object: its canvas may be missing, then the size and background come
     * from the poster's own keys (width/height, back_image/background_image, background_color).
     */
    public static com.sk.businesscardmaker.editor.network.LogoApiResponse parseLegacyPoster(org.json.JSONObject poster)
            throws org.json.JSONException {
        if (!poster.has("canvas")) {
            org.json.JSONObject canvas = new org.json.JSONObject();
            canvas.put("width", poster.optInt("width", poster.optInt("canvas_width", 800)));
            canvas.put("height", poster.optInt("height", poster.optInt("canvas_height", 800)));
            canvas.put("background_image", poster.optString("back_image", poster.optString("background_image", "")));
            canvas.put("background_color", poster.optString("background_color", "#ffffff"));
            poster = new org.json.JSONObject(poster.toString()).put("canvas", canvas);
        }
        return com.sk.businesscardmaker.editor.network.LogoApiResponse.fromJson(poster);
    }
}
