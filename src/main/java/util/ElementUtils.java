package util;

import element.ImageElement;
import element.StickerElement;

/** Builds image elements from the saved form of a frame's or a slot's content. */
public final class ElementUtils {
    private ElementUtils() {
    }

    /** A content image with the saved element's id, box and source; its bitmap comes later. */
    public static ImageElement createImageElement(StickerElement saved) {
        ImageElement image = new ImageElement();
        image.type = "frame_content";
        if (saved != null) {
            image.readBase(saved.toJson());
            image.type = "frame_content";
            image.sourceUri = saved.sourceUri;
            image.uid = saved.uid;
        }
        return image;
    }

    /** Copies what the user set on the content (crop, flips, alpha, filters, placement in the frame). */
    public static void applyContentProperties(ImageElement image, StickerElement saved) {
        if (image == null || saved == null) return;
        StickerElement copy = StickerElement.fromJson(saved.toJson());
        image.crop = copy.crop;
        image.flipH = copy.flipH;
        image.flipV = copy.flipV;
        image.alpha = copy.alpha;
        image.brightness = copy.brightness;
        image.contrast = copy.contrast;
        image.saturation = copy.saturation;
        image.hue = copy.hue;
        image.hueEnabled = copy.hueEnabled;
        if (saved instanceof ImageElement) {
            ImageElement content = (ImageElement) saved;
            image.contentOffsetX = content.contentOffsetX;
            image.contentOffsetY = content.contentOffsetY;
            image.contentScale = content.contentScale;
        }
    }
}
