package gradient;

/** What a drawing stroke does: paint, or clear what is under it. */
public enum PenType {
    DEFAULT_PEN, ERASER
}
