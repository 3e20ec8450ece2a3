package element;

/**
 * A raster image sticker (a photo or a picked sticker image); it can be cropped and erased, and
 * it is the content of a frame or a collage slot.
 */
public class ImageElement extends StickerElement {

    // content placement inside a frame: offset in px of the frame box, scale of the cover size
    public float contentOffsetX;
    public float contentOffsetY;
    public float contentScale = 1f;

    public ImageElement() {
        super("sticker");
    }

    @Override
    public boolean isImage() {
        return true;
    }
}
