package gd;

/** Cards on one print sheet, in PDF points: grid, card size (bleed included), gap and margins. */
public class SheetLayout {
    public int count;
    public int rows;
    public int columns;
    public float sheetWidth;
    public float sheetHeight;
    public float cardWidth;
    public float cardHeight;
    public float gap;
    public float offsetX;
    public float offsetY;
}
