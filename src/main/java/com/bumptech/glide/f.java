package com.bumptech.glide;

import com.sk.businesscardmaker.editor.network.LogoApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reader of older template responses: the design is the first object of "data" (an
 * array or an object) that holds a canvas or a text list.
 */
public final class f {

    private f() {
    }

    public static LogoApiResponse parseLegacyResponse(JSONObject response) throws JSONException {
        Object data = response.opt("data");
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && (item.has("canvas") || item.has("text_info"))) return g.parseLegacyPoster(item);
            }
        } else if (data instanceof JSONObject) {
            JSONObject item = (JSONObject) data;
            if (item.has("canvas") || item.has("text_info")) return g.parseLegacyPoster(item);
        }
        throw new JSONException("Unknown API format");
    }
}
