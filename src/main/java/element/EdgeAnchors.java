package element;

/**
 * Which resize handles a shape shows: the four sides and the four corners.
 */
public class EdgeAnchors {

    public boolean top;
    public boolean bottom;
    public boolean left;
    public boolean right;
    public boolean topLeft;
    public boolean topRight;
    public boolean bottomLeft;
    public boolean bottomRight;

    public void setAll(boolean on) {
        top = bottom = left = right = topLeft = topRight = bottomLeft = bottomRight = on;
    }
}
