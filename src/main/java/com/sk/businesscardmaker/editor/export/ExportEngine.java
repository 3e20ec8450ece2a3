/*
 * Turns saved card image files into print output. toPreviewBitmap decodes a smaller thumbnail of
 * one image. exportPdf builds one PDF page per image, laid out as a grid of copies using the
 * SheetLayout from PdfFiles.computeLayout. It adds cut marks and a die-cut outline to each card,
 * then writes the document to app-specific Downloads storage. The two methods share no state.
 */
package com.sk.businesscardmaker.editor.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import gd.DieCutSpec;
import gd.ExportQuality;
import gd.SheetLayout;
import n4.PdfFiles;

/** Print output of exported card images: preview thumbnails and the print-sheet PDF. */
public final class ExportEngine {
    /** 3 mm in PDF points. */
    private static final float BLEED_PT = 8.503937f;

    private ExportEngine() {
    }

    /** The image scaled down so its longer side is at most maxSize; null if it can't be read. */
    public static Bitmap toPreviewBitmap(String path, int maxSize) {
        // This first pass reads only the image size, not its pixels; a width or height of zero or
        // less means the file could not be read.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the next doubling would still leave the longer side at
        // least maxSize. For example, 4000x3000 with maxSize 500 goes 1, 2, 4, 8 and stops at 8,
        // since 4000/16 = 250, so the image decodes at 500x375.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * One PDF page per image (front, then back), each a sheet of the chosen paper filled with the
     * card; with bleed every card grows 3 mm on each side and gets cut marks. The die-cut guide is
     * drawn as a thin line. Saved under Downloads/Business Design.
     */
    public static File exportPdf(Context context, List<String> imagePaths, ExportQuality paper, float cardAspect,
                                 DieCutSpec die, boolean bleed) throws IOException {
        // With no bleed, bleedPt is 0, so the layout gets no bleed and each trim rectangle equals
        // its card rectangle.
        float bleedPt = bleed ? BLEED_PT : 0f;
        SheetLayout layout = PdfFiles.computeLayout(paper, cardAspect, bleedPt);
        PdfDocument document = new PdfDocument();
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.BLACK);
        markPaint.setStrokeWidth(0.5f);
        Paint diePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        diePaint.setStyle(Paint.Style.STROKE);
        diePaint.setColor(0xFFE5202E);
        diePaint.setStrokeWidth(0.5f);
        try {
            int pageNumber = 1;
            for (String path : imagePaths) {
                Bitmap image = BitmapFactory.decodeFile(path);
                // A single unreadable image stops the whole export; the finally block still closes
                // the document and no file is written.
                if (image == null) throw new IOException("Can't read " + path);
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(
                        Math.round(layout.sheetWidth), Math.round(layout.sheetHeight), pageNumber++).create();
                PdfDocument.Page page = document.startPage(info);
                Canvas canvas = page.getCanvas();
                for (int r = 0; r < layout.rows; r++) {
                    for (int c = 0; c < layout.columns; c++) {
                        // Cards step across and down by their size plus the gap, starting from the
                        // layout's offsets.
                        float x = layout.offsetX + c * (layout.cardWidth + layout.gap);
                        float y = layout.offsetY + r * (layout.cardHeight + layout.gap);
                        RectF card = new RectF(x, y, x + layout.cardWidth, y + layout.cardHeight);
                        canvas.drawBitmap(image, null, card, imagePaint);
                        RectF trim = new RectF(card);
                        // Insetting the bled card by the bleed gives the trim box, which the cut
                        // marks and the die outline follow.
                        trim.inset(bleedPt, bleedPt);
                        if (bleed) drawCutMarks(canvas, trim, bleedPt, markPaint);
                        if (die != null && !die.isNone()) {
                            if ("circle".equals(die.shape)) {
                                canvas.drawOval(trim, diePaint);
                            } else {
                                // Converts millimetres to PDF points at 72 per inch; a 3 mm radius
                                // becomes about 8.5 pt, the same as BLEED_PT.
                                float radius = die.cornerRadiusMm / 25.4f * 72f;
                                canvas.drawRoundRect(trim, radius, radius, diePaint);
                            }
                        }
                    }
                }
                document.finishPage(page);
                // The bitmap is freed once its page is finished, because every copy on that page
                // has been drawn.
                image.recycle();
            }
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Business Design");
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
            // The millisecond timestamp gives each export its own file name.
            File out = new File(dir, "print_" + System.currentTimeMillis() + ".pdf");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                document.writeTo(stream);
            }
            return out;
        } finally {
            // Closing here frees the document whether the export succeeded or threw.
            document.close();
        }
    }

    /** Short lines in the bleed that continue the trim edges. */
    private static void drawCutMarks(Canvas canvas, RectF trim, float length, Paint paint) {
        // At each trim corner, one mark runs along each edge, from length down to length/3 outside
        // the trim. With length 8.5, a mark spans 8.5 to about 2.83 pt, so it never touches the
        // card.
        float[] xs = {trim.left, trim.right};
        float[] ys = {trim.top, trim.bottom};
        for (float x : xs) {
            canvas.drawLine(x, trim.top - length, x, trim.top - length / 3f, paint);
            canvas.drawLine(x, trim.bottom + length / 3f, x, trim.bottom + length, paint);
        }
        for (float y : ys) {
            canvas.drawLine(trim.left - length, y, trim.left - length / 3f, y, paint);
            canvas.drawLine(trim.right + length / 3f, y, trim.right + length, y, paint);
        }
    }
}
