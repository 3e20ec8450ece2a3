package element;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One slot of a collage frame: its box in percent of the frame, its mask and the image in it
 * (imageElement live, content when saved).
 */
public class FrameSlot {

    public int id;
    public String name;
    public float x;
    public float y;
    public float width;
    public float height;
    public String maskImageUrl;
    public Bitmap maskBitmap;
    public ImageElement imageElement;
    public StickerElement content;

    public void refresh() {
        if (imageElement != null) content = imageElement;
    }

    public static FrameSlot fromJson(JSONObject o) {
        FrameSlot s = new FrameSlot();
        s.id = o.optInt("id");
        s.name = o.optString("name", "");
        s.x = (float) o.optDouble("x", 0);
        s.y = (float) o.optDouble("y", 0);
        s.width = (float) o.optDouble("width", 100);
        s.height = (float) o.optDouble("height", 100);
        s.maskImageUrl = o.has("mask_image_url") ? o.optString("mask_image_url", null) : null;
        s.maskImageUrl = s.maskImageUrl != null ? s.maskImageUrl : o.optString("maskImage", null);
        JSONObject c = o.optJSONObject("content");
        if (c != null) s.content = StickerElement.fromJson(c);
        return s;
    }
}
