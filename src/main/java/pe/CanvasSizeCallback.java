package pe;

/** Result of the canvas size picker: a pixel size, or a print preset in inches at a DPI. */
public interface CanvasSizeCallback {
    void onSizePicked(int width, int height, int dpi, boolean precise);

    void onPrintPresetPicked(float widthInches, float heightInches, int displayWidth, int displayHeight, int dpi, boolean precise);
}
