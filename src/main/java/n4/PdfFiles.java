/*
 * Computes a print sheet layout in points. The card size comes from a fixed width and the given
 * aspect, and the sheet size from the paper choice. It then works out how many cards fit in a grid
 * inside fixed margins and the offset that centres that grid.
 */
package n4;

import gd.ExportQuality;
import gd.SheetLayout;

/** How many cards fit on a sheet of paper, and where they go. */
public final class PdfFiles {
    /** Card width: 3.5 in. */
    public static final float CARD_WIDTH_PT = 252f;
    private static final float MARGIN_PT = 18f;
    private static final float GAP_PT = 6f;

    private PdfFiles() {
    }

    /** bleedPt is added on every side of each card. */
    public static SheetLayout computeLayout(ExportQuality paper, float cardAspect, float bleedPt) {
        SheetLayout l = new SheetLayout();
        // A zero or negative aspect falls back to 1.75, which gives a card 144 pt tall before
        // bleed.
        float aspect = cardAspect > 0 ? cardAspect : 1.75f;
        l.cardWidth = CARD_WIDTH_PT + 2 * bleedPt;
        l.cardHeight = CARD_WIDTH_PT / aspect + 2 * bleedPt;
        switch (paper) {
            case A3: l.sheetWidth = 842f; l.sheetHeight = 1191f; break;
            case A5: l.sheetWidth = 420f; l.sheetHeight = 595f; break;
            case LETTER: l.sheetWidth = 612f; l.sheetHeight = 792f; break;
            // ORIGINAL makes the sheet exactly one card, bleed included.
            case ORIGINAL: l.sheetWidth = l.cardWidth; l.sheetHeight = l.cardHeight; break;
            default: l.sheetWidth = 595f; l.sheetHeight = 842f; break;
        }
        if (paper == ExportQuality.ORIGINAL) {
            l.rows = l.columns = l.count = 1;
            return l;
        }
        l.gap = GAP_PT;
        // Each card after the first needs one gap, so one gap is added to the usable width. With
        // A4 and no bleed: (595-36+6)/(252+6) gives 2 columns, and (842-36+6)/(144+6) gives 5
        // rows.
        l.columns = Math.max(1, (int) ((l.sheetWidth - 2 * MARGIN_PT + l.gap) / (l.cardWidth + l.gap)));
        l.rows = Math.max(1, (int) ((l.sheetHeight - 2 * MARGIN_PT + l.gap) / (l.cardHeight + l.gap)));
        l.count = l.rows * l.columns;
        // With A4 and no bleed: (595-(2*252+6))/2 puts the grid 42.5 pt from the left edge.
        l.offsetX = (l.sheetWidth - (l.columns * l.cardWidth + (l.columns - 1) * l.gap)) / 2f;
        l.offsetY = (l.sheetHeight - (l.rows * l.cardHeight + (l.rows - 1) * l.gap)) / 2f;
        return l;
    }
}
