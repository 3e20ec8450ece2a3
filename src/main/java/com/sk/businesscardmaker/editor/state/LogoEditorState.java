/*
 * Captures one editor state (canvas size, background settings, colour effects, and the text,
 * sticker and frame elements with their changed subsets) by copying it out of an
 * EditorStateSnapshot, and converts it to and from a JSON object. toJson writes a metadata block,
 * a nested "canvas" object and six element arrays through toJsonArray. fromJson reads the same
 * keys into a new snapshot and parses each array entry by entry. It then rescales alpha for states
 * stored below VERSION, fills in sticker shadow defaults and builds the state through the public
 * constructor. Element lists are copied on the way in and on every getter, but the element objects
 * themselves are shared with the snapshot and with callers. Two static helpers turn a RectF into a
 * small JSON string and back.
 */
package com.sk.businesscardmaker.editor.state;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import model.EditorStateSnapshot;
import element.FrameElement;
import element.FrameSlot;
import element.StickerElement;
import element.TextElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable snapshot of logo editor state
 */
public class LogoEditorState
{

    private static final String TAG = "LogoEditorState";
    /**
     * Schema number stamped into every state built here. fromJson treats any stored value below
     * it, including a missing key read as 0, as an older format whose alpha values need rescaling.
     */
    private static final int VERSION = 3;

    // Metadata
    private final int version;
    /**
     * fromJson falls back to the current time when the key is missing, so a restored state without
     * a timestamp reports the moment it was loaded.
     */
    private final long timestamp;
    private final String description;

    // Canvas properties
    private final int canvasWidth;
    private final int canvasHeight;
    /**
     * Written to JSON as is, not turned into an empty string like the image, gradient and portion
     * strings. A null colour therefore leaves the key out, and fromJson then supplies "#ffffff".
     */
    private final String backgroundColor;
    private final String backgroundImage;
    private final int backgroundType;
    /**
     * Held as a ready-made JSON string and stored as a plain string value inside the canvas
     * object, not as a nested object.
     */
    private final String backgroundGradientJson;
    private final int backgroundRotation;
    private final String backgroundBitmapPortion;
    private final boolean backgroundCircular;
    private final boolean backgroundFlipH;
    private final boolean backgroundFlipV;
    /**
     * fromJson defaults both actual dimensions to 1 rather than 0 when a present canvas object
     * lacks them.
     */
    private final int backgroundActualWidth;
    private final int backgroundActualHeight;
    private final boolean backgroundForcedDims;
    /**
     * fromJson defaults each of the four effect values to 0 when its key is missing.
     */
    private final int effectBrightness;
    private final int effectContrast;
    private final int effectSaturation;
    private final int effectHue;

    // Elements
    private final List<TextElement> texts;
    private final List<StickerElement> stickers;
    private final List<FrameElement> frames;

    // Changed elements
    private final List<TextElement> changedTexts;
    /**
     * These are the subsets that hasChanges inspects. They are serialized and restored next to the
     * full lists under their own changed_* keys, and fromJson applies the same alpha and shadow
     * repairs to them.
     */
    private final List<StickerElement> changedStickers;
    private final List<FrameElement> changedFrames;

    /**
     * The int argument is never read; the call only delegates to the private constructor. fromJson
     * builds its result through this overload with a 0.
     */
    public LogoEditorState(EditorStateSnapshot snapshot, int ignored)
    {
        this(snapshot);
    }

    /**
     * Copies each scalar from the snapshot and takes a new ArrayList of each of the six element
     * lists. Later adds or removals on the snapshot lists do not show up here, but edits to the
     * element objects do. Every snapshot list must be non-null, since copying a null collection
     * throws a NullPointerException.
     */
    private LogoEditorState(EditorStateSnapshot snapshot)
    {
        // This is always VERSION, even for a state restored from an older stored version, because
        // the stored number is only read inside fromJson and never passed in. A reloaded legacy
        // state therefore serializes as the current version once its alpha values have been
        // rescaled.
        this.version = VERSION;
        this.timestamp = snapshot.timestamp;
        this.description = snapshot.description;

        this.canvasWidth = snapshot.canvasWidth;
        this.canvasHeight = snapshot.canvasHeight;
        this.backgroundColor = snapshot.backgroundColor;
        this.backgroundImage = snapshot.backgroundImage;
        this.backgroundType = snapshot.backgroundType;
        this.backgroundGradientJson = snapshot.backgroundGradientJson;
        this.backgroundRotation = snapshot.backgroundRotation;
        this.backgroundBitmapPortion = snapshot.backgroundBitmapPortion;
        this.backgroundCircular = snapshot.backgroundCircular;
        this.backgroundFlipH = snapshot.backgroundFlipH;
        this.backgroundFlipV = snapshot.backgroundFlipV;
        this.backgroundActualWidth = snapshot.backgroundActualWidth;
        this.backgroundActualHeight = snapshot.backgroundActualHeight;
        this.backgroundForcedDims = snapshot.backgroundForcedDims;
        this.effectBrightness = snapshot.effectBrightness;
        this.effectContrast = snapshot.effectContrast;
        this.effectSaturation = snapshot.effectSaturation;
        this.effectHue = snapshot.effectHue;

        this.texts = new ArrayList<>(snapshot.texts);
        this.stickers = new ArrayList<>(snapshot.stickers);
        this.frames = new ArrayList<>(snapshot.frames);

        this.changedTexts = new ArrayList<>(snapshot.changedTexts);
        this.changedStickers = new ArrayList<>(snapshot.changedStickers);
        this.changedFrames = new ArrayList<>(snapshot.changedFrames);
    }

    public int getVersion()
    {
        return version;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getDescription()
    {
        return description;
    }

    public int getCanvasWidth()
    {
        return canvasWidth;
    }

    public int getCanvasHeight()
    {
        return canvasHeight;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public int getBackgroundType()
    {
        return backgroundType;
    }

    public String getBackgroundGradientJson()
    {
        return backgroundGradientJson;
    }

    public int getBackgroundRotation()
    {
        return backgroundRotation;
    }

    public String getBackgroundBitmapPortion()
    {
        return backgroundBitmapPortion;
    }

    public boolean isBackgroundCircular()
    {
        return backgroundCircular;
    }

    public boolean isBackgroundFlipH()
    {
        return backgroundFlipH;
    }

    public boolean isBackgroundFlipV()
    {
        return backgroundFlipV;
    }

    public int getBackgroundActualWidth()
    {
        return backgroundActualWidth;
    }

    public int getBackgroundActualHeight()
    {
        return backgroundActualHeight;
    }

    public boolean isBackgroundForcedDims()
    {
        return backgroundForcedDims;
    }

    public int getEffectBrightness()
    {  return effectBrightness;
    }

    public int getEffectContrast()
    {  return effectContrast;
    }

    public int getEffectSaturation()
    {  return effectSaturation;
    }

    public int getEffectHue()
    {  return effectHue;
    }

    /**
     * Each call returns a fresh list, so callers can reorder or filter it without touching this
     * state. The element objects inside are the same instances held here; the other five list
     * getters behave the same way.
     */
    public List<TextElement> getTexts()
    {  return new ArrayList<>(texts);
    }

    public List<StickerElement> getStickers()
    {  return new ArrayList<>(stickers);
    }

    public List<FrameElement> getFrames()
    {  return new ArrayList<>(frames);
    }

    public List<TextElement> getChangedTexts()
    {  return new ArrayList<>(changedTexts);
    }

    public List<StickerElement> getChangedStickers()
    {  return new ArrayList<>(changedStickers);
    }

    public List<FrameElement> getChangedFrames()
    {  return new ArrayList<>(changedFrames);
    }

    /**
     * True when any of the three changed lists has at least one entry; the full element lists play
     * no part.
     */
    public boolean hasChanges()
    {  return !changedTexts.isEmpty() || !changedStickers.isEmpty() || !changedFrames.isEmpty();
    }

    /**
     * Counts only the full lists, so an element that also appears in a changed list is not counted
     * twice.
     */
    public int getTotalElementCount()
    {  return texts.size() + stickers.size() + frames.size();
    }

    /**
     * Fills the top-level object first, then the canvas object, then the six arrays. If any put
     * throws JSONException, the empty catch swallows it and the partly filled object is returned,
     * so the result is never null.
     */
    public JSONObject toJson()
    {  JSONObject json = new JSONObject();

        try
        {
            json.put("version", version);
            json.put("timestamp", timestamp);
            json.put("description", description);

            JSONObject canvas = new JSONObject();
            canvas.put("width", canvasWidth);
            canvas.put("height", canvasHeight);
            canvas.put("background_color", backgroundColor);
            // Null optional strings are stored as empty strings, so these keys are always present
            // in the canvas object.
            canvas.put("background_image", backgroundImage != null ? backgroundImage : "");
            canvas.put("background_type", backgroundType);
            canvas.put("background_gradient", backgroundGradientJson != null ? backgroundGradientJson : "");
            canvas.put("background_rotation", backgroundRotation);
            canvas.put("background_portion", backgroundBitmapPortion != null ? backgroundBitmapPortion : "");
            canvas.put("background_circular", backgroundCircular);
            canvas.put("background_flip_h", backgroundFlipH);
            canvas.put("background_flip_v", backgroundFlipV);
            canvas.put("background_actual_width", backgroundActualWidth);
            canvas.put("background_actual_height", backgroundActualHeight);
            canvas.put("background_forced_dims", backgroundForcedDims);
            canvas.put("effect_brightness", effectBrightness);
            canvas.put("effect_contrast", effectContrast);
            canvas.put("effect_saturation", effectSaturation);
            canvas.put("effect_hue", effectHue);
            // The canvas block is nested, and fromJson reads canvas fields only when this object
            // exists.
            json.put("canvas", canvas);

            // Full lists and changed subsets go through the same toJsonArray writer, so each
            // changed entry is a complete copy of the element rather than a reference by id.
            json.put("texts", toJsonArray(texts));
            json.put("stickers", toJsonArray(stickers));
            json.put("frames", toJsonArray(frames));

            json.put("changed_texts", toJsonArray(changedTexts));
            json.put("changed_stickers", toJsonArray(changedStickers));
            json.put("changed_frames", toJsonArray(changedFrames));
        }
        catch (JSONException e)
        {  }
        return json;
    }

    /**
     * Returns null for null input, or when an exception escapes the steps below. A single bad
     * element entry does not cause this, because parseJsonArray drops such an entry on its own.
     */
    public static LogoEditorState fromJson(JSONObject json)
    {  if (json == null)
        {  
            return null;
        }

        try
        {
            EditorStateSnapshot snapshot = new EditorStateSnapshot();
            // A missing version reads as 0, which is below VERSION, so unversioned data is treated
            // as legacy and has its alpha values rescaled.
            int stateVersion = json.optInt("version", 0);
            // The missing-key fallbacks here and below are applied on read only; they are never
            // written back unless the state is serialized again.
            snapshot.timestamp = json.optLong("timestamp", System.currentTimeMillis());
            snapshot.description = json.optString("description", "Restored State");

            JSONObject canvas = json.optJSONObject("canvas");
            // Without a canvas object, every canvas field keeps whatever a fresh
            // EditorStateSnapshot starts with. The defaults below, such as a 1080 by 1440 canvas
            // with a white background, apply only to keys missing from a canvas object that is
            // present.
            if (canvas != null)
            {
                snapshot.canvasWidth = canvas.optInt("width", 1080);
                snapshot.canvasHeight = canvas.optInt("height", 1440);
                snapshot.backgroundColor = canvas.optString("background_color", "#ffffff");
                // Read with a null fallback, so only a missing key gives null; an empty string
                // written by toJson comes back as an empty string, not null.
                snapshot.backgroundImage = canvas.optString("background_image", null);
                snapshot.backgroundType = canvas.optInt("background_type", 1);
                snapshot.backgroundGradientJson = canvas.optString("background_gradient", null);
                snapshot.backgroundRotation = canvas.optInt("background_rotation", 0);
                snapshot.backgroundBitmapPortion = canvas.optString("background_portion", null);
                snapshot.backgroundCircular = canvas.optBoolean("background_circular", false);
                snapshot.backgroundFlipH = canvas.optBoolean("background_flip_h", false);
                snapshot.backgroundFlipV = canvas.optBoolean("background_flip_v", false);
                snapshot.backgroundActualWidth = canvas.optInt("background_actual_width", 1);
                snapshot.backgroundActualHeight = canvas.optInt("background_actual_height", 1);
                snapshot.backgroundForcedDims = canvas.optBoolean("background_forced_dims", false);
                snapshot.effectBrightness = canvas.optInt("effect_brightness", 0);
                snapshot.effectContrast = canvas.optInt("effect_contrast", 0);
                snapshot.effectSaturation = canvas.optInt("effect_saturation", 0);
                snapshot.effectHue = canvas.optInt("effect_hue", 0);
            }

            // Each array is parsed into the snapshot's own list, which must already exist because
            // parseJsonArray adds to it. A missing array leaves that list unchanged.
            parseJsonArray(json.optJSONArray("texts"), snapshot.texts, TextElement.class);
            parseJsonArray(json.optJSONArray("stickers"), snapshot.stickers, StickerElement.class);
            parseJsonArray(json.optJSONArray("frames"), snapshot.frames, FrameElement.class);
            parseJsonArray(json.optJSONArray("changed_texts"), snapshot.changedTexts, TextElement.class);
            parseJsonArray(json.optJSONArray("changed_stickers"), snapshot.changedStickers, StickerElement.class);
            parseJsonArray(json.optJSONArray("changed_frames"), snapshot.changedFrames, FrameElement.class);

            // Rescaling runs before the shadow repair and before the state is built, so the
            // constructor copies elements that are already upgraded.
            if (stateVersion < VERSION)
            {
                normalizeLegacyAlphaScales(snapshot);
            }
            // Runs for every stored version, current ones included, so stickers saved with an
            // enabled shadow but zeroed settings get visible defaults on each load.
            repairStickerShadowDefaults(snapshot);

            return new LogoEditorState(snapshot, 0);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Dispatches on the Class token to the matching element type's fromJson and casts the result
     * to T unchecked. A type other than the three listed produces no elements. Entries keep their
     * array order. An entry that is not an object, whose parse throws, or that parses to null is
     * skipped, and the loop goes on with the next index.
     */
    private static <T> void parseJsonArray(JSONArray array, java.util.List<T> list, Class<T> type)
    {
        if (array == null) return;
        for (int i = 0; i < array.length(); i++)
        {
            try
            {
                JSONObject obj = array.getJSONObject(i);
                T element = null;
                if (type == TextElement.class)
                {
                    element = (T) TextElement.fromJson(obj);
                }
                else if (type == StickerElement.class)
                {
                    element = (T) StickerElement.fromJson(obj);
                }
                else if (type == FrameElement.class)
                {
                    element = (T) FrameElement.fromJson(obj);
                }
                if (element != null)
                {
                    list.add(element);
                }
            }
            catch (Exception e)
            {  }
        }
    }

    /**
     * Applies the same conversion to the full list and the changed list of each element kind. Each
     * list holds objects parsed separately from its own array, so no object is rescaled twice.
     */
    private static void normalizeLegacyAlphaScales(EditorStateSnapshot snapshot)
    {
        normalizeTextAlphaList(snapshot.texts);
        normalizeTextAlphaList(snapshot.changedTexts);
        normalizeStickerAlphaList(snapshot.stickers);
        normalizeStickerAlphaList(snapshot.changedStickers);
        normalizeFrameAlphaList(snapshot.frames);
        normalizeFrameAlphaList(snapshot.changedFrames);
    }

    /**
     * Null lists and null entries are skipped; each remaining element's alpha is replaced in
     * place.
     */
    private static void normalizeTextAlphaList(List<TextElement> list)
    {
        if (list == null) return;
        for (TextElement element : list)
        {
            if (element == null) continue;
            element.alpha = normalizeLegacyAlphaValue(element.alpha);
        }
    }

    private static void normalizeStickerAlphaList(List<StickerElement> list)
    {
        if (list == null) return;
        for (StickerElement element : list)
        {
            if (element == null) continue;
            element.alpha = normalizeLegacyAlphaValue(element.alpha);
        }
    }

    private static void normalizeFrameAlphaList(List<FrameElement> list)
    {
        if (list == null) return;
        for (FrameElement element : list)
        {
            if (element == null) continue;
            element.alpha = normalizeLegacyAlphaValue(element.alpha);
        }
    }

    /**
     * Values from 0 to 100 are read as a percentage and mapped onto 0..255. For example, 50
     * becomes round(0.5 × 255) = round(127.5) = 128, and 100 becomes 255. Values above 100 are
     * kept but capped, so 180 stays 180 and 300 becomes 255. A negative value such as -10 scales
     * to round(-25.5) = -25 and is clamped to 0.
     */
    private static int normalizeLegacyAlphaValue(int alpha)
    {
        if (alpha <= 100)
        {
            int scaled = Math.round((alpha / 100f) * 255f);
            return clampToByte(scaled);
        }
        return clampToByte(alpha);
    }

    /**
     * Keeps the result inside the 0..255 range of an 8-bit alpha channel.
     */
    private static int clampToByte(int value)
    {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Covers top-level stickers and stickers nested inside frames, both as a frame's own content
     * and as each slot's content, in the full and changed lists alike. Text elements are not
     * touched.
     */
    private static void repairStickerShadowDefaults(EditorStateSnapshot snapshot)
    {
        repairStickerShadowList(snapshot.stickers);
        repairStickerShadowList(snapshot.changedStickers);
        repairFrameStickerShadows(snapshot.frames);
        repairFrameStickerShadows(snapshot.changedFrames);
    }

    private static void repairStickerShadowList(List<StickerElement> list)
    {
        if (list == null) return;
        for (StickerElement sticker : list)
        {
            repairStickerShadow(sticker);
        }
    }

    /**
     * Null frames, null slot arrays and null slots are skipped. A frame's own content is repaired
     * before its slots.
     */
    private static void repairFrameStickerShadows(List<FrameElement> list)
    {
        if (list == null) return;
        for (FrameElement frame : list)
        {
            if (frame == null) continue;
            repairStickerShadow(frame.content);
            if (frame.slots == null) continue;
            for (FrameSlot slot : frame.slots)
            {
                if (slot == null) continue;
                repairStickerShadow(slot.content);
            }
        }
    }

    /**
     * Acts only when the shadow is enabled, and each of the three repairs is independent. A shadow
     * colour with zero alpha becomes opaque black, and an opacity of 0 or less becomes 50. When
     * the radius is 0 or less and both offsets are exactly 0, the geometry becomes radius 15 with
     * offsets 8 and 8. With radius 0, dx 0 and dy 3, nothing changes, because the non-zero dy
     * fails the check.
     */
    private static void repairStickerShadow(StickerElement sticker)
    {
        if (sticker == null || !sticker.shadowEnabled) return;
        if (Color.alpha(sticker.shadowColor) == 0)
        {
            sticker.shadowColor = Color.BLACK;
        }
        if (sticker.shadowOpacity <= 0)
        {
            sticker.shadowOpacity = 50;
        }
        if (sticker.shadowRadius <= 0f && sticker.shadowDx == 0f && sticker.shadowDy == 0f)
        {
            sticker.shadowRadius = 15f;
            sticker.shadowDx = 8f;
            sticker.shadowDy = 8f;
        }
    }
    /**
     * Writes each item according to its runtime type. Texts and frames are built field by field
     * here, stickers delegate to StickerElement.toJson, and any other object, null included, is
     * skipped without error.
     */
    private JSONArray toJsonArray(List<?> list) throws JSONException
    {  JSONArray array = new JSONArray();
        for (Object item : list)
        {
            if (item instanceof TextElement)
            {
                TextElement text = (TextElement) item;
                JSONObject obj = new JSONObject();
                // flips and perspective corners, as every element writes them
                text.writeBase(obj);
                // Every key below is put after writeBase, so where a name matches one that
                // writeBase used, the value written here wins.
                obj.put("justified", text.justified);
                obj.put("space_words", text.spaceWords);
                obj.put("outer_shadow", text.outerShadow);
                obj.put("glow", text.glow);
                obj.put("id", text.id);
                obj.put("text", text.content);
                obj.put("font_family", text.fontFamily);
                obj.put("color", text.color);
                obj.put("alpha", text.alpha);
                obj.put("alignment", text.alignment);
                obj.put("all_caps", text.allCaps);
                obj.put("bold", text.bold);
                obj.put("italic", text.italic);
                obj.put("underline", text.underline);
                obj.put("x", text.x);
                obj.put("y", text.y);
                obj.put("width", text.width);
                obj.put("height", text.height);
                obj.put("rotation", text.rotation);
                obj.put("order", text.order);
                obj.put("locked", text.locked);
                obj.put("visible", text.visible);
                // Fields checked for null, such as the group id, span data and gradients, are
                // written only when set, so the key is absent rather than null. Unchecked fields
                // are always written.
                if (text.groupId != null) obj.put("groupId", text.groupId);
                obj.put("text_size", text.textSize);
                obj.put("letter_spacing", text.letterSpacing);
                obj.put("line_spacing", text.lineSpacing);
                obj.put("stroke_enabled", text.strokeEnabled);
                obj.put("stroke_color", text.strokeColor);
                obj.put("stroke_width", text.strokeWidth);
                obj.put("text_curve", text.textCurve);
                obj.put("shadow_enabled", text.shadowEnabled);
                obj.put("shadow_offset_x", text.shadowOffsetX);
                obj.put("shadow_offset_y", text.shadowOffsetY);
                obj.put("shadow_blur", text.shadowBlur);
                obj.put("shadow_color", text.shadowColor);
                obj.put("shadow_opacity", text.shadowOpacity);
                obj.put("inner_shadow_enabled", text.innerShadowEnabled);
                obj.put("inner_shadow_radius", text.innerShadowRadius);
                obj.put("inner_shadow_dx", text.innerShadowDx);
                obj.put("inner_shadow_dy", text.innerShadowDy);
                obj.put("inner_shadow_color", text.innerShadowColor);
                obj.put("status", text.status);
                if (text.boldSpans != null) obj.put("bold_spans", text.boldSpans);
                if (text.italicSpans != null) obj.put("italic_spans", text.italicSpans);
                if (text.underlineSpans != null) obj.put("underline_spans", text.underlineSpans);
                if (text.colorSpans != null) obj.put("color_spans", text.colorSpans);
                if (text.fontSpans != null) obj.put("font_spans", text.fontSpans);
                if (text.intentionalRanges != null) obj.put("intentional_ranges", text.intentionalRanges);
                obj.put("fill_type", text.fillType);
                obj.put("stroke_fill_type", text.strokeFillType);
                if (text.textGradient != null) obj.put("text_gradient", text.textGradient);
                if (text.strokeGradient != null) obj.put("stroke_gradient", text.strokeGradient);
                obj.put("bezier_mask_enabled", text.bezierMaskEnabled);
                obj.put("bezier_mask_in", text.bezierMaskIn);
                if (text.bezierMaskPaths != null) obj.put("bezier_mask_paths", text.bezierMaskPaths);
                obj.put("bezier_mask_bounds_left", text.bezierMaskBoundsLeft);
                obj.put("bezier_mask_bounds_top", text.bezierMaskBoundsTop);
                obj.put("bezier_mask_bounds_right", text.bezierMaskBoundsRight);
                obj.put("bezier_mask_bounds_bottom", text.bezierMaskBoundsBottom);
                obj.put("three_d_enabled", text.threeDEnabled);
                obj.put("three_d_depth", text.threeDDepth);
                obj.put("three_d_rotation_x", text.threeDRotationX);
                obj.put("three_d_rotation_y", text.threeDRotationY);
                obj.put("three_d_view_type", text.threeDViewType);
                obj.put("three_d_oblique_angle", text.threeDObliqueAngle);
                obj.put("emboss_enabled", text.embossEnabled);
                obj.put("reflection_enabled", text.reflectionEnabled);
                obj.put("three_d_depth_darken", text.threeDDepthDarken);
                obj.put("three_d_quality", text.threeDQuality);
                obj.put("three_d_stroke_include", text.threeDStrokeInclude);
                obj.put("three_d_depth_fill_type", text.threeDDepthFillType);
                obj.put("three_d_depth_color_fill", text.threeDDepthColorFill);
                obj.put("three_d_depth_color_automatic", text.threeDDepthColorAutomatic);
                if (text.threeDDepthGradient != null) obj.put("three_d_depth_gradient", text.threeDDepthGradient);
                obj.put("three_d_lighting_enabled", text.threeDLightingEnabled);
                obj.put("emboss_light_angle", text.embossLightAngle);
                obj.put("three_d_lighting_intensity", text.threeDLightingIntensity);
                obj.put("three_d_lighting_shadow", text.threeDLightingShadow);
                obj.put("three_d_lighting_specular_hardness", text.threeDLightingSpecularHardness);
                obj.put("shadow_3d_enabled", text.shadow3dEnabled);
                obj.put("shadow_3d_color", text.shadow3dColor);
                obj.put("shadow_3d_transparency", text.shadow3dTransparency);
                obj.put("shadow_3d_radius", text.shadow3dRadius);
                obj.put("shadow_3d_expand", text.shadow3dExpand);
                obj.put("emboss_intensity", text.embossIntensity);
                obj.put("emboss_ambient", text.embossAmbient);
                obj.put("emboss_hardness", text.embossHardness);
                obj.put("emboss_bevel", text.embossBevel);
                obj.put("emboss_include_stroke", text.embossIncludeStroke);
                obj.put("text_opacity", text.textOpacity);
                obj.put("opacity_include_shadow", text.opacityIncludeShadow);
                obj.put("reflection_dy", text.reflectionDy);
                obj.put("background_enabled", text.backgroundEnabled);
                obj.put("background_fill_type", text.backgroundFillType);
                obj.put("background_color", text.backgroundColor);
                if (text.backgroundGradient != null) obj.put("background_gradient", text.backgroundGradient);
                obj.put("background_padding_left", text.backgroundPaddingLeft);
                obj.put("background_padding_right", text.backgroundPaddingRight);
                obj.put("background_padding_top", text.backgroundPaddingTop);
                obj.put("background_padding_bottom", text.backgroundPaddingBottom);
                obj.put("background_border_radius", text.backgroundBorderRadius);
                obj.put("auto_wrap_enabled", text.autoWrapEnabled);
                obj.put("auto_wrap_width", text.autoWrapWidth);
                obj.put("max_auto_wrap_width", text.maxAutoWrapWidth);
                if (text.textureSrcJson != null) obj.put("texture_src_json", text.textureSrcJson);
                obj.put("texture_scale", text.textureScale);
                obj.put("texture_maintain_aspect", text.maintainAspect);
                obj.put("texture_portion_left", text.texturePortionLeft);
                obj.put("texture_portion_top", text.texturePortionTop);
                obj.put("texture_portion_right", text.texturePortionRight);
                obj.put("texture_portion_bottom", text.texturePortionBottom);
                obj.put("texture_in_rot", text.textureInRot);
                obj.put("texture_flip_h", text.textureFlipH);
                obj.put("texture_flip_v", text.textureFlipV);
                array.put(obj);
            }
            else if (item instanceof StickerElement)
            {
                StickerElement sticker = (StickerElement) item;
                // Stickers use their own serializer, unlike texts and frames, whose keys are
                // spelled out in this method.
                array.put(sticker.toJson());
            }
            else if (item instanceof FrameElement)
            {
                FrameElement frame = (FrameElement) item;
                JSONObject obj = new JSONObject();
                frame.writeBase(obj);
                obj.put("id", frame.id);
                obj.put("frame_image_url", frame.frameImageUrl);
                // The mask URL always gets a key, empty when unset, while the SVG URLs below are
                // left out when null.
                obj.put("mask_image_url", frame.maskImageUrl != null ? frame.maskImageUrl : "");
                if (frame.frameSvgUrl != null) obj.put("frame_svg_url", frame.frameSvgUrl);
                if (frame.maskSvgUrl != null) obj.put("mask_svg_url", frame.maskSvgUrl);
                obj.put("frame_type", frame.frameType);
                obj.put("x", frame.x);
                obj.put("y", frame.y);
                obj.put("width", frame.width);
                obj.put("height", frame.height);
                obj.put("rotation", frame.rotation);
                obj.put("order", frame.order);
                obj.put("locked", frame.locked);
                obj.put("visible", frame.visible);
                if (frame.groupId != null) obj.put("groupId", frame.groupId);
                obj.put("alpha", frame.alpha);
                obj.put("outline_enabled", frame.outlineEnabled);
                obj.put("outline_color", frame.outlineColor);
                obj.put("outline_width", frame.outlineWidth);
                obj.put("has_content", frame.hasContent);
                obj.put("status", frame.status);          obj.put("is_collage", frame.isCollage);
                JSONArray slotsArr = new JSONArray();
                // A frame with null slots still gets an empty "slots" array, so the key is always
                // present.
                if (frame.slots != null)
                {  for (FrameSlot slot : frame.slots)
                    {  JSONObject slotObj = new JSONObject();
                        slotObj.put("id", slot.id);
                        // A null slot name is stored as an empty string, while a null slot mask
                        // URL leaves its key out.
                        slotObj.put("name", slot.name != null ? slot.name : "");
                        slotObj.put("x", slot.x);
                        slotObj.put("y", slot.y);
                        slotObj.put("width", slot.width);
                        slotObj.put("height", slot.height);
                        if (slot.maskImageUrl != null) slotObj.put("mask_image_url", slot.maskImageUrl);
                        // An empty slot keeps its "content" key with an explicit JSON null,
                        // whereas a frame without its own content omits the key entirely.
                        if (slot.content != null)
                        {  slotObj.put("content", slot.content.toJson());
                        }
                        else
                        {  slotObj.put("content", JSONObject.NULL);
                        }
                        slotsArr.put(slotObj);
                    }
                }
                obj.put("slots", slotsArr);
                if (frame.content != null) obj.put("content", frame.content.toJson());
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * Returns null for a null or empty string, or for malformed JSON. Missing keys fall back to
     * left 0, top 0, right 100 and bottom 100, so {"right":50} yields a rect from (0,0) to
     * (50,100).
     */
    public static RectF deserializeRectF(String json)
    {
        if (json == null || json.isEmpty()) return null;
        try
        {
            JSONObject obj = new JSONObject(json);
            float left = (float) obj.optDouble("left", 0);
            float top = (float) obj.optDouble("top", 0);
            float right = (float) obj.optDouble("right", 100);
            float bottom = (float) obj.optDouble("bottom", 100);
            return new RectF(left, top, right, bottom);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Inverse of deserializeRectF, using the same four keys; null input gives null. The float
     * edges are widened to double when stored, and a NaN or infinite edge makes put throw, so the
     * method then returns null.
     */
    public static String serializeRectF(RectF rect)
    {
        if (rect == null) return null;
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("left", rect.left);
            obj.put("top", rect.top);
            obj.put("right", rect.right);
            obj.put("bottom", rect.bottom);
            return obj.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
