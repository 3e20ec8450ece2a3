package com.sk.businesscardmaker.editor.network.model;

import com.bumptech.glide.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FrameInfo — صورة داخل Frame
 *
 * ═══════════════════════════════════════════════════════════════════
 * حقول JSON لكل عنصر في "frames":
 *
 * {
 *   "id": 12,                          // رقم الفريم
 *   "frame_image": "frame.png",        // ← صورة الإطار
 *   "mask_image": "mask.png",          // ← صورة الماسك
 *   "x_pos": 43.0,                     // ← الموضع والحجم بالنسبة المئوية
 *   "y_pos": 90.0,
 *   "width": 15.0,
 *   "height": 70.0,
 *   "rotation": 0.0,
 *   "order": "1",
 *   "frame_type": "square",
 *   "lock": "1",
 *   "content_image": "content.png",    // ← الصورة الداخلية
 *   // إزاحة الصورة داخل إطارها
 *   "content_x_offset": 0.0,
 *   "content_y_offset": 0.0,
 *   "content_scale": 1.0
 * }
 *
 * الروابط النسبية لـ frame_image و mask_image تُكمَّل بالرابط الأساسي.
 */
public class FrameInfo {

    // ── معرف الفريم ──
    private int id;

    // ── روابط الصور (Raw من الـ API) ──
    // frame_image = الإطار
    private String frameImage;
    // mask_image = الماسك
    private String maskImage;
    // content_image = الصورة الداخلية
    private String contentImage;

    // ── النسب المئوية ──
    private float xPos;
    private float yPos;
    private float width;
    private float height;
    private float rotation;

    // ── إزاحة الصورة داخل إطارها ──
    private float contentXOffset;
    private float contentYOffset;
    private float contentScale;

    // ── معلومات إضافية ──
    private String order;
    private String frameType;
    private String lock;

    // ═══════════════════════════════════════════════════════════════
    // بناء من JSON
    // ═══════════════════════════════════════════════════════════════

    public static FrameInfo fromJson(JSONObject json) {
        FrameInfo f = new FrameInfo();

        f.id = json.optInt("id", 0);
        f.frameImage = json.optString("frame_image", "");
        f.maskImage  = json.optString("mask_image", "");

        // Missing or unreadable numbers fall back to 0, so a frame with no width or height has
        // zero size.
        f.xPos     = (float) json.optDouble("x_pos", 0);
        f.yPos     = (float) json.optDouble("y_pos", 0);
        f.width    = (float) json.optDouble("width", 0);
        f.height   = (float) json.optDouble("height", 0);
        f.rotation = (float) json.optDouble("rotation", 0);

        f.order     = json.optString("order", "0");
        f.frameType = json.optString("frame_type", "square");
        f.lock      = json.optString("lock", "0");

        // الصورة الداخلية
        f.contentImage = json.optString("content_image", "");

        // إزاحة الصورة داخل إطارها
        f.contentXOffset = (float) json.optDouble("content_x_offset", 0);
        f.contentYOffset = (float) json.optDouble("content_y_offset", 0);
        // Scale defaults to 1 while the offsets default to 0, so a frame without these keys keeps
        // its content image at its own size with no shift.
        f.contentScale   = (float) json.optDouble("content_scale", 1.0f);

        return f;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", id);
        // The raw values are written, not the built links, so file names are saved as file names
        // and are rebuilt on the next load.
        json.put("frame_image", getFrameImageRaw());
        json.put("mask_image", getMaskImageRaw());

        // These floats widen to double, so 0.1f is written as about 0.10000000149; a NaN or
        // infinite value makes put throw JSONException.
        json.put("x_pos", xPos);
        json.put("y_pos", yPos);
        json.put("width", width);
        json.put("height", height);
        json.put("rotation", rotation);

        // Null fields are written with the same defaults fromJson uses, so a save and reload gives
        // the same values.
        json.put("order", order != null ? order : "0");
        json.put("frame_type", frameType != null ? frameType : "square");
        json.put("lock", lock != null ? lock : "0");

        json.put("content_image", contentImage != null ? contentImage : "");
        json.put("content_x_offset", contentXOffset);
        json.put("content_y_offset", contentYOffset);
        json.put("content_scale", contentScale);

        return json;
    }

    // ═══════════════════════════════════════════════════════════════
    // بناء الرابط الكامل
    // ═══════════════════════════════════════════════════════════════

    /**
     * رابط الإطار الكامل
     * يأخذه من frame_image
     */
    public String getFrameImage() {
        // A missing image yields "" rather than a bare folder path.
        if (frameImage == null || frameImage.isEmpty()) return "";
        // Values starting with "http" (so https too) are used unchanged; anything else is taken as
        // a file name and prefixed with g.serverOrigin() and the frames folder.
        if (frameImage.startsWith("http")) return frameImage;
        return g.serverOrigin() + "/images/frames/frames/" + frameImage;
    }

    /**
     * رابط الماسك الكامل
     * يأخذه من mask_image
     */
    public String getMaskImage() {
        if (maskImage == null || maskImage.isEmpty()) return "";
        if (maskImage.startsWith("http")) return maskImage;
        return g.serverOrigin() + "/images/frames/masks/" + maskImage;
    }

    // ═══════════════════════════════════════════════════════════════
    // Setters
    // ═══════════════════════════════════════════════════════════════

    /** حفظ إزاحة الصورة وحجمها داخل إطارها */
    public void setContentXOffset(float xOff) { contentXOffset = xOff; }
    public void setContentYOffset(float yOff) { contentYOffset = yOff; }
    public void setContentScale(float scale)  { contentScale = scale; }

    /** روابط الصور (أسماء ملفات أو روابط) */
    public void setFrameImageRaw(String url)   { frameImage = url; }
    public void setMaskImageRaw(String url)    { maskImage = url; }
    public void setContentImage(String url)    { contentImage = url; }

    public void setXPosPercent(float v)  { xPos = v; }
    public void setYPosPercent(float v)  { yPos = v; }
    public void setWidthPercent(float v) { width = v; }
    public void setHeightPercent(float v){ height = v; }
    public void setRotation(float v)     { rotation = v; }
    /**
     * Order is kept as a string to match the JSON, and getOrder parses it back.
     */
    public void setOrder(int order)      { this.order = String.valueOf(order); }
    public void setFrameType(String t)   { frameType = t; }
    public void setLocked(boolean locked){ lock = locked ? "1" : "0"; }
    public void setId(int id)            { this.id = id; }

    // ═══════════════════════════════════════════════════════════════
    // Getters
    // ═══════════════════════════════════════════════════════════════

    public int getId()                         { return id; }
    public String getFrameImageRaw()           { return frameImage != null ? frameImage : ""; }
    public String getMaskImageRaw()            { return maskImage != null ? maskImage : ""; }
    /**
     * Unlike the raw image getters this can return null, so use hasContent to test for an inner
     * image.
     */
    public String getContentImage()            { return contentImage; }
    public float getContentXOffset()           { return contentXOffset; }
    public float getContentYOffset()           { return contentYOffset; }
    public float getContentScale()             { return contentScale; }
    public float getXPosPercent()              { return xPos; }
    public float getYPosPercent()              { return yPos; }
    public float getWidthPercent()             { return width; }
    public float getHeightPercent()            { return height; }
    public float getRotation()                 { return rotation; }
    public int getOrder()                      {
        // Any order that does not parse as an integer, including null or an empty string, reads as
        // 0 instead of throwing.
        try { return Integer.parseInt(order); } catch (Exception e) { return 0; }
    }
    public String getFrameType()               { return frameType; }
    /**
     * Only the exact string "1" counts as locked; "true" or "01" read as unlocked.
     */
    public boolean isLocked()                  { return "1".equals(lock); }
    public boolean hasContent()                { return contentImage != null && !contentImage.isEmpty(); }
}
