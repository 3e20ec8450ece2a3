package ke;

/** A placed image and its slot's centre (fractions of the preview), kept across a frame change. */
public class SlotAnchor {
    public String imagePath;
    public float x, y;
}
