package erase;

/** The eraser's magnifier (ImageErasePreviewer). */
public interface PreviewListener {
}
