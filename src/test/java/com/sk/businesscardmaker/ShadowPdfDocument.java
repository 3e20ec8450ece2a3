package com.sk.businesscardmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the PDF backend that Robolectric's native graphics lack (its PdfDocument has no
 * document and every startPage throws "document is closed!"): each page is drawn on a white
 * bitmap of the page's size, kept in pages for the tests to look at; writeTo writes nothing.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    public static final List<Bitmap> pages = new ArrayList<>();
    // the page canvases stay referenced: the page's own canvas frees the shared native canvas
    private static final List<Canvas> canvases = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height,
                                          int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        synchronized (pages) {
            pages.add(page);
            canvases.add(canvas);
        }
        return ReflectionHelpers.getField(canvas, "mNativeCanvasWrapper");
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
