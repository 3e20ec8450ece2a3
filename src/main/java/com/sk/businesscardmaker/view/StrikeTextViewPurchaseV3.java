/*
 * Draws a text view's text and then a diagonal line over it, from the left edge 10 px above the
 * bottom to the right edge 10 px below the top, in a fixed colour with a 3.8 px stroke.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


public class StrikeTextViewPurchaseV3 extends AppCompatTextView {
    public final Paint strikePaint;

    public StrikeTextViewPurchaseV3(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        int color = context.getResources().getColor( R.color.color_purchase_text_strike );

        this.strikePaint = new Paint();
        strikePaint.setAntiAlias(true);
        strikePaint.setColor(color);
        strikePaint.setStrokeWidth(3.8f);
    } // ctor

    @Override
    public final void onDraw(Canvas canvas)
    {
        // The text is painted first so the strike line lands on top of it rather than under it.
        super.onDraw(canvas);

        // Diagonal strike line across the full width, from bottom-left to top-right
        canvas.drawLine ( 0f, getHeight() -10, getWidth() , 10f, strikePaint);
    }
}
