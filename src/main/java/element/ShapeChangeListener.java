package element;

/** The shape picker's choice. */
public interface ShapeChangeListener {
    void onShapeChanged(ShapeType type);
}
