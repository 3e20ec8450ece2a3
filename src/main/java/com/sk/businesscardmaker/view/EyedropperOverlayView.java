/*
 * A full-view overlay that fills itself with dark grey in onDraw and reads the display density.
 * Its onTouchEvent reads the touch point and returns true for ACTION_MOVE and for any action other
 * than down, up and cancel, so those events are consumed here instead of passing to views below.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class EyedropperOverlayView extends View {

    private void setupPaints(float density) {
        Color.argb(160, 0, 0, 0);
        throw null;
    }

    public EyedropperOverlayView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);

        final int w = getWidth(), h = getHeight();

        // Background (full dim) without clip
        c.drawColor(Color.DKGRAY);
        c.drawRect(0,0,w,h, null);

        c.drawRect(0,0,w,0, null);
        float d = getContext().getResources().getDisplayMetrics().density;
        throw null;
    }
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();

        // getActionMasked strips the pointer index, so secondary-pointer events arrive as their
        // own action codes and reach the final return true.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                throw null;
            }
            case MotionEvent.ACTION_MOVE -> {

                return true;
            }
            case MotionEvent.ACTION_UP -> {
                throw null;
            }
            case MotionEvent.ACTION_CANCEL -> {
                throw null;
            }
        }
        return true;
    }
}
