package bezier;

/** What a touch on the bezier panel does: add a point, drag a point or handle, or move the path. */
public enum EditMode {
    ADD_POINT, DRAG_POINT, MOVE
}
