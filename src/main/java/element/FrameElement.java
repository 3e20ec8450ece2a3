/*
 * Draws a frame element in three stacked steps inside the box from EditorElement: content, then
 * frame image, then outline. A single image or each collage slot's image is drawn to cover its
 * rectangle and cut by a mask in its own layer, so the mask never touches the frame image. The
 * outline lives in two field sets, stroke* for the menu and outline* for saving. setOutline fills
 * both, and syncOutline copies stroke into outline on every draw. fromJson rebuilds the saved
 * fields but no bitmaps; frameBitmap and maskBitmap stay null until set, and draw skips them until
 * then.
 */
package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A frame: a frame image drawn over a content image that is clipped by the frame's mask (or by
 * each slot's mask in a collage frame), with an optional outline.
 */
public class FrameElement extends EditorElement {

    public String frameImageUrl;
    public String maskImageUrl;
    public String frameSvgUrl;
    public String maskSvgUrl;
    public String frameType = "square";
    public boolean outlineEnabled;
    public int outlineColor = Color.BLACK;
    public float outlineWidth = 4f;
    // the outline under the names the outline menu reads
    public boolean strokeEnabled;
    public int strokeColor = Color.BLACK;
    public int strokeWidth = 4;
    public boolean hasContent;
    public boolean isCollage;
    public List<FrameSlot> slots = new ArrayList<>();
    public StickerElement content;

    public Bitmap frameBitmap;
    public Bitmap maskBitmap;

    public FrameElement() {
        super("frame");
    }

    /**
     * Any other kind of content counts as no image, so draw shows nothing in that case.
     */
    public ImageElement getImage() {
        return content instanceof ImageElement ? (ImageElement) content : null;
    }

    /** Puts an image into the frame, covering the box. */
    public void setImage(ImageElement image) {
        content = image;
        hasContent = image != null;
    }

    /** The slot under a canvas point, or null. */
    public FrameSlot slotAt(float px, float py) {
        float[] p = {px, py};
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        getMatrix().invert(inverse);
        inverse.mapPoints(p);
        for (FrameSlot s : slots) {
            if (p[0] >= s.x * width && p[0] <= (s.x + s.width) * width
                    && p[1] >= s.y * height && p[1] <= (s.y + s.height) * height) return s;
        }
        return null;
    }

    public void setOutline(boolean enabled, int color, float w) {
        outlineEnabled = strokeEnabled = enabled;
        outlineColor = strokeColor = color;
        outlineWidth = w;
        strokeWidth = Math.round(w);
    }

    /** The outline menu sets the stroke* fields; the saved state reads the outline* ones. */
    public void syncOutline() {
        outlineEnabled = strokeEnabled;
        outlineColor = strokeColor;
        if (strokeWidth != Math.round(outlineWidth)) outlineWidth = strokeWidth;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        RectF box = new RectF(0, 0, width, height);
        // The mask's DST_IN only cuts what is inside this layer; the frame image is drawn after
        // the restore and stays whole.
        int layer = canvas.saveLayer(box, null);
        // A collage with no slots falls back to the single content image.
        if (isCollage && !slots.isEmpty()) {
            for (FrameSlot slot : slots) drawSlot(canvas, slot, paint);
        } else {
            ImageElement image = getImage();
            if (image != null && image.bitmap != null) {
                drawCover(canvas, image, box, paint);
                if (maskBitmap != null) {
                    Paint mask = new Paint(Paint.FILTER_BITMAP_FLAG);
                    mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(maskBitmap, null, box, mask);
                }
            }
        }
        canvas.restoreToCount(layer);
        if (frameBitmap != null) canvas.drawBitmap(frameBitmap, null, box, paint);
        syncOutline();
        if (strokeEnabled) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            // outlineWidth is used so fractional widths draw. The stroke is centred on the box
            // edge, so half of it lies outside the box.
            stroke.setStrokeWidth(outlineWidth);
            canvas.drawRect(box, stroke);
        }
    }

    private void drawSlot(Canvas canvas, FrameSlot slot, Paint paint) {
        if (slot.imageElement == null || slot.imageElement.bitmap == null) return;
        // slot boxes are fractions (0..1) of the frame, as the frame picker gives them
        RectF r = new RectF(slot.x * width, slot.y * height, (slot.x + slot.width) * width, (slot.y + slot.height) * height);
        int layer = canvas.saveLayer(r, null);
        drawCover(canvas, slot.imageElement, r, paint);
        if (slot.maskBitmap != null) {
            Paint mask = new Paint(Paint.FILTER_BITMAP_FLAG);
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(slot.maskBitmap, null, r, mask);
        }
        canvas.restoreToCount(layer);
    }

    /** Draws the image so it covers the box, moved by its offset and grown by its scale. */
    private static void drawCover(Canvas canvas, ImageElement image, RectF box, Paint paint) {
        Bitmap b = image.bitmap;
        // Example: box 200 x 100 and bitmap 100 x 100 give max(2, 1) = 2 times contentScale 1, so
        // a 200 x 200 image with top -50, cut to the box by the clip.
        float cover = Math.max(box.width() / b.getWidth(), box.height() / b.getHeight()) * image.contentScale;
        float w = b.getWidth() * cover;
        float h = b.getHeight() * cover;
        float left = box.centerX() - w / 2f + image.contentOffsetX;
        float top = box.centerY() - h / 2f + image.contentOffsetY;
        int save = canvas.save();
        canvas.clipRect(box);
        paint.setColorFilter(image.buildColorFilter());
        paint.setAlpha(image.alpha);
        canvas.drawBitmap(b, null, new RectF(left, top, left + w, top + h), paint);
        // The paint is shared with the frame image and the other slots, so its colour filter and
        // alpha are reset after each image.
        paint.setColorFilter(null);
        paint.setAlpha(255);
        canvas.restoreToCount(save);
    }

    /** Reads the keys LogoEditorState writes for a frame. */
    public static FrameElement fromJson(JSONObject o) {
        FrameElement f = new FrameElement();
        f.readBase(o);
        // The type is forced, whatever the saved "type" said.
        f.type = "frame";
        f.frameImageUrl = o.optString("frame_image_url", null);
        f.maskImageUrl = o.optString("mask_image_url", "");
        f.frameSvgUrl = o.has("frame_svg_url") ? o.optString("frame_svg_url") : null;
        f.maskSvgUrl = o.has("mask_svg_url") ? o.optString("mask_svg_url") : null;
        f.frameType = o.optString("frame_type", "square");
        // Goes through setOutline, so the stroke* fields the menu reads match the saved outline.
        f.setOutline(o.optBoolean("outline_enabled"), o.optInt("outline_color", Color.BLACK),
                (float) o.optDouble("outline_width", 4));
        f.hasContent = o.optBoolean("has_content");
        f.status = o.has("status") ? o.optString("status", null) : null;
        f.isCollage = o.optBoolean("is_collage");
        JSONArray slots = o.optJSONArray("slots");
        if (slots != null) {
            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);
                // Entries that aren't JSON objects are skipped, so slot order follows the valid
                // entries only.
                if (s != null) f.slots.add(FrameSlot.fromJson(s));
            }
        }
        JSONObject c = o.optJSONObject("content");
        if (c != null) f.content = StickerElement.fromJson(c);
        return f;
    }
}
