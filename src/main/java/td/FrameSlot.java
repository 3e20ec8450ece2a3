package td;

/**
 * A photo slot of a collage frame, in fractions of the frame's size.
 */
public class FrameSlot {
    public int id;
    public String name;
    public String maskImage;
    public float x;
    public float y;
    public float width;
    public float height;
}
