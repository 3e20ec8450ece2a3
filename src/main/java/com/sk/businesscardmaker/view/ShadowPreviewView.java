/*
 * Sets up a black, centred label paint; setPreset only schedules a redraw and onDraw leaves all
 * drawing to the base View.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import element.ClickAction;

public class ShadowPreviewView extends View {
    
    public Paint labelPaint;
    
    public ShadowPreviewView(Context context) {
        super(context);
        initPaint();
    }

    public ShadowPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public final void initPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        // 20 is in raw pixels, so the label does not scale with screen density or font size.
        labelPaint.setTextSize(20);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    /**
     * The preset is not read or stored.
     */
    public void setPreset(ClickAction preset) {
        invalidate();
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
