/*
 * Draws a checkered drawable over the rectangle most recently passed to setBounds, after the
 * normal View drawing; until a rectangle arrives nothing extra is drawn.
 */
package com.sk.businesscardmaker.widgets;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;


public class CheckeredBgProvider extends View {

    public final Drawable checkeredDrawable;
    public Rect bounds;

    public CheckeredBgProvider(Context ctx) {
        super(ctx);
        Paint p = new Paint();
        checkeredDrawable = getResources().getDrawable(R.drawable.checkered_bg);
        p.setColor(Color.parseColor("#b1b1b1"));
    }

    public CheckeredBgProvider(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Paint p = new Paint();
        checkeredDrawable = getResources().getDrawable(R.drawable.checkered_bg);
        p.setColor(Color.parseColor("#b1b1b1"));
    }

    @Override
    public final void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor gets no checkered fill, and the drawable's bounds are reapplied from
        // the stored copy on every draw.
        if (!isInEditMode() && bounds != null) {
            checkeredDrawable.setBounds(bounds);
            checkeredDrawable.draw(canvas);
        }
    }

    @MainThread
    public void setBounds(@Nullable Rect bounds) {
        // A null argument is ignored and the previous rectangle stays; a non-null one is copied,
        // so later edits to the caller's Rect have no effect until setBounds runs again.
        if (bounds != null) {
            this.bounds = new Rect(bounds);
            invalidate();
        }
    }
}
