package com.sk.businesscardmaker.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import erase.PreviewListener;

/** The eraser's magnifier: the image around the finger, with the brush circle. */
public class ImageErasePreviewer extends View implements PreviewListener {
    public Bitmap bitmap;
    public RectF imageArea;
    public float focusX, focusY, radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageErasePreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageArea == null || imageArea.width() <= 0) return;
        // focus is in image-area px; the box shows twice the view size around it
        float toBmp = bitmap.getWidth() / imageArea.width();
        float half = Math.min(getWidth(), getHeight()) / 4f;
        int cx = (int) (focusX * toBmp), cy = (int) (focusY * toBmp), h = (int) (half * toBmp);
        Rect src = new Rect(cx - h, cy - h, cx + h, cy + h);
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
