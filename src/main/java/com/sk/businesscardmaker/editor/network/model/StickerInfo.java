/*
 * Holds the layout and styling of one sticker: image file name, position, size, rotation, stacking
 * order, lock state, alpha, tint, stroke, shadow, flips, color adjustments, fill, color removal
 * and 3D depth and lighting settings. fromJson builds an instance from loosely typed JSON, passing
 * each value through lenient parse helpers that fall back to fixed defaults instead of throwing.
 * toJson writes the fields back under fixed snake_case keys, with null strings replaced by
 * defaults. The Parcel constructor and writeToParcel must handle the same fields in exactly the
 * same order, because a Parcel holds values by position, not by name.
 */
package com.sk.businesscardmaker.editor.network.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import creators.PosterItemCreator;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerInfo implements Parcelable {
    /**
     * Android requires every Parcelable to expose a public static CREATOR field, which it uses to
     * rebuild instances when reading them from a Parcel.
     */
    public static final Parcelable.Creator<StickerInfo> CREATOR = new PosterItemCreator(14);

    /**
     * Written by toJson and restored by fromJson from "id", defaulting to 0.
     */
    private int id;
    /**
     * Read by fromJson from "poster_id" and carried through the Parcel, but toJson writes no
     * poster_id key.
     */
    private long posterId;
    /**
     * After fromJson this is a bare file name with any directory, scheme, query or fragment
     * removed by normalizeAssetPath.
     */
    private String stImage;
    /**
     * Position and size share one unit: fromJson's "_end" branch gets width by subtracting stXPos
     * from an end coordinate.
     */
    private float stXPos;
    private float stYPos;
    private float stWidth;
    private float stHeight;
    private float stRotation;
    /**
     * Kept as text; getOrder parses it and setOrder formats it, so non-numeric JSON values survive
     * a round trip unchanged.
     */
    private String stOrder;
    /**
     * Only the exact string "1" counts as locked in isLocked; anything else, null included, is
     * unlocked.
     */
    private String lock;
    private int stAlpha;
    private int colorTint;
    /**
     * Flag fields hold 0 or 1 after fromJson, because parseFlag reduces every input to one of
     * those; the is... getters test for exactly 1.
     */
    private int tintEnabled;
    private int strokeEnabled;
    private int strokeColor;
    private float strokeWidth;

    // Shadow properties
    private int shadowEnabled;
    /**
     * These initial shadow values match fromJson's defaults (Color.BLACK is 0xFF000000). Only the
     * no-arg constructor keeps them, since both other creation paths assign every shadow field.
     */
    private int shadowColor = 0xFF000000;
    private float shadowBlur = 15f;
    private float shadowOffsetX = 8f;
    private float shadowOffsetY = 8f;
    private int shadowOpacity = 50;

    // Flip properties
    private int flippedHorizontal;
    private int flippedVertical;

    // Color adjustment properties
    private float hueShift;
    private int useHueColoring;
    private float brightness;
    private float contrast;
    private float saturation;

    private int fillType;
    /**
     * Holds JSON as text; optJsonString turns a nested object or array into its string form, so
     * callers must parse it again.
     */
    private String gradientJson;

    private int removeColorEnabled;
    private int removeColorBlur;
    /**
     * JSON text taken from "remove_color_colors", or from "remove_color_colors_json" when the
     * first key is absent or null.
     */
    private String removeColorColorsJson;

    // 3D properties
    private int threeDEnabled;
    private int threeDViewType;
    private int threeDDepth;
    private int threeDDepthDarken;
    private int threeDQuality;
    private int threeDStrokeInclude;
    private int threeDDepthFillType;
    private int threeDDepthColorFill;
    private int threeDDepthColorAutomatic;
    private String threeDDepthGradientJson;
    private int threeDRotationX;
    private int threeDRotationY;
    private int threeDObliqueAngle;
    private int threeDLightingEnabled;
    private int embossLightAngle;
    private int threeDLightingIntensity;
    private int threeDLightingShadow;
    private int threeDLightingSpecularHardness;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method but not the other shifts every later value into the wrong field. Strings may
     * come back null if they were null when written.
     */
    public StickerInfo(Parcel in) {
        id = in.readInt();
        posterId = in.readLong();
        stImage = in.readString();
        stXPos = in.readFloat();
        stYPos = in.readFloat();
        stWidth = in.readFloat();
        stHeight = in.readFloat();
        stRotation = in.readFloat();
        stOrder = in.readString();
        lock = in.readString();
        stAlpha = in.readInt();
        colorTint = in.readInt();
        tintEnabled = in.readInt();
        strokeEnabled = in.readInt();
        strokeColor = in.readInt();
        strokeWidth = in.readFloat();

        // Read shadow properties
        shadowEnabled = in.readInt();
        shadowColor = in.readInt();
        shadowBlur = in.readFloat();
        shadowOffsetX = in.readFloat();
        shadowOffsetY = in.readFloat();
        shadowOpacity = in.readInt();

        // Read flip properties
        flippedHorizontal = in.readInt();
        flippedVertical = in.readInt();

        hueShift = in.readFloat();
        useHueColoring = in.readInt();
        brightness = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();

        fillType = in.readInt();
        gradientJson = in.readString();

        removeColorEnabled = in.readInt();
        removeColorBlur = in.readInt();
        removeColorColorsJson = in.readString();

        threeDEnabled = in.readInt();
        threeDViewType = in.readInt();
        threeDDepth = in.readInt();
        threeDDepthDarken = in.readInt();
        threeDQuality = in.readInt();
        threeDStrokeInclude = in.readInt();
        threeDDepthFillType = in.readInt();
        threeDDepthColorFill = in.readInt();
        threeDDepthColorAutomatic = in.readInt();
        threeDDepthGradientJson = in.readString();
        threeDRotationX = in.readInt();
        threeDRotationY = in.readInt();
        threeDObliqueAngle = in.readInt();
        threeDLightingEnabled = in.readInt();
        embossLightAngle = in.readInt();
        threeDLightingIntensity = in.readInt();
        threeDLightingShadow = in.readInt();
        threeDLightingSpecularHardness = in.readInt();
    }

    /**
     * Leaves strings null and numbers zero, except for the shadow defaults set on the fields;
     * toJson copes with the null strings, but the getters return them as they are.
     */
    public StickerInfo() {
    }

    /**
     * Writes every field except posterId. Null strings become "" (or "0" for order and lock), so
     * each key is always present. Colors go out as signed ints, which parseColorInt reads back
     * through its Number branch.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("st_image", stImage != null ? stImage : "");
        json.put("st_x_pos", stXPos);
        json.put("st_y_pos", stYPos);
        json.put("st_width", stWidth);
        json.put("st_height", stHeight);
        json.put("st_rotation", stRotation);
        // Writing "0" instead of null keeps getOrder and isLocked consistent after a reload.
        json.put("st_order", stOrder != null ? stOrder : "0");
        json.put("lock", lock != null ? lock : "0");
        json.put("st_alpha", stAlpha);
        json.put("color_tint", colorTint);
        json.put("tint_enabled", tintEnabled);
        json.put("stroke_enabled", strokeEnabled);
        json.put("stroke_color", strokeColor);
        json.put("stroke_width", strokeWidth);

        // Shadow
        json.put("shadow_enabled", shadowEnabled);
        json.put("shadow_color", shadowColor);
        json.put("shadow_blur", shadowBlur);
        json.put("shadow_offset_x", shadowOffsetX);
        json.put("shadow_offset_y", shadowOffsetY);
        json.put("shadow_opacity", shadowOpacity);

        // Flip
        json.put("flipped_horizontal", flippedHorizontal);
        json.put("flipped_vertical", flippedVertical);

        // Hue color control
        json.put("hue_shift", hueShift);
        json.put("use_hue_coloring", useHueColoring);
        json.put("brightness", brightness);
        json.put("contrast", contrast);
        json.put("saturation", saturation);

        // Fill
        json.put("fill_type", fillType);
        // The gradient is written as a JSON string, not a nested object; on reload optJsonString
        // returns that string unchanged.
        json.put("gradient", gradientJson != null ? gradientJson : "");

        // Remove color
        json.put("remove_color_enabled", removeColorEnabled);
        json.put("remove_color_blur", removeColorBlur);
        json.put("remove_color_colors", removeColorColorsJson != null ? removeColorColorsJson : "");

        // 3D
        json.put("three_d_enabled", threeDEnabled);
        json.put("three_d_view_type", threeDViewType);
        json.put("three_d_depth", threeDDepth);
        json.put("three_d_depth_darken", threeDDepthDarken);
        json.put("three_d_quality", threeDQuality);
        json.put("three_d_stroke_include", threeDStrokeInclude);
        json.put("three_d_depth_fill_type", threeDDepthFillType);
        json.put("three_d_depth_color_fill", threeDDepthColorFill);
        json.put("three_d_depth_color_automatic", threeDDepthColorAutomatic);
        json.put("three_d_depth_gradient_json", threeDDepthGradientJson != null ? threeDDepthGradientJson : "");
        json.put("three_d_rotation_x", threeDRotationX);
        json.put("three_d_rotation_y", threeDRotationY);
        json.put("three_d_oblique_angle", threeDObliqueAngle);
        json.put("three_d_lighting_enabled", threeDLightingEnabled);
        json.put("emboss_light_angle", embossLightAngle);
        json.put("three_d_lighting_intensity", threeDLightingIntensity);
        json.put("three_d_lighting_shadow", threeDLightingShadow);
        json.put("three_d_lighting_specular_hardness", threeDLightingSpecularHardness);

        return json;
    }

    /**
     * Never throws for missing or malformed keys: each value is read with an opt call or a helper
     * that catches its own failures, so bad input yields a sticker built from defaults.
     */
    public static StickerInfo fromJson(JSONObject json) {
        StickerInfo sticker = new StickerInfo();
        sticker.id = json.optInt("id", 0);
        sticker.posterId = json.optLong("poster_id", 0L);
        // Stored paths and URLs are reduced to a file name, so a full path and a bare name for the
        // same image both produce the same stImage.
        sticker.stImage = normalizeAssetPath(json.optString("st_image", ""));
        sticker.stXPos = parseFloat(json, "st_x_pos");
        sticker.stYPos = parseFloat(json, "st_y_pos");
        // Plain width and height are parsed first, so the alternative encodings below can use them
        // as fallbacks for whichever key they lack.
        float parsedWidth = parseFloat(json, "st_width");
        float parsedHeight = parseFloat(json, "st_height");

        // Size keys take priority, then end-coordinate keys, then plain width and height. If only
        // "st_width_size" exists, the height still comes from parsedHeight.
        if (json.has("st_width_size") || json.has("st_height_size")) {
            sticker.stWidth = (float) json.optDouble("st_width_size", parsedWidth);
            sticker.stHeight = (float) json.optDouble("st_height_size", parsedHeight);
        } else if (json.has("st_width_end") || json.has("st_height_end")) {
            float endX = (float) json.optDouble("st_width_end", parsedWidth);
            float endY = (float) json.optDouble("st_height_end", parsedHeight);
            // This must run after stXPos and stYPos are set. Width is the end coordinate minus the
            // start, at least 1: x 10 with end 40 gives 30, while end 5 gives max(1, -5) = 1, so a
            // reversed box never yields zero or negative size.
            sticker.stWidth = Math.max(1f, endX - sticker.stXPos);
            sticker.stHeight = Math.max(1f, endY - sticker.stYPos);
        } else {
            sticker.stWidth = parsedWidth;
            sticker.stHeight = parsedHeight;
        }

        sticker.stRotation = parseFloat(json, "st_rotation");
        sticker.stOrder = json.optString("st_order", "0");
        sticker.lock = json.optString("lock", "0");
        // The alpha defaults to 255, fully opaque, and is not clamped here; only setAlpha enforces
        // the 0..255 range.
        sticker.stAlpha = json.optInt("st_alpha", 255);
        // parseColorInt accepts numeric ints as well as several hex and decimal string forms, so
        // colors written by any of these encodings load the same way.
        sticker.colorTint = parseColorInt(json.opt("color_tint"), 0xFFFFFFFF);
        sticker.tintEnabled = parseFlag(json, "tint_enabled", 0);
        sticker.strokeEnabled = parseFlag(json, "stroke_enabled", 0);
        sticker.strokeColor = parseColorInt(json.opt("stroke_color"), 0xFF000000);
        sticker.strokeWidth = (float) json.optDouble("stroke_width", 2.0);

        // Shadow
        sticker.shadowEnabled = parseFlag(json, "shadow_enabled", 0);
        sticker.shadowColor = parseColorInt(json.opt("shadow_color"), Color.BLACK);
        sticker.shadowBlur = (float) json.optDouble("shadow_blur", 15.0);
        sticker.shadowOffsetX = (float) json.optDouble("shadow_offset_x", 8.0);
        sticker.shadowOffsetY = (float) json.optDouble("shadow_offset_y", 8.0);
        sticker.shadowOpacity = json.optInt("shadow_opacity", 50);

        // Flip
        sticker.flippedHorizontal = parseFlag(json, "flipped_horizontal", 0);
        sticker.flippedVertical = parseFlag(json, "flipped_vertical", 0);

        // Hue color control
        sticker.hueShift = (float) json.optDouble("hue_shift", 0.0);
        sticker.useHueColoring = parseFlag(json, "use_hue_coloring", 0);
        sticker.brightness = (float) json.optDouble("brightness", 0.0);
        sticker.contrast = (float) json.optDouble("contrast", 0.0);
        sticker.saturation = (float) json.optDouble("saturation", 0.0);

        // Fill
        sticker.fillType = json.optInt("fill_type", 1);
        // "gradient" is tried first because it is the key toJson writes; "gradient_json" is read
        // only when it is absent or null.
        sticker.gradientJson = optJsonString(json, "gradient", "gradient_json");

        // Remove color
        sticker.removeColorEnabled = parseFlag(json, "remove_color_enabled", 0);
        sticker.removeColorBlur = json.optInt("remove_color_blur", 0);
        sticker.removeColorColorsJson = optJsonString(json, "remove_color_colors", "remove_color_colors_json");

        // 3D
        sticker.threeDEnabled = parseFlag(json, "three_d_enabled", 0);
        sticker.threeDViewType = json.optInt("three_d_view_type", 1);
        // Unlike its neighbours, depth goes through parseIntFlexible, so numeric strings are
        // accepted and decimals are rounded: 25.6 becomes 26 and "25.4" becomes 25.
        sticker.threeDDepth = parseIntFlexible(json, "three_d_depth", 25);
        sticker.threeDDepthDarken = json.optInt("three_d_depth_darken", 30);
        sticker.threeDQuality = json.optInt("three_d_quality", 1);
        // This flag and the other 3D flags defaulting to 1 are on when their key is absent,
        // whereas the other flags default to off.
        sticker.threeDStrokeInclude = parseFlag(json, "three_d_stroke_include", 1);
        sticker.threeDDepthFillType = json.optInt("three_d_depth_fill_type", 1);
        sticker.threeDDepthColorFill = parseColorInt(json.opt("three_d_depth_color_fill"), 0xFF0000FF);
        sticker.threeDDepthColorAutomatic = parseFlag(json, "three_d_depth_color_automatic", 1);
        // The key order here puts the "_json" name first, the reverse of the gradient field above;
        // it matches the key toJson writes for this field.
        sticker.threeDDepthGradientJson = optJsonString(json, "three_d_depth_gradient_json", "three_d_depth_gradient");
        sticker.threeDRotationX = json.optInt("three_d_rotation_x", 0);
        sticker.threeDRotationY = json.optInt("three_d_rotation_y", 0);
        sticker.threeDObliqueAngle = json.optInt("three_d_oblique_angle", 45);
        sticker.threeDLightingEnabled = parseFlag(json, "three_d_lighting_enabled", 1);
        sticker.embossLightAngle = json.optInt("emboss_light_angle", 90);
        sticker.threeDLightingIntensity = json.optInt("three_d_lighting_intensity", 80);
        sticker.threeDLightingShadow = json.optInt("three_d_lighting_shadow", 40);
        sticker.threeDLightingSpecularHardness = json.optInt("three_d_lighting_specular_hardness", 50);

        return sticker;
    }

    /**
     * Gets the value through optDouble with 0.0 for a missing or unconvertible key; should that
     * throw, the value's string form is parsed instead, and 0 is returned if that also fails.
     */
    private static float parseFloat(JSONObject json, String key) {
        try {
            return (float) json.optDouble(key, 0.0);
        } catch (Exception e) {
            try {
                return Float.parseFloat(json.optString(key, "0"));
            } catch (Exception ignore) {
                return 0f;
            }
        }
    }

    private static String normalizeAssetPath(String rawPath) {
        if (rawPath == null) {
            return "";
        }

        String value = rawPath.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) {
            return "";
        }

        // The query and fragment are removed before the name is taken; otherwise "b.png?v=2" would
        // be returned as the file name.
        int queryIndex = value.indexOf('?');
        if (queryIndex >= 0) {
            value = value.substring(0, queryIndex);
        }
        int hashIndex = value.indexOf('#');
        if (hashIndex >= 0) {
            value = value.substring(0, hashIndex);
        }
        if (value.startsWith("file://")) {
            value = value.substring("file://".length());
        }

        // File on Android splits only on '/', so without this step "C:\\img\\y.png" would come
        // back whole rather than as "y.png".
        value = value.replace('\\', '/');
        String fileName = new File(value).getName();
        return fileName != null ? fileName : "";
    }

    /**
     * Returns the first non-null value among two keys, as text. A nested object or array becomes
     * its JSON string, any other value goes through String.valueOf (the number 5 gives "5"), and
     * the result is "" when neither key has a value or anything throws.
     */
    private static String optJsonString(JSONObject json, String primaryKey, String secondaryKey) {
        try {
            // Checking has() first treats a missing key like JSON null, so both fall through to
            // the secondary key.
            Object value = json.has(primaryKey) ? json.opt(primaryKey) : null;
            if (value == null || JSONObject.NULL.equals(value)) {
                value = json.has(secondaryKey) ? json.opt(secondaryKey) : null;
            }
            if (value == null || JSONObject.NULL.equals(value)) {
                return "";
            }
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            return String.valueOf(value);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Numbers are rounded to the nearest int rather than truncated; strings are trimmed and parsed
     * as doubles first, so " 12.5 " gives 13. Null, blank or unparseable values return
     * defaultValue.
     */
    private static int parseIntFlexible(JSONObject json, String key, int defaultValue) {
        try {
            Object value = json.opt(key);
            if (value == null || JSONObject.NULL.equals(value)) {
                return defaultValue;
            }
            if (value instanceof Number) {
                return (int) Math.round(((Number) value).doubleValue());
            }
            String text = String.valueOf(value).trim();
            if (text.isEmpty()) {
                return defaultValue;
            }
            return (int) Math.round(Double.parseDouble(text));
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    /**
     * Reduces booleans, numbers and strings to 0 or 1. true gives 1; a number counts by its
     * truncated int value, so 2 gives 1 but 0.5 gives 0; "TRUE" and "false" match ignoring case;
     * "3" gives 1; "yes" fails Integer.parseInt and, like blank or null, returns defaultValue.
     */
    private static int parseFlag(JSONObject json, String key, int defaultValue) {
        try {
            Object value = json.opt(key);
            if (value == null || JSONObject.NULL.equals(value)) {
                return defaultValue;
            }
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0 ? 1 : 0;
            }
            String text = String.valueOf(value).trim();
            if (text.equalsIgnoreCase("true")) {
                return 1;
            }
            if (text.equalsIgnoreCase("false")) {
                return 0;
            }
            if (!text.isEmpty()) {
                return Integer.parseInt(text) != 0 ? 1 : 0;
            }
            return defaultValue;
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    /**
     * Tries formats in this order: a number as its int bits; "#..." via Color.parseColor; "0x..."
     * as hex with no alpha added; 6 to 8 bare hex digits; a signed decimal; and finally "#" plus
     * the text. Any failure returns defaultValue.
     */
    private static int parseColorInt(Object value, int defaultValue) {
        try {
            if (value == null || JSONObject.NULL.equals(value)) {
                return defaultValue;
            }
            if (value instanceof Number) {
                // intValue keeps the low 32 bits, so a long such as 4294967295 (0xFFFFFFFF)
                // becomes -1, the same ARGB bits as opaque white.
                return ((Number) value).intValue();
            }
            String text = String.valueOf(value).trim();
            if (text.isEmpty()) {
                return defaultValue;
            }
            if (text.startsWith("#")) {
                return Color.parseColor(text);
            }
            if (text.startsWith("0x") || text.startsWith("0X")) {
                // The alpha byte is taken as written, so "0xFF0000" gives 0x00FF0000 with alpha 0,
                // while "0xFFFF0000" gives the int -65536.
                return (int) Long.parseLong(text.substring(2), 16);
            }
            // This check comes before the decimal one, so a 6-digit string such as "123456" is
            // read as hex, not decimal.
            if (text.matches("(?i)^[0-9a-f]{6,8}$")) {
                int argb = (int) Long.parseLong(text, 16);
                boolean isRgb = text.length() == 6;
                // A 6-digit value is RGB and is made opaque: "FF0000" gives 0xFFFF0000. Seven or
                // eight digits are used as they stand.
                return isRgb ? (0xFF000000 | argb) : argb;
            }
            // Reached only by digit strings outside the 6-to-8 hex rule or with a sign;
            // "-16777216" gives opaque black, and "4294967295" is narrowed to -1.
            if (text.matches("^-?\\d+$")) {
                return (int) Long.parseLong(text);
            }
            return Color.parseColor("#" + text);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStImage() {
        return stImage;
    }

    public void setStImage(String stImage) {
        this.stImage = stImage;
    }

    /**
     * Returns the stored x value as it is; no percentage conversion happens here despite the name.
     */
    public float getXPosPercent() {
        return stXPos;
    }

    public void setXPosPercent(float stXPos) {
        this.stXPos = stXPos;
    }

    public float getYPosPercent() {
        return stYPos;
    }

    public void setYPosPercent(float stYPos) {
        this.stYPos = stYPos;
    }

    public float getWidthPercent() {
        return stWidth;
    }

    /**
     * Stores the value unchecked; unlike fromJson's end-coordinate branch, nothing enforces a
     * minimum of 1.
     */
    public void setWidthPercent(float stWidth) {
        this.stWidth = stWidth;
    }

    public float getHeightPercent() {
        return stHeight;
    }

    public void setHeightPercent(float stHeight) {
        this.stHeight = stHeight;
    }

    public float getRotation() {
        return stRotation;
    }

    public void setRotation(float stRotation) {
        this.stRotation = stRotation;
    }

    /**
     * Parses the stored order text. "3" gives 3, while "2.5", "abc" or null give 0, because the
     * parse exception is caught.
     */
    public int getOrder() {
        try {
            return Integer.parseInt(stOrder);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setOrder(int order) {
        this.stOrder = String.valueOf(order);
    }

    /**
     * Requires the exact string "1": fromJson reads lock through optString, so a JSON boolean true
     * is stored as "true" and reports unlocked.
     */
    public boolean isLocked() {
        return "1".equals(lock);
    }

    /**
     * Writes the same "1"/"0" strings that toJson emits and isLocked expects.
     */
    public void setLocked(boolean locked) {
        this.lock = locked ? "1" : "0";
    }

    public int getAlpha() {
        return stAlpha;
    }

    public void setAlpha(int alpha) {
        // Clamps to the valid 0..255 alpha range: 300 becomes 255 and -5 becomes 0.
        stAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getColorTint() {
        return colorTint;
    }

    /**
     * Compares with 1 exactly, so a value other than 0 or 1 arriving through a Parcel reads as
     * disabled.
     */
    public boolean isTintEnabled() {
        return tintEnabled == 1;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled == 1;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    // Shadow getters
    public boolean isShadowEnabled() {
        return shadowEnabled == 1;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public int getShadowOpacity() {
        // Stored as loaded, with default 50; no range is enforced on it.
        return shadowOpacity;
    }

    // Flip getters
    public boolean isFlippedHorizontal() {
        return flippedHorizontal == 1;
    }

    public boolean isFlippedVertical() {
        return flippedVertical == 1;
    }

    // Hue color control getters
    public float getHueShift() {
        return hueShift;
    }

    public boolean isUseHueColoring() {
        return useHueColoring == 1;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public int getFillType() {
        return fillType;
    }

    /**
     * "" after fromJson when no gradient key exists, but null on an instance made with the no-arg
     * constructor.
     */
    public String getGradientJson() {
        return gradientJson;
    }

    public boolean isRemoveColorEnabled() {
        return removeColorEnabled == 1;
    }

    public int getRemoveColorBlur() {
        return removeColorBlur;
    }

    public String getRemoveColorColorsJson() {
        return removeColorColorsJson;
    }

    public boolean isThreeDEnabled() {
        return threeDEnabled == 1;
    }

    public int getThreeDViewType() {
        return threeDViewType;
    }

    public int getThreeDDepth() {
        return threeDDepth;
    }

    public int getThreeDDepthDarken() {
        return threeDDepthDarken;
    }

    public int getThreeDQuality() {
        return threeDQuality;
    }

    public boolean isThreeDStrokeInclude() {
        return threeDStrokeInclude == 1;
    }

    public int getThreeDDepthFillType() {
        return threeDDepthFillType;
    }

    public int getThreeDDepthColorFill() {
        // Defaults to 0xFF0000FF, opaque blue, when the key is missing or unparseable.
        return threeDDepthColorFill;
    }

    public boolean isThreeDDepthColorAutomatic() {
        return threeDDepthColorAutomatic == 1;
    }

    /**
     * Text read from "three_d_depth_gradient_json" or "three_d_depth_gradient"; "" when neither
     * has a value.
     */
    public String getThreeDDepthGradientJson() {
        return threeDDepthGradientJson;
    }

    public int getThreeDRotationX() {
        return threeDRotationX;
    }

    public int getThreeDRotationY() {
        return threeDRotationY;
    }

    public int getThreeDObliqueAngle() {
        return threeDObliqueAngle;
    }

    public boolean isThreeDLightingEnabled() {
        return threeDLightingEnabled == 1;
    }

    public int getEmbossLightAngle() {
        return embossLightAngle;
    }

    public int getThreeDLightingIntensity() {
        return threeDLightingIntensity;
    }

    public int getThreeDLightingShadow() {
        return threeDLightingShadow;
    }

    public int getThreeDLightingSpecularHardness() {
        return threeDLightingSpecularHardness;
    }

    /**
     * Returns 0 because the object writes only primitives and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(posterId);
        dest.writeString(stImage);
        dest.writeFloat(stXPos);
        dest.writeFloat(stYPos);
        dest.writeFloat(stWidth);
        dest.writeFloat(stHeight);
        dest.writeFloat(stRotation);
        dest.writeString(stOrder);
        dest.writeString(lock);
        dest.writeInt(stAlpha);
        dest.writeInt(colorTint);
        dest.writeInt(tintEnabled);
        dest.writeInt(strokeEnabled);
        dest.writeInt(strokeColor);
        dest.writeFloat(strokeWidth);

        // Write shadow properties
        dest.writeInt(shadowEnabled);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowBlur);
        dest.writeFloat(shadowOffsetX);
        dest.writeFloat(shadowOffsetY);
        dest.writeInt(shadowOpacity);

        // Write flip properties
        dest.writeInt(flippedHorizontal);
        dest.writeInt(flippedVertical);

        dest.writeFloat(hueShift);
        dest.writeInt(useHueColoring);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);

        dest.writeInt(fillType);
        dest.writeString(gradientJson);

        dest.writeInt(removeColorEnabled);
        dest.writeInt(removeColorBlur);
        dest.writeString(removeColorColorsJson);
        // The 3D block follows the remove-color fields directly, in the same order the constructor
        // reads them.
        dest.writeInt(threeDEnabled);
        dest.writeInt(threeDViewType);
        dest.writeInt(threeDDepth);
        dest.writeInt(threeDDepthDarken);
        dest.writeInt(threeDQuality);
        dest.writeInt(threeDStrokeInclude);
        dest.writeInt(threeDDepthFillType);
        dest.writeInt(threeDDepthColorFill);
        dest.writeInt(threeDDepthColorAutomatic);
        dest.writeString(threeDDepthGradientJson);
        dest.writeInt(threeDRotationX);
        dest.writeInt(threeDRotationY);
        dest.writeInt(threeDObliqueAngle);
        dest.writeInt(threeDLightingEnabled);
        dest.writeInt(embossLightAngle);
        dest.writeInt(threeDLightingIntensity);
        dest.writeInt(threeDLightingShadow);
        dest.writeInt(threeDLightingSpecularHardness);
    }
}
