/*
 * Holds every setting of one text element in the editor: position, size, font, colors, spans,
 * stroke, shadow, 3D, emboss, reflection, background and wrapping. fromJson reads project JSON
 * leniently, trying alternative keys, accepting numbers, booleans or strings, turning colors into
 * #AARRGGBB strings or packed ints, flags into 0/1 and some values into fixed ranges. toJson
 * writes the values back under the first key fromJson checks. The Parcel constructor and
 * writeToParcel carry the same fields in one fixed order, with no normalizing. Boolean getters and
 * setters map the stored 0/1 ints and the "0"/"1" lock string to booleans.
 */
package com.sk.businesscardmaker.editor.network.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import creators.PosterItemCreator;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextInfo — Parcelable
 * <p>
 * Full text element model for editor project JSON.
 * Supports 3D text, gradients, background, effects, curve, spans, auto-wrap, etc.
 */
public class TextInfo implements Parcelable {

    public static final Creator<TextInfo> CREATOR = new PosterItemCreator(15);

    // Position / size percentages (0..100)
    private float txtXPos;
    private float txtYPos;
    /**
     * After fromJson these hold sizes, not end coordinates, whichever width and height keys the
     * JSON used; fromJson gives computed sizes a floor of 1.
     */
    private float txtWidth;
    private float txtHeight;
    private float txtRotation;

    // Visual
    private int txtAlign;
    /**
     * fromJson never leaves this null, storing "default" when no font key has text; only the
     * default constructor or a parcel can leave it null, and getFontFamily then returns "default".
     */
    private String fontFamily;
    /**
     * #AARRGGBB
     */
    private String txtColor;
    /**
     * Text opacity 0..255
     */
    private int txtAlpha;
    /**
     * fromJson uses 20 when text_size is missing. getTextSizePercent and getTextSizeRaw both
     * return this value unchanged.
     */
    private float textSize;
    /**
     * fromJson turns small fractional inputs into percent, so 0.05 becomes 5; see
     * parseLetterSpacingFlexible.
     */
    private float letterSpacing;
    /**
     * fromJson keeps this within -50..50; setLineSpacing stores any value.
     */
    private float lineSpacing;
    /**
     * fromJson stores "" when brand_tag is missing, and toJson writes "" for null.
     */
    private String brandTag;


    // Text decoration / transform
    private String text;
    /**
     * Kept as text so JSON values pass through unchanged; getOrder parses it and gives 0 for null
     * or non-numeric text.
     */
    private String txtOrder;           // "0", "1", "2"...
    private int txtCaps;               // 0/1 (all caps)
    private int bold;                  // 0/1
    private int italic;                // 0/1
    private int underline;             // 0/1
    /**
     * Only the exact string "1" counts as locked; any other value, null included, reads as
     * unlocked.
     */
    private String lock;               // "0"/"1" (design flag)
    // ===============================
    // STROKE (OUTLINE)
    // ===============================
    private int strokeEnabled;        // 0/1
    private String strokeColor;        // #AARRGGBB
    private float strokeWidth;         // stroke width

    // ===============================
    // TEXT FILL (PLAIN / GRADIENT)
    // ===============================
    private int fillType;
    /**
     * fromJson stores "" when neither the primary nor the _json key has a value; nested objects
     * and arrays are kept as their JSON text.
     */
    private String textGradientJson;   // gradient as JSON string

    // Stroke fill
    private int strokeFillType;
    private String strokeGradientJson;
    // Rich spans as JSON (String)
    private String colorSpansJson;
    /**
     * Each span field is filled the same way as the gradient strings: from the plain key, else the
     * _json key, else "".
     */
    private String boldSpansJson;
    private String italicSpansJson;
    private String underlineSpansJson;
    private String fontSpansJson;

    // Shadow
    private boolean aiGenerated;
    /**
     * Like the other int flags here, fromJson stores only 0 or 1, and the boolean getters test for
     * exactly 1.
     */
    private int shadowEnabled;         // 0/1
    private float shadowOffsetX;
    private float shadowOffsetY;
    private float shadowBlur;
    /**
     * #AARRGGBB normalized
     */
    private String shadowColor;
    /**
     * fromJson uses 50 when shadow_opacity is missing; no range is enforced here.
     */
    private int shadowOpacity;

    // 3D
    private int threeDEnabled;         // 0/1
    /**
     * fromJson rounds this one with parseIntFlexible, so "24.6" gives 25, while the other 3D ints
     * use optInt, which drops the fraction.
     */
    private int threeDDepth;
    private int threeDRotationX;
    private int threeDRotationY;
    private int threeDViewType;
    private int threeDObliqueAngle;
    private int threeDDepthDarken;
    private int threeDQuality;
    private int threeDStrokeInclude;   // 0/1

    private int threeDDepthFillType;
    /**
     * Packed color int from parseColorInt, blue when missing or unparseable; toJson writes it back
     * as a number.
     */
    private int threeDDepthColorFillInt;
    private int threeDDepthColorAutomatic;
    private String threeDDepthGradientJson;

    private int threeDLightingEnabled; // 0/1
    private int embossLightAngle;
    private int threeDLightingIntensity;
    private int threeDLightingShadow;
    private int threeDLightingSpecularHardness;

    private int shadow3DEnabled;       // 0/1
    private int shadow3DColorInt;      // 0xAARRGGBB
    private int shadow3DTransparency;
    private int shadow3DRadius;
    private int shadow3DExpand;

    // Emboss
    private int embossEnabled;         // 0/1
    private int embossIntensity;
    private int embossAmbient;
    private int embossHardness;
    private int embossBevel;
    private int embossIncludeStroke;   // 0/1

    // Reflection
    private int reflectionEnabled;     // 0/1
    private int reflectionDy;

    // Text opacity + include shadow
    private int textOpacity;
    private int opacityIncludeShadow;  // 0/1

    // Background
    private int backgroundEnabled;     // 0/1
    private int backgroundFillType;
    /**
     * fromJson uses 0xB4000000 when background_color is missing: black with alpha 0xB4, that is
     * 180 of 255.
     */
    private int backgroundColorInt;    // 0xAARRGGBB
    private String backgroundGradientJson;
    private float backgroundPaddingLeft;
    private float backgroundPaddingRight;
    private float backgroundPaddingTop;
    private float backgroundPaddingBottom;
    private int backgroundBorderRadius;

    // Extras
    private int id;
    /**
     * Only setTextCurve clamps to -100..100; fromJson and the Parcel constructor store whatever
     * value they receive.
     */
    private float textCurve;           // -100..100
    private boolean autoWrapEnabled;   // multi-line wrap
    /**
     * -1 marks the width as unset; setAutoWrapEnabled(false) puts both wrap widths back to -1.
     */
    private float autoWrapWidth = -1f;       // wrap width in px (-1 = unset)
    private float maxAutoWrapWidth = -1f;    // max wrap width in px (-1 = unset)

    /**
     * Leaves every string null and every number 0 apart from the two wrap widths; getters such as
     * getText and getTxtColor substitute defaults for null.
     */
    public TextInfo() {
    }

    // =========================================================
    // Parcelable
    // =========================================================
    public TextInfo(Parcel in) {
        // Restores values exactly as writeToParcel wrote them, nulls included, with none of the
        // normalizing or clamping that fromJson and the setters apply.
        id = in.readInt();
        text = in.readString();
        fontFamily = in.readString();
        txtColor = in.readString();
        txtAlpha = in.readInt();

        txtXPos = in.readFloat();
        txtYPos = in.readFloat();
        txtWidth = in.readFloat();
        txtHeight = in.readFloat();

        txtAlign = in.readInt();
        txtRotation = in.readFloat();
        textSize = in.readFloat();

        txtOrder = in.readString();
        txtCaps = in.readInt();
        bold = in.readInt();
        italic = in.readInt();
        underline = in.readInt();

        letterSpacing = in.readFloat();
        lineSpacing = in.readFloat();

        // -------- STROKE ----------
        // Order must match writeToParcel exactly
        strokeEnabled = in.readInt();
        strokeColor = in.readString();
        strokeWidth = in.readFloat();

        // -------- FILL ----------
        fillType = in.readInt();
        textGradientJson = in.readString();

        // Stroke fill
        strokeFillType = in.readInt();
        strokeGradientJson = in.readString();
        colorSpansJson = in.readString();
        boldSpansJson = in.readString();
        italicSpansJson = in.readString();
        underlineSpansJson = in.readString();
        fontSpansJson = in.readString();

        shadowEnabled = in.readInt();
        shadowOffsetX = in.readFloat();
        shadowOffsetY = in.readFloat();
        shadowBlur = in.readFloat();
        shadowColor = in.readString();
        shadowOpacity = in.readInt();

        threeDEnabled = in.readInt();
        threeDDepth = in.readInt();
        threeDRotationX = in.readInt();
        threeDRotationY = in.readInt();
        threeDViewType = in.readInt();
        threeDObliqueAngle = in.readInt();
        threeDDepthDarken = in.readInt();
        threeDQuality = in.readInt();
        threeDStrokeInclude = in.readInt();

        threeDDepthFillType = in.readInt();
        threeDDepthColorFillInt = in.readInt();
        threeDDepthColorAutomatic = in.readInt();
        threeDDepthGradientJson = in.readString();

        threeDLightingEnabled = in.readInt();
        embossLightAngle = in.readInt();
        threeDLightingIntensity = in.readInt();
        threeDLightingShadow = in.readInt();
        threeDLightingSpecularHardness = in.readInt();

        shadow3DEnabled = in.readInt();
        shadow3DColorInt = in.readInt();
        shadow3DTransparency = in.readInt();
        shadow3DRadius = in.readInt();
        shadow3DExpand = in.readInt();

        embossEnabled = in.readInt();
        embossIntensity = in.readInt();
        embossAmbient = in.readInt();
        embossHardness = in.readInt();
        embossBevel = in.readInt();
        embossIncludeStroke = in.readInt();

        reflectionEnabled = in.readInt();
        reflectionDy = in.readInt();

        textOpacity = in.readInt();
        opacityIncludeShadow = in.readInt();

        backgroundEnabled = in.readInt();
        backgroundFillType = in.readInt();
        backgroundColorInt = in.readInt();
        backgroundGradientJson = in.readString();

        backgroundPaddingLeft = in.readFloat();
        backgroundPaddingRight = in.readFloat();
        backgroundPaddingTop = in.readFloat();
        backgroundPaddingBottom = in.readFloat();
        backgroundBorderRadius = in.readInt();

        lock = in.readString();
        textCurve = in.readFloat();

        // Booleans travel as single bytes; any nonzero byte reads as true.
        autoWrapEnabled = in.readByte() != 0;
        autoWrapWidth = in.readFloat();
        maxAutoWrapWidth = in.readFloat();
        brandTag = in.readString();
        aiGenerated = in.readByte() != 0;
    }

    // =========================================================
    // JSON factory
    // =========================================================
    public static TextInfo fromJson(JSONObject obj) {
        // Fills a new instance from loosely typed JSON; missing keys, wrong types and unparseable
        // values fall back to the defaults given per field, so no exception escapes for bad field
        // values.
        TextInfo t = new TextInfo();

        t.id = obj.optInt("id", 0);
        t.text = obj.optString("text", "");
        // Tries font_family, then font_name, then font_path; the first non-empty one wins, and
        // "default" is used when all three are empty or missing.
        String fontFamily = obj.optString("font_family", "");
        if (fontFamily.isEmpty()) fontFamily = obj.optString("font_name", "");
        if (fontFamily.isEmpty()) fontFamily = obj.optString("font_path", "");
        t.fontFamily = fontFamily.isEmpty() ? "default" : fontFamily;

        // The legacy color key may hold a number, a decimal string or a hex string; parseColorInt
        // gives black when it is missing or can't be parsed.
        int legacyColor = parseColorInt(obj.opt("color"), Color.BLACK);
        String rawTxtColor = obj.optString("txt_color", "");
        String normalizedTxtColor = normalizeColorString(rawTxtColor, "");
        // An empty result means txt_color was missing, blank, "null" or unparseable, since
        // normalizeColorString returned the "" fallback.
        boolean missingTxtColor = normalizedTxtColor == null || normalizedTxtColor.trim().isEmpty();
        boolean legacyLooksDefaultBlack =
                "#FF000000".equalsIgnoreCase(normalizedTxtColor)
                        || "#000000".equalsIgnoreCase(normalizedTxtColor);
        // The legacy color wins when txt_color is unusable, or when txt_color is black while color
        // exists and is not black; for example txt_color "#000000" with color "#FF0000" gives
        // "#FFFF0000".
        if (missingTxtColor
                || (obj.has("color") && legacyLooksDefaultBlack && legacyColor != Color.BLACK)) {
            rawTxtColor = colorIntToHex(legacyColor);
        }
        // Either input here is already parseable, so txtColor always ends up in #AARRGGBB form.
        t.txtColor = normalizeColorString(rawTxtColor, "#000000");
        // txt_alpha is read first; only a missing, empty or unparseable txt_alpha (all giving -1)
        // sends the lookup to alpha, which defaults to 255.
        int alpha = parseIntFlexible(obj, "txt_alpha", -1);
        if (alpha < 0) alpha = parseIntFlexible(obj, "alpha", 255);
        // Clamped to 0..255, so 300 becomes 255 and -5 becomes 0; setTxtAlpha later stores values
        // without clamping.
        t.txtAlpha = Math.max(0, Math.min(255, alpha));

        t.txtXPos = (float) obj.optDouble("txt_x_pos", 0);
        t.txtYPos = (float) obj.optDouble("txt_y_pos", 0);

        // Plain txt_width and txt_height are read first as fallbacks for the two branches below.
        float rawTxtWidth = (float) obj.optDouble("txt_width", 0);
        float rawTxtHeight = (float) obj.optDouble("txt_height", 0);

        // If only one explicit size key is present, the other dimension falls back to its plain
        // txt_width or txt_height value.
        if (obj.has("txt_width_size") || obj.has("txt_height_size")) {
            // Explicit size keys take precedence.
            t.txtWidth = (float) obj.optDouble("txt_width_size", rawTxtWidth);
            t.txtHeight = (float) obj.optDouble("txt_height_size", rawTxtHeight);
        } else if (obj.has("txt_width_end") || obj.has("txt_height_end")) {
            // These keys hold end coordinates; convert them to sizes.
            float endX = (float) obj.optDouble("txt_width_end", rawTxtWidth);
            float endY = (float) obj.optDouble("txt_height_end", rawTxtHeight);
            // Example: txt_x_pos 10 with txt_width_end 60 gives width 50; an end left of the start
            // gives the floor of 1.
            t.txtWidth = Math.max(1f, endX - t.txtXPos);
            t.txtHeight = Math.max(1f, endY - t.txtYPos);
        } else {
            // Treat width/height as absolute end coordinates only when they exceed the
            // remaining canvas area; otherwise keep size as-is.
            boolean treatWidthAsAbsolute = rawTxtWidth > (100f - t.txtXPos + 0.5f);
            boolean treatHeightAsAbsolute = rawTxtHeight > (100f - t.txtYPos + 0.5f);
            t.txtWidth = treatWidthAsAbsolute ? Math.max(1f, rawTxtWidth - t.txtXPos) : rawTxtWidth;
            t.txtHeight = treatHeightAsAbsolute ? Math.max(1f, rawTxtHeight - t.txtYPos) : rawTxtHeight;
        }

        // Alignment defaults to 1 and order to "0"; text size defaults to 20.
        t.txtAlign = obj.optInt("txt_align", 1);
        t.txtRotation = (float) obj.optDouble("txt_rotation", 0);
        t.textSize = (float) obj.optDouble("text_size", 20);
        t.txtOrder = obj.optString("txt_order", "0");
        // The style flags go through parseFlag, so true, "1" and 2 all become 1.
        t.txtCaps = parseFlag(obj, "txt_caps", 0);
        t.bold = parseFlag(obj, "bold", 0);
        t.italic = parseFlag(obj, "italic", 0);
        t.underline = parseFlag(obj, "underline", 0);
        t.letterSpacing = parseLetterSpacingFlexible(obj, "letter_spacing", 0f);
        // Line spacing can come from any of three key spellings; see parseLineSpacingFlexible.
        t.lineSpacing = parseLineSpacingFlexible(obj, 0f);
        t.brandTag = obj.optString("brand_tag", "");


        // -------- STROKE ----------
        t.strokeEnabled       = parseFlag(obj, "stroke_enabled", 0);
        // Stroke and shadow colors are stored as normalized strings, falling back to white and
        // black when missing or unparseable.
        t.strokeColor        = normalizeColorString(obj.optString("stroke_color", "#FFFFFF"), "#FFFFFF");
        t.strokeWidth        = (float) obj.optDouble("stroke_width", 0);

// -------- FILL ----------
        t.fillType           = obj.optInt("fill_type", 1);
        // Gradients and spans are kept as JSON text; the parsing of that text is left to other
        // code.
        t.textGradientJson    = optJsonString(obj, "text_gradient", "text_gradient_json");

// Stroke fill
        t.strokeFillType     = obj.optInt("stroke_fill_type", 1);
        t.strokeGradientJson = optJsonString(obj, "stroke_gradient", "stroke_gradient_json");
        t.colorSpansJson = optJsonString(obj, "color_spans", "color_spans_json");
        t.boldSpansJson = optJsonString(obj, "bold_spans", "bold_spans_json");
        t.italicSpansJson = optJsonString(obj, "italic_spans", "italic_spans_json");
        t.underlineSpansJson = optJsonString(obj, "underline_spans", "underline_spans_json");
        t.fontSpansJson = optJsonString(obj, "font_spans", "font_spans_json");

        // lock is copied as text, so a JSON number 1 becomes "1" and counts as locked.
        t.lock = obj.optString("lock", "0");
        t.textCurve = (float) obj.optDouble("text_curve", 0);
        // optBoolean converts only booleans and the strings "true" or "false"; a numeric 1 yields
        // the false default here, unlike the parseFlag keys.
        t.autoWrapEnabled = obj.optBoolean("auto_wrap_enabled", false);
        t.autoWrapWidth = (float) obj.optDouble("auto_wrap_width", -1f);
        // A missing wrap width stays at -1, the unset marker.
        t.maxAutoWrapWidth = (float) obj.optDouble("max_auto_wrap_width", -1f);

        t.shadowEnabled = parseFlag(obj, "shadow_enabled", 0);
        t.shadowOffsetX = (float) obj.optDouble("shadow_offset_x", 0);

        t.shadowOffsetY = (float) obj.optDouble("shadow_offset_y", 0);
        t.shadowBlur = (float) obj.optDouble("shadow_blur", 0);
        t.shadowColor = normalizeColorString(obj.optString("shadow_color", "#000000"), "#000000");
        // optInt truncates a fractional value or numeric string, so 49.9 gives 49.
        t.shadowOpacity = obj.optInt("shadow_opacity", 50);

        t.threeDEnabled = parseFlag(obj, "three_d_enabled", 0);
        t.threeDDepth = parseIntFlexible(obj, "three_d_depth", 25);
        t.threeDRotationX = obj.optInt("three_d_rotation_x", 0);
        t.threeDRotationY = obj.optInt("three_d_rotation_y", 0);
        t.threeDViewType = obj.optInt("three_d_view_type", 1);
        t.threeDObliqueAngle = obj.optInt("three_d_oblique_angle", 45);
        t.threeDDepthDarken = obj.optInt("three_d_depth_darken", 30);
        t.threeDQuality = obj.optInt("three_d_quality", 1);
        // Unlike most flags, stroke inclusion, automatic depth color and 3D lighting default to 1
        // when their keys are missing.
        t.threeDStrokeInclude = parseFlag(obj, "three_d_stroke_include", 1);

        t.threeDDepthFillType = obj.optInt("three_d_depth_fill_type", 1);
        t.threeDDepthColorFillInt = parseColorInt(obj.opt("three_d_depth_color_fill"), Color.BLUE);
        t.threeDDepthColorAutomatic = parseFlag(obj, "three_d_depth_color_automatic", 1);
        t.threeDDepthGradientJson = optJsonString(obj, "three_d_depth_gradient", "three_d_depth_gradient_json");

        t.threeDLightingEnabled = parseFlag(obj, "three_d_lighting_enabled", 1);
        t.embossLightAngle = obj.optInt("emboss_light_angle", 90);
        t.threeDLightingIntensity = obj.optInt("three_d_lighting_intensity", 80);
        t.threeDLightingShadow = obj.optInt("three_d_lighting_shadow", 40);
        t.threeDLightingSpecularHardness = obj.optInt("three_d_lighting_specular_hardness", 50);

        t.shadow3DEnabled = parseFlag(obj, "shadow_3d_enabled", 0);
        // The 3D shadow and background colors are kept as packed ints rather than strings, and
        // toJson writes them back as numbers.
        t.shadow3DColorInt = parseColorInt(obj.opt("shadow_3d_color"), Color.BLACK);
        t.shadow3DTransparency = obj.optInt("shadow_3d_transparency", 40);
        t.shadow3DRadius = obj.optInt("shadow_3d_radius", 25);
        t.shadow3DExpand = obj.optInt("shadow_3d_expand", 10);

        t.embossEnabled = parseFlag(obj, "emboss_enabled", 0);
        t.embossIntensity = obj.optInt("emboss_intensity", 60);
        t.embossAmbient = obj.optInt("emboss_ambient", 50);
        t.embossHardness = obj.optInt("emboss_hardness", 40);
        t.embossBevel = obj.optInt("emboss_bevel", 30);
        t.embossIncludeStroke = parseFlag(obj, "emboss_include_stroke", 0);

        t.reflectionEnabled = parseFlag(obj, "reflection_enabled", 0);
        t.reflectionDy = obj.optInt("reflection_dy", 0);

        t.textOpacity = obj.optInt("text_opacity", 100);
        t.opacityIncludeShadow = parseFlag(obj, "opacity_include_shadow", 0);

        t.backgroundEnabled = parseFlag(obj, "background_enabled", 0);
        t.backgroundFillType = obj.optInt("background_fill_type", 1);
        t.backgroundColorInt = parseColorInt(obj.opt("background_color"), 0xB4000000);
        t.backgroundGradientJson = optJsonString(obj, "background_gradient", "background_gradient_json");

        t.backgroundPaddingLeft = (float) obj.optDouble("background_padding_left", 0);
        t.backgroundPaddingRight = (float) obj.optDouble("background_padding_right", 0);
        t.backgroundPaddingTop = (float) obj.optDouble("background_padding_top", 0);
        t.backgroundPaddingBottom = (float) obj.optDouble("background_padding_bottom", 0);
        t.backgroundBorderRadius = obj.optInt("background_border_radius", 0);
        // is_ai_generated is consulted only when ai_generated is missing or neither a boolean nor
        // a "true"/"false" string.
        t.aiGenerated = obj.optBoolean("ai_generated", obj.optBoolean("is_ai_generated", false));

        return t;
    }

    // =========================================================
    // JSON helpers
    // =========================================================

    /**
     * 0 = false, 1 = true
     */
    private static int parseFlag(JSONObject obj, String key, int def) {
        // Returns only 0, 1 or def, so every flag stored from JSON passes the == 1 tests used by
        // the getters.
        try {
            Object v = obj.opt(key);
            // A missing key and a JSON null both give the default.
            if (v == null || JSONObject.NULL.equals(v)) return def;

            if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
            // Any nonzero number counts as set, but intValue truncates first, so 0.5 gives 0.
            if (v instanceof Number) return ((Number) v).intValue() != 0 ? 1 : 0;

            String s = String.valueOf(v).trim();
            if (s.equalsIgnoreCase("true")) return 1;
            if (s.equalsIgnoreCase("false")) return 0;
            if (s.isEmpty()) return def;
            // Text such as "yes" or "1.0" fails Integer.parseInt, and the catch below returns def.
            int n = Integer.parseInt(s);
            return (n != 0) ? 1 : 0;

        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Accepts a number or a numeric string and rounds it to the nearest int.
     */
    private static int parseIntFlexible(JSONObject obj, String key, int def) {
        try {
            Object v = obj.opt(key);
            if (v == null || JSONObject.NULL.equals(v)) return def;

            if (v instanceof Number) {
                // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2; results
                // beyond int range wrap through the cast from long.
                return (int) Math.round(((Number) v).doubleValue());
            }

            String s = String.valueOf(v).trim();
            if (s.isEmpty()) return def;

            // Numeric strings round the same way, so "12.5" gives 13; text that is not a number
            // falls to the catch and returns def.
            return (int) Math.round(Double.parseDouble(s));
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Returns letter spacing, scaling values that look like fractions to percent; a missing, null,
     * empty or non-numeric value gives def.
     */
    private static float parseLetterSpacingFlexible(JSONObject obj, String key, float def) {
        try {
            Object v = obj.opt(key);
            if (v == null || JSONObject.NULL.equals(v)) return def;
            float spacing;
            if (v instanceof Number) {
                spacing = ((Number) v).floatValue();
            } else {
                String s = String.valueOf(v).trim();
                if (s.isEmpty()) return def;
                spacing = Float.parseFloat(s);
            }
            // Fractional values up to 2 are taken as fractions and scaled to percent.
            float a = Math.abs(spacing);
            // Only non-integral values with magnitude up to 2 are scaled: 0.05 becomes 5 and -1.5
            // becomes -150, while 1, 2 and 3.5 stay as they are.
            if (a > 0f && a <= 2f && Math.abs(spacing - Math.round(spacing)) > 0.001f) {
                spacing *= 100f;
            }
            return spacing;
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * The line spacing key is fixed inside, so callers pass only the default.
     */
    private static float parseLineSpacingFlexible(JSONObject obj, float def) {
        try {
            Object v = null;
            // Only the first key present is read; if line_spacing exists but is null or empty, def
            // is returned even when txt_line_spacing has a value.
            if (obj.has("line_spacing")) v = obj.opt("line_spacing");
            else if (obj.has("txt_line_spacing")) v = obj.opt("txt_line_spacing");
            else if (obj.has("lineSpacing")) v = obj.opt("lineSpacing");

            if (v == null || JSONObject.NULL.equals(v)) return def;
            float raw;
            if (v instanceof Number) {
                raw = ((Number) v).floatValue();
            } else {
                String s = String.valueOf(v).trim();
                if (s.isEmpty()) return def;
                raw = Float.parseFloat(s);
            }
            // Clamped to -50..50, so 80 becomes 50 and -70 becomes -50.
            return Math.max(-50f, Math.min(50f, raw));
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Produces a packed ARGB int from a JSON value, returning def for null, JSON null or anything
     * that can't be parsed.
     */
    private static int parseColorInt(Object v, int def) {
        if (v == null || JSONObject.NULL.equals(v)) return def;

        try {
            // Numbers are taken as already packed ints; a fractional number loses its fraction.
            if (v instanceof Number) return ((Number) v).intValue();

            String s = String.valueOf(v);
            try {
                // Decimal strings are tried before hex, so "-16777216" gives Color.BLACK here,
                // whereas normalizeColorString alone would read a six to eight digit decimal as
                // hex.
                return Integer.parseInt(s);
            } catch (Exception de) {
                // The null fallback tells a parse failure apart from a result, so def can be
                // returned.
                String hex = normalizeColorString(s, null);
                if (hex == null) return def;
                return Color.parseColor(hex);
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Normalizes a color string to "#AARRGGBB"; returns the fallback when it can't be parsed.
     */
    private static String normalizeColorString(String input, String fallback) {
        // Null, blank and the text "null" all give the fallback, which may itself be null or "".
        String s = (input == null) ? "" : input.trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) return fallback;

        try {
            // Normal hex from editor: #AARRGGBB / #RRGGBB
            if (s.startsWith("#")) {
                // Color.parseColor adds full alpha to #RRGGBB, so "#ff0000" becomes "#FFFF0000";
                // the %08X format always gives eight uppercase digits.
                int c = Color.parseColor(s); // supports #RRGGBB and #AARRGGBB
                return String.format(Locale.US, "#%08X", c);
            }

            // 0xAARRGGBB or 0xRRGGBB
            if (s.startsWith("0x") || s.startsWith("0X")) {
                String hex = s.substring(2);
                // No alpha is added on this path, so "0xFF0000" becomes "#00FF0000" with zero
                // alpha; more than sixteen hex digits throw and give the fallback.
                long v = Long.parseLong(hex, 16);
                int c = (int) v;
                return String.format(Locale.US, "#%08X", c);
            }

            // legacy hex without #
            if (s.matches("(?i)^[0-9a-f]{6,8}$")) {
                // Any six to eight character run of hex digits lands here, including pure decimal
                // text such as "12345678", which is then read as hex.
                long v = Long.parseLong(s, 16);
                int c = (int) v;
                // Only six-digit input gets full alpha: "FF0000" becomes "#FFFF0000"; a
                // seven-digit value keeps a single-digit alpha.
                if (s.length() == 6) c |= 0xFF000000;
                return String.format(Locale.US, "#%08X", c);
            }

            // decimal int string
            if (s.matches("^-?\\d+$")) {
                // Reached by signed or longer decimal strings; "-16777216" gives "#FF000000", and
                // values past int range keep only their low 32 bits.
                int c = (int) Long.parseLong(s);
                return String.format(Locale.US, "#%08X", c);
            }

            // last attempt
            int c = Color.parseColor(s);
            // Handles anything else Color.parseColor accepts, such as color names; a failure lands
            // in the catch and returns the fallback.
            return String.format(Locale.US, "#%08X", c);

        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Return a stable JSON string for nested objects/arrays/strings.
     */
    private static String optJsonString(JSONObject obj, String key1, String key2) {
        // Returns "" when neither key has a usable value, so fromJson never stores null for these
        // fields.
        try {
            Object v = null;
            if (obj.has(key1)) v = obj.opt(key1);
            // The second key is consulted only when the first is missing or JSON null.
            if (v == null || JSONObject.NULL.equals(v)) {
                if (obj.has(key2)) v = obj.opt(key2);
            }
            if (v == null || JSONObject.NULL.equals(v)) return "";

            // Nested objects and arrays become their compact JSON text; strings pass through as
            // they are, and numbers or booleans become their text form.
            if (v instanceof JSONObject || v instanceof JSONArray) return v.toString();
            return String.valueOf(v);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Formats all 32 bits as eight uppercase hex digits, so Color.BLACK becomes "#FF000000".
     */
    private static String colorIntToHex(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    // =========================================================
    // Parcelable describeContents
    // =========================================================
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same answer as isAllCaps.
     */
    public boolean isCaps() {
        return isAllCaps();
    }

    // =========================================================
    // Getters
    // =========================================================
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAiGenerated() {
        return aiGenerated;
    }

    public String getBrandTag() {
        return brandTag;
    }
    public void setBrandTag(String brandTag) {
        this.brandTag = brandTag;
    }

    public float getXPosPercent() {
        return txtXPos;
    }

    public void setXPosPercent(float xPosPercent) {
        this.txtXPos = xPosPercent;
    }

    public float getYPosPercent() {
        return txtYPos;
    }

    public void setYPosPercent(float yPosPercent) {
        this.txtYPos = yPosPercent;
    }

    public float getWidthPercent() {
        return txtWidth;
    }

    public void setWidthPercent(float widthPercent) {
        this.txtWidth = widthPercent;
    }

    public float getHeightPercent() {
        return txtHeight;
    }

    public void setHeightPercent(float heightPercent) {
        this.txtHeight = heightPercent;
    }

    public int getTxtAlign() {
        return txtAlign;
    }

    public void setTxtAlign(int txtAlign) {
        this.txtAlign = txtAlign;
    }

    public String getFontFamily() {
        return fontFamily != null ? fontFamily : "default";
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getTxtColor() {
        return txtColor != null ? txtColor : "#000000";
    }

    public void setTxtColor(String txtColor) {
        // Null or unparseable input stores "#000000" instead of an #AARRGGBB string.
        this.txtColor = normalizeColorString(txtColor, "#000000");
    }

    public float getTextSizePercent() {
        return textSize;
    }

    public float getTextSizeRaw() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setRotation(float rotation) {
        this.txtRotation = rotation;
    }

    public String getText() {
        return text != null ? text : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAlpha() {
        return txtAlpha;
    }

    public void setTxtAlpha(int alpha) {
        this.txtAlpha = alpha;
    }

    public int getOrder() {
        try {
            // A null or non-numeric order string throws here and the method returns 0.
            return Integer.parseInt(txtOrder);
        } catch (Exception ignored) {
        }
        return 0;
    }

    public void setOrder(int order) {
        this.txtOrder = String.valueOf(order);
    }

    public boolean isAllCaps() {
        return txtCaps == 1;
    }

    public void setAllCaps(boolean caps) {
        this.txtCaps = caps ? 1 : 0;
    }

    public boolean isBold() {
        return bold == 1;
    }

    public void setBold(boolean bold) {
        this.bold = bold ? 1 : 0;
    }

    public boolean isItalic() {
        return italic == 1;
    }

    public void setItalic(boolean italic) {
        this.italic = italic ? 1 : 0;
    }

    // ========== FILL (PLAIN / GRADIENT) ==========
    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public String getTextGradientJson() {
        return textGradientJson;
    }

    public void setTextGradientJson(String textGradientJson) {
        this.textGradientJson = textGradientJson;
    }

    // ========== STROKE (OUTLINE) ==========
    public boolean isStrokeEnabled() {
        return strokeEnabled == 1;
    }

    public void setStrokeEnabled(boolean enabled) {
        this.strokeEnabled = enabled ? 1 : 0;
    }

    public String getStrokeColor() {
        // Falls back to white only when the field is null, as after the default constructor.
        return strokeColor != null ? strokeColor : "#FFFFFF";
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = normalizeColorString(strokeColor, "#FFFFFF");
    }

    public int getStrokeColorInt() {
        try {
            // The stored string comes from normalizeColorString or from a parcel, so a parse
            // failure is possible only for values restored unnormalized; it yields white.
            return Color.parseColor(getStrokeColor());
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    // Stroke fill
    public int getStrokeFillType() {
        return strokeFillType;
    }

    public void setStrokeFillType(int strokeFillType) {
        this.strokeFillType = strokeFillType;
    }

    public String getStrokeGradientJson() {
        return strokeGradientJson;
    }

    public void setStrokeGradientJson(String strokeGradientJson) {
        this.strokeGradientJson = strokeGradientJson;
    }

    public String getColorSpansJson() {
        return colorSpansJson;
    }


    public boolean isUnderline() {
        return underline == 1;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline ? 1 : 0;
    }

    public String getBoldSpansJson() {
        return boldSpansJson;
    }

    public void setBoldSpansJson(String boldSpansJson) {
        this.boldSpansJson = boldSpansJson;
    }

    public String getItalicSpansJson() {
        return italicSpansJson;
    }

    public void setItalicSpansJson(String italicSpansJson) {
        this.italicSpansJson = italicSpansJson;
    }

    public String getUnderlineSpansJson() {
        return underlineSpansJson;
    }

    public void setUnderlineSpansJson(String underlineSpansJson) {
        this.underlineSpansJson = underlineSpansJson;
    }

    public String getFontSpansJson() {
        return fontSpansJson;
    }

    public void setFontSpansJson(String fontSpansJson) {
        this.fontSpansJson = fontSpansJson;
    }

    public boolean isLocked() {
        // The constant goes first, so a null lock reads as unlocked without an exception.
        return "1".equals(lock);
    }

    public void setLocked(boolean locked) {
        this.lock = locked ? "1" : "0";
    }

    public float getRotation() {
        return txtRotation;
    }

    public float getTextCurve() {
        return textCurve;
    }

    public void setTextCurve(float curve) {
        // Example: 150 is stored as 100 and -130 as -100.
        this.textCurve = Math.max(-100f, Math.min(100f, curve));
    }

    public boolean isAutoWrapEnabled() {
        return autoWrapEnabled;
    }

    public void setAutoWrapEnabled(boolean enabled) {
        this.autoWrapEnabled = enabled;
        // Disabling clears both widths to the -1 unset marker; enabling leaves any widths already
        // stored.
        if (!enabled) {
            this.autoWrapWidth = -1f;
            this.maxAutoWrapWidth = -1f;
        }
    }

    public float getAutoWrapWidth() {
        return autoWrapWidth;
    }

    public void setAutoWrapWidth(float widthPx) {
        this.autoWrapWidth = widthPx;
    }

    public float getMaxAutoWrapWidth() {
        return maxAutoWrapWidth;
    }

    public void setMaxAutoWrapWidth(float widthPx) {
        this.maxAutoWrapWidth = widthPx;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled == 1;
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled ? 1 : 0;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(float offsetX) {
        this.shadowOffsetX = offsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(float offsetY) {
        this.shadowOffsetY = offsetY;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(float blur) {
        this.shadowBlur = blur;
    }

    public String getShadowColor() {
        return shadowColor != null ? shadowColor : "#000000";
    }

    public void setShadowColor(String color) {
        this.shadowColor = normalizeColorString(color, "#000000");
    }

    public int getShadowColorInt() {
        try {
            // Falls back to black if the stored string can't be parsed.
            return Color.parseColor(getShadowColor());
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(int opacity) {
        this.shadowOpacity = opacity;
    }

    public boolean isThreeDEnabled() {
        return threeDEnabled == 1;
    }

    public int getThreeDDepth() {
        return threeDDepth;
    }

    public int getThreeDRotationX() {
        return threeDRotationX;
    }

    public int getThreeDRotationY() {
        return threeDRotationY;
    }

    public int getThreeDViewType() {
        return threeDViewType;
    }

    public int getThreeDObliqueAngle() {
        return threeDObliqueAngle;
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

    public int getThreeDDepthColorFillInt() {
        return threeDDepthColorFillInt;
    }

    public boolean isThreeDDepthColorAutomatic() {
        return threeDDepthColorAutomatic == 1;
    }

    public String getThreeDDepthGradientJson() {
        return threeDDepthGradientJson;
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

    public boolean isShadow3DEnabled() {
        return shadow3DEnabled == 1;
    }

    public int getShadow3DColorInt() {
        return shadow3DColorInt;
    }

    public int getShadow3DTransparency() {
        return shadow3DTransparency;
    }

    public int getShadow3DRadius() {
        return shadow3DRadius;
    }

    public int getShadow3DExpand() {
        return shadow3DExpand;
    }

    public boolean isEmbossEnabled() {
        return embossEnabled == 1;
    }

    public int getEmbossIntensity() {
        return embossIntensity;
    }

    public int getEmbossAmbient() {
        return embossAmbient;
    }

    public int getEmbossHardness() {
        return embossHardness;
    }

    public int getEmbossBevel() {
        return embossBevel;
    }

    public boolean isEmbossIncludeStroke() {
        return embossIncludeStroke == 1;
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled == 1;
    }

    public int getReflectionDy() {
        return reflectionDy;
    }

    public int getTextOpacity() {
        return textOpacity;
    }

    public boolean isOpacityIncludeShadow() {
        return opacityIncludeShadow == 1;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled == 1;
    }

    public int getBackgroundFillType() {
        return backgroundFillType;
    }

    public int getBackgroundColorInt() {
        return backgroundColorInt;
    }

    public String getBackgroundGradientJson() {
        return backgroundGradientJson;
    }

    public float getBackgroundPaddingLeft() {
        return backgroundPaddingLeft;
    }

    public float getBackgroundPaddingRight() {
        return backgroundPaddingRight;
    }

    public float getBackgroundPaddingTop() {
        return backgroundPaddingTop;
    }

    public float getBackgroundPaddingBottom() {
        return backgroundPaddingBottom;
    }

    public int getBackgroundBorderRadius() {
        return backgroundBorderRadius;
    }

    // Parcelable write
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes in exactly the order the Parcel constructor reads; a field added here needs the
        // matching read at the same position there, or every later field is misread.
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeString(fontFamily);
        dest.writeString(txtColor);
        dest.writeInt(txtAlpha);

        dest.writeFloat(txtXPos);
        dest.writeFloat(txtYPos);
        dest.writeFloat(txtWidth);
        dest.writeFloat(txtHeight);

        dest.writeInt(txtAlign);
        dest.writeFloat(txtRotation);
        dest.writeFloat(textSize);

        dest.writeString(txtOrder);
        dest.writeInt(txtCaps);
        dest.writeInt(bold);
        dest.writeInt(italic);
        dest.writeInt(underline);

        dest.writeFloat(letterSpacing);
        dest.writeFloat(lineSpacing);

        // -------- STROKE ----------
        dest.writeInt(strokeEnabled);
        dest.writeString(strokeColor);
        dest.writeFloat(strokeWidth);

        // -------- FILL ----------
        dest.writeInt(fillType);
        dest.writeString(textGradientJson);

        // Stroke fill
        dest.writeInt(strokeFillType);
        dest.writeString(strokeGradientJson);
        dest.writeString(colorSpansJson);
        dest.writeString(boldSpansJson);
        dest.writeString(italicSpansJson);
        dest.writeString(underlineSpansJson);
        dest.writeString(fontSpansJson);

        dest.writeInt(shadowEnabled);
        dest.writeFloat(shadowOffsetX);
        dest.writeFloat(shadowOffsetY);
        dest.writeFloat(shadowBlur);
        dest.writeString(shadowColor);
        dest.writeInt(shadowOpacity);

        dest.writeInt(threeDEnabled);
        dest.writeInt(threeDDepth);
        dest.writeInt(threeDRotationX);
        dest.writeInt(threeDRotationY);
        dest.writeInt(threeDViewType);
        dest.writeInt(threeDObliqueAngle);
        dest.writeInt(threeDDepthDarken);
        dest.writeInt(threeDQuality);
        dest.writeInt(threeDStrokeInclude);

        dest.writeInt(threeDDepthFillType);
        dest.writeInt(threeDDepthColorFillInt);
        dest.writeInt(threeDDepthColorAutomatic);
        dest.writeString(threeDDepthGradientJson);

        dest.writeInt(threeDLightingEnabled);
        dest.writeInt(embossLightAngle);
        dest.writeInt(threeDLightingIntensity);
        dest.writeInt(threeDLightingShadow);
        dest.writeInt(threeDLightingSpecularHardness);

        dest.writeInt(shadow3DEnabled);
        dest.writeInt(shadow3DColorInt);
        dest.writeInt(shadow3DTransparency);
        dest.writeInt(shadow3DRadius);
        dest.writeInt(shadow3DExpand);

        dest.writeInt(embossEnabled);
        dest.writeInt(embossIntensity);
        dest.writeInt(embossAmbient);
        dest.writeInt(embossHardness);
        dest.writeInt(embossBevel);
        dest.writeInt(embossIncludeStroke);

        dest.writeInt(reflectionEnabled);
        dest.writeInt(reflectionDy);

        dest.writeInt(textOpacity);
        dest.writeInt(opacityIncludeShadow);

        dest.writeInt(backgroundEnabled);
        dest.writeInt(backgroundFillType);
        dest.writeInt(backgroundColorInt);
        dest.writeString(backgroundGradientJson);

        dest.writeFloat(backgroundPaddingLeft);
        dest.writeFloat(backgroundPaddingRight);
        dest.writeFloat(backgroundPaddingTop);
        dest.writeFloat(backgroundPaddingBottom);
        dest.writeInt(backgroundBorderRadius);

        dest.writeString(lock);
        dest.writeFloat(textCurve);

        // Booleans go out as one byte each, matching the readByte calls in the constructor.
        dest.writeByte((byte) (autoWrapEnabled ? 1 : 0));
        dest.writeFloat(autoWrapWidth);
        dest.writeFloat(maxAutoWrapWidth);
        dest.writeString(brandTag);
        dest.writeByte((byte) (aiGenerated ? 1 : 0));
    }

    // =========================================================
    // JSON export
    // =========================================================
    public JSONObject toJson() throws JSONException {
        // Only the primary keys that fromJson checks first are written. Explicit size keys are
        // included so reloading always reads width and height as sizes.
        JSONObject obj = new JSONObject();

        obj.put("id", id);
        // Android's JSONObject.put removes the key when the value is null, so null text, font,
        // colors or lock are left out and fromJson then applies its defaults.
        obj.put("text", text);
        obj.put("font_family", fontFamily);
        obj.put("txt_color", txtColor);
        obj.put("txt_alpha", txtAlpha);
        obj.put("txt_x_pos", txtXPos);
        obj.put("txt_y_pos", txtYPos);
        obj.put("txt_width", txtWidth);
        obj.put("txt_height", txtHeight);
        // Writing the explicit size keys too makes fromJson take its size branch on reload, so the
        // heuristic on the plain width keys never runs for exported data.
        obj.put("txt_width_size", txtWidth);
        obj.put("txt_height_size", txtHeight);
        obj.put("txt_align", txtAlign);
        obj.put("txt_rotation", txtRotation);
        obj.put("text_size", textSize);
        obj.put("txt_order", txtOrder);
        obj.put("txt_caps", txtCaps);
        obj.put("bold", bold);
        obj.put("italic", italic);
        obj.put("underline", underline);
        // Float values are widened to double; JSONObject.put throws JSONException for NaN or
        // infinite values, which propagates out of this method.
        obj.put("letter_spacing", letterSpacing);
        obj.put("line_spacing", lineSpacing);
        obj.put("brand_tag", brandTag != null ? brandTag : "");

        // -------- STROKE ----------
        obj.put("stroke_enabled", strokeEnabled);
        obj.put("stroke_color", strokeColor);
        obj.put("stroke_width", strokeWidth);

        // -------- FILL ----------
        obj.put("fill_type", fillType);
        // Gradient and span fields go out as JSON text strings; optJsonString returns them
        // unchanged on reload, so the text survives a round trip.
        obj.put("text_gradient", textGradientJson != null ? textGradientJson : "");

        // Stroke fill
        obj.put("stroke_fill_type", strokeFillType);
        obj.put("stroke_gradient", strokeGradientJson != null ? strokeGradientJson : "");
        obj.put("color_spans", colorSpansJson != null ? colorSpansJson : "");
        obj.put("bold_spans", boldSpansJson != null ? boldSpansJson : "");
        obj.put("italic_spans", italicSpansJson != null ? italicSpansJson : "");
        obj.put("underline_spans", underlineSpansJson != null ? underlineSpansJson : "");
        obj.put("font_spans", fontSpansJson != null ? fontSpansJson : "");

        obj.put("lock", lock);
        obj.put("text_curve", textCurve);
        obj.put("auto_wrap_enabled", autoWrapEnabled);
        obj.put("auto_wrap_width", autoWrapWidth);
        obj.put("max_auto_wrap_width", maxAutoWrapWidth);

        obj.put("shadow_enabled", shadowEnabled);
        obj.put("shadow_offset_x", shadowOffsetX);
        obj.put("shadow_offset_y", shadowOffsetY);
        obj.put("shadow_blur", shadowBlur);
        obj.put("shadow_color", shadowColor);
        obj.put("shadow_opacity", shadowOpacity);

        obj.put("three_d_enabled", threeDEnabled);
        obj.put("three_d_depth", threeDDepth);
        obj.put("three_d_rotation_x", threeDRotationX);
        obj.put("three_d_rotation_y", threeDRotationY);
        obj.put("three_d_view_type", threeDViewType);
        obj.put("three_d_oblique_angle", threeDObliqueAngle);
        obj.put("three_d_depth_darken", threeDDepthDarken);
        obj.put("three_d_quality", threeDQuality);
        obj.put("three_d_stroke_include", threeDStrokeInclude);

        obj.put("three_d_depth_fill_type", threeDDepthFillType);
        // Packed color ints are written as plain numbers, which parseColorInt reads back directly.
        obj.put("three_d_depth_color_fill", threeDDepthColorFillInt);
        obj.put("three_d_depth_color_automatic", threeDDepthColorAutomatic);
        obj.put("three_d_depth_gradient", threeDDepthGradientJson != null ? threeDDepthGradientJson : "");

        obj.put("three_d_lighting_enabled", threeDLightingEnabled);
        obj.put("emboss_light_angle", embossLightAngle);
        obj.put("three_d_lighting_intensity", threeDLightingIntensity);
        obj.put("three_d_lighting_shadow", threeDLightingShadow);
        obj.put("three_d_lighting_specular_hardness", threeDLightingSpecularHardness);

        obj.put("shadow_3d_enabled", shadow3DEnabled);
        obj.put("shadow_3d_color", shadow3DColorInt);
        obj.put("shadow_3d_transparency", shadow3DTransparency);
        obj.put("shadow_3d_radius", shadow3DRadius);
        obj.put("shadow_3d_expand", shadow3DExpand);

        obj.put("emboss_enabled", embossEnabled);
        obj.put("emboss_intensity", embossIntensity);
        obj.put("emboss_ambient", embossAmbient);
        obj.put("emboss_hardness", embossHardness);
        obj.put("emboss_bevel", embossBevel);
        obj.put("emboss_include_stroke", embossIncludeStroke);

        obj.put("reflection_enabled", reflectionEnabled);
        obj.put("reflection_dy", reflectionDy);

        obj.put("text_opacity", textOpacity);
        obj.put("opacity_include_shadow", opacityIncludeShadow);

        obj.put("background_enabled", backgroundEnabled);
        obj.put("background_fill_type", backgroundFillType);
        obj.put("background_color", backgroundColorInt);
        obj.put("background_gradient", backgroundGradientJson != null ? backgroundGradientJson : "");

        obj.put("background_padding_left", backgroundPaddingLeft);
        obj.put("background_padding_right", backgroundPaddingRight);
        obj.put("background_padding_top", backgroundPaddingTop);
        obj.put("background_padding_bottom", backgroundPaddingBottom);
        obj.put("background_border_radius", backgroundBorderRadius);
        obj.put("ai_generated", aiGenerated);

        return obj;
    }

    @Override
    public String toString() {
        // Lists only a few identifying fields for logging; null strings print as "null".
        return "TextInfo{id=" + id +
                ", text='" + text + '\'' +
                ", fontFamily='" + fontFamily + '\'' +
                ", txtColor='" + txtColor + '\'' +
                ", txtAlign=" + txtAlign +
                ", bold=" + isBold() +
                ", italic=" + isItalic() +
                ", underline=" + isUnderline() +
                ", caps=" + isAllCaps() +
                ", locked=" + isLocked() +
                ", text_curve=" + getTextCurve() +
                '}';
    }
}
