package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


/**
 * A {@link AppCompatTextView} with a diagonal strike line drawn over its text,
 * e.g. to show an old price as struck out.
 */
public class StrikeTextViewOfferDialogs extends AppCompatTextView {
    /**
     * Built once in the constructor so onDraw allocates nothing.
     */
    public final Paint strikePaint;

    public StrikeTextViewOfferDialogs(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color = context.getResources().getColor(R.color.color_purchase_text_strike);

        this.strikePaint = new Paint();
        strikePaint.setAntiAlias(true);
        strikePaint.setColor(color);
        // Stroke width is in pixels.
        strikePaint.setStrokeWidth(3.8f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The text is drawn first so the strike line lands on top of it.
        super.onDraw(canvas);

        // Diagonal strike line from bottom-left to top-right, inset by 10px
        canvas.drawLine ( 10f, getHeight() -10, getWidth() -10, 10f, strikePaint);
    }
}
