package element;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One slot of a collage frame: its box in fractions (0..1) of the frame, its mask and the image in it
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
        s.width = (float) o.optDouble("width", 1);
        s.height = (float) o.optDouble("height", 1);
        s.maskImageUrl = o.has("mask_image_url") ? o.optString("mask_image_url", null) : null;
        if (s.maskImageUrl == null) s.maskImageUrl = o.optString("maskImage", o.optString("mask_image", null));
        JSONObject c = o.optJSONObject("content");
        if (c != null) s.content = StickerElement.fromJson(c);
        return s;
    }
}
