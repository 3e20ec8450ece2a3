/*
 * Text view that draws its text three times with the view's own paint, finishing with a horizontal
 * gold-toned gradient fill over it. It sets no outline stroke; it only clears the paint's shadow
 * layer after the first pass and forces the FILL style before the final gradient pass.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientStrokeTextViewForAppStartup extends AppCompatTextView {

    public LinearGradient fillGradient;

    public GradientStrokeTextViewForAppStartup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Passes after this one draw without whatever shadow the paint carried into the first
        // pass.
        getPaint().clearShadowLayer();

        super.onDraw(canvas);

        getPaint().setStyle(Paint.Style.FILL);

        // Created on the first draw from the width at that moment and kept afterwards; nine
        // colours at evenly spaced eighths from 0 to 1.
        if (fillGradient == null) {
            fillGradient = new LinearGradient(0, 0, getWidth(), 0, new int[]{
                    Color.parseColor("#D7AA2D"),
                    Color.parseColor("#D7AA2D"),
                    Color.parseColor("#F2E278"),
                    Color.parseColor("#FFFB9A"),
                    Color.parseColor("#F9EE89"),
                    Color.parseColor("#D7AA2D"),
                    Color.parseColor("#C39729"),
                    Color.parseColor("#F2E278"),
                    Color.parseColor("#F2E278"),
            },new float[]{0.0f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.0f}, Shader.TileMode.CLAMP);

        }
        getPaint().setShader(fillGradient);
        super.onDraw(canvas);
    }

}
