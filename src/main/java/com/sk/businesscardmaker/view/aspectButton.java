package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The cropper's aspect-ratio button: an outline of its ratio with the ratio written inside.
 * The dialog sets every field before adding it.
 */
public class aspectButton extends View {
    public int aspectWidth, aspectHeight;
    public String label;
    public RectF ratioRect, innerRect;
    public Rect textBounds;
    public Path labelPath;
    public int color;
    public float padding;
    public Paint fillPaint, strokePaint;

    public aspectButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (aspectWidth <= 0 || aspectHeight <= 0) return;
        // the ratio's outline, as large as the padding leaves
        innerRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        float scale = Math.min(innerRect.width() / aspectWidth, innerRect.height() / aspectHeight);
        ratioRect = new RectF(0, 0, aspectWidth * scale, aspectHeight * scale);
        ratioRect.offset(innerRect.centerX() - ratioRect.centerX(), innerRect.centerY() - ratioRect.centerY());
        canvas.drawRect(ratioRect, strokePaint);
        fillPaint.setTextSize(ratioRect.height() > innerRect.height() / 2f ? padding * 2.5f : padding * 2f);
        textBounds = new Rect();
        fillPaint.getTextBounds(label, 0, label.length(), textBounds);
        canvas.drawText(label, ratioRect.centerX() - textBounds.exactCenterX(),
                ratioRect.centerY() - textBounds.exactCenterY(), fillPaint);
    }
}
