package crop;

/** Which edge handles of the crop box are shown and draggable. */
public class HandleFlags {
    public boolean top, right, bottom, left;
}
