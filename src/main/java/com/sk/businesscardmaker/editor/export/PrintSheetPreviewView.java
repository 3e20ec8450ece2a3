/*
 * Draws a scaled preview of one print sheet: PdfFiles.computeLayout gives the sheet size and card
 * grid in points, and onDraw maps it into the view with one uniform scale. Each card slot shows
 * previewBitmap or a grey placeholder, with an optional red die outline, and cut marks are drawn
 * along the grid's edges. The owner sets the public fields and calls invalidate(); the layout is
 * recomputed on every draw.
 */
package com.sk.businesscardmaker.editor.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import gd.DieCutSpec;
import gd.ExportQuality;
import gd.SheetLayout;

import n4.PdfFiles;

/** Live print-sheet preview: renders the actual card bitmap repeated across the
 *  chosen paper ({@link PdfFiles#computeLayout}) with cut
 *  marks, so the user can see how many cards fit before generating. */
public class PrintSheetPreviewView extends View {
    public ExportQuality paperSize = ExportQuality.A4;
    public float cardAspect = 1.75f;  // width / height of one card
    public float bleedMm = 0f;        // > 0 → layout/cards include this much bleed
    public Bitmap previewBitmap;
    public DieCutSpec dieSpec;        // outline overlay (incl. circle marker)
    /**
     * Overwritten with the layout's card width on each draw, and used to turn a corner radius in
     * points into a fraction of the card's width.
     */
    public float cardWidthPt = 252f;  // card width in points
    public final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cutMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dieLinePaint;

    public PrintSheetPreviewView(Context c) { super(c); init(); }
    public PrintSheetPreviewView(Context c, @Nullable AttributeSet a) { super(c, a); init(); }

    public final void init() {
        cardPaint.setColor(Color.WHITE);
        // The shadow is used only for the sheet rectangle drawn with cardPaint.
        cardPaint.setShadowLayer(dp(6f), 0, dp(2f), 0x66000000);
        placeholderPaint.setColor(0xFFE9ECF3);
        cutMarkPaint.setColor(0xFF111111);
        cutMarkPaint.setStrokeWidth(dp(1f));
        cutMarkPaint.setStyle(Paint.Style.STROKE);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // needed for shadow layer
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SheetLayout layout = PdfFiles.computeLayout(paperSize, cardAspect, bleedMm);
        if (layout.sheetWidth <= 0f || layout.sheetHeight <= 0f) {
            // Degenerate sheet size: nothing to draw.
            return;
        }
        cardWidthPt = layout.cardWidth;
        int vw = getWidth(), vh = getHeight();
        float pad = dp(14f);
        float availW = vw - 2 * pad;
        float availH = vh - 2 * pad;
        if (availW <= 0 || availH <= 0) {
            return;
        }

        // The smaller ratio fits the whole sheet while keeping its shape. For example, an
        // available area of 360×560 px and a 600×800 sheet give min(0.6, 0.7) = 0.6, so the drawn
        // sheet is 360×480 px, centred vertically.
        float scale = Math.min(availW / layout.sheetWidth, availH / layout.sheetHeight);
        if (paperSize == ExportQuality.ORIGINAL) {
            // Cap the original-size preview at 200dp wide
            scale = Math.min(scale, dp(200f) / layout.sheetWidth);
        }

        float sheetW = layout.sheetWidth * scale;
        float sheetH = layout.sheetHeight * scale;
        float ox = (vw - sheetW) / 2f;
        float oy = (vh - sheetH) / 2f;

        // Sheet with shadow
        RectF sheetRect = new RectF(ox, oy, ox + sheetW, oy + sheetH);
        canvas.drawRoundRect(sheetRect, dp(3f), dp(3f), cardPaint);

        // Cards
        for (int r = 0; r < layout.rows; r++) {
            for (int c = 0; c < layout.columns; c++) {
                // Positions are computed in sheet points (offset plus column index times the
                // card-plus-gap pitch) and scaled once, so spacing stays proportional at any view
                // size.
                float cx = ox + (layout.offsetX + c * (layout.cardWidth + layout.gap)) * scale;
                float cy = oy + (layout.offsetY + r * (layout.cardHeight + layout.gap)) * scale;
                RectF cr = new RectF(cx, cy, cx + layout.cardWidth * scale, cy + layout.cardHeight * scale);
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    // A null source rectangle stretches the whole bitmap into the card rectangle,
                    // so a bitmap whose aspect differs from cardAspect is distorted rather than
                    // cropped.
                    canvas.drawBitmap(previewBitmap, null, cr, bitmapPaint);
                } else {
                    canvas.drawRect(cr, placeholderPaint);
                }

                // Die-cut outline overlay inside each card
                if (dieSpec != null && !dieSpec.isNone()) {
                    // Created lazily, only once a die spec first needs an outline, and then reused
                    // on every later draw.
                    if (dieLinePaint == null) {
                        dieLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        dieLinePaint.setStyle(Paint.Style.STROKE);
                        dieLinePaint.setColor(0xFFE5202E);
                        dieLinePaint.setStrokeWidth(dp(1f));
                    }
                    if ("circle".equals(dieSpec.shape)) {
                        // A circle is the oval inscribed in the card rectangle, so it becomes an
                        // ellipse when the card is not square.
                        canvas.drawOval(cr, dieLinePaint);
                    } else {
                        // Rounded: corner radius converted from mm to points, then to preview pixels.
                        float radiusPt = dieSpec.cornerRadiusMm / 25.4f * 72f;
                        // For example, 3 mm is 3 ÷ 25.4 × 72 ≈ 8.50 pt; with a 252 pt card drawn
                        // 100 px wide, that gives 8.50 ÷ 252 × 100 ≈ 3.4 px. The max(1, …) guards
                        // against division by zero.
                        float previewRadius = radiusPt / Math.max(1f, cardWidthPt) * cr.width();
                        float maxR = Math.min(cr.width(), cr.height()) / 2f;
                        previewRadius = Math.min(previewRadius, maxR);
                        // The radius is capped at half the shorter side, and anything at or below
                        // half a pixel (a 0 mm radius, for instance) draws nothing.
                        if (previewRadius > 0.5f) {
                            canvas.drawRoundRect(cr, previewRadius, previewRadius, dieLinePaint);
                        }
                    }
                }
            }
        }

        // Cut marks at outer edge of cards
        float gridW = layout.columns * layout.cardWidth + (layout.columns - 1) * layout.gap;
        float gridH = layout.rows * layout.cardHeight + (layout.rows - 1) * layout.gap;
        float mx = ox + layout.offsetX * scale;
        float my = oy + layout.offsetY * scale;
        float ex = mx + gridW * scale;
        float ey = my + gridH * scale;
        float ml = dp(5f);

        // Vertical cut marks
        for (int c = 0; c <= layout.columns; c++) {
            float x;
            if (c < layout.columns) {
                x = mx + c * (layout.cardWidth + layout.gap) * scale;
            } else {
                x = ex;
            }
            // Each line reaches 5 dp past the grid on both ends. The final pass (c equal to
            // columns) draws the grid's right edge at ex.
            canvas.drawLine(x, my - ml, x, ey + ml, cutMarkPaint);
            // With a gap, each card's right edge gets its own line. Without a gap it coincides
            // with the next card's left edge, so no extra line is drawn.
            if (c < layout.columns && layout.gap > 0) {
                canvas.drawLine(x + layout.cardWidth * scale, my - ml, x + layout.cardWidth * scale, ey + ml, cutMarkPaint);
            }
        }
        // Horizontal cut marks
        for (int r = 0; r <= layout.rows; r++) {
            float y;
            if (r < layout.rows) {
                y = my + r * (layout.cardHeight + layout.gap) * scale;
            } else {
                y = ey;
            }
            // Mirrors the vertical pass: top edges of every row, the bottom edge at ey, and
            // separate bottom edges only when the gap is non-zero.
            canvas.drawLine(mx - ml, y, ex + ml, y, cutMarkPaint);
            if (r < layout.rows && layout.gap > 0) {
                canvas.drawLine(mx - ml, y + layout.cardHeight * scale, ex + ml, y + layout.cardHeight * scale, cutMarkPaint);
            }
        }
    }

    public final float dp(float v) {
        // Unlike the fragment's helper, this returns an unrounded float, which suits fractional
        // stroke widths and offsets.
        return v * getResources().getDisplayMetrics().density;
    }
}
