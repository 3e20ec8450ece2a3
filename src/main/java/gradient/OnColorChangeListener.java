package gradient;

/** What UnifiedColorSelector reports: fill type (1 colour, 2 gradient), colour and gradient. */
public interface OnColorChangeListener {
    void onColorChanged(int fillType, int color, Gradient gradient);
}
