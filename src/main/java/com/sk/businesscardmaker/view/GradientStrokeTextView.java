/*
 * Text view that paints its text in three passes over the same canvas: a plain pass with a grey
 * drop shadow, a white 5px outline stroke, then a left-to-right five-colour gradient fill on top.
 * Every pass reuses the view's own text paint, so each sets style, shader and shadow before
 * calling the superclass draw.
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

public class GradientStrokeTextView extends AppCompatTextView {

    public LinearGradient fillGradient;

    public GradientStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // Shadow is set and the shader cleared at the start of each draw because the paint still
        // holds the fill shader from the previous call.
        getPaint().setShadowLayer(5.0f, 3.0f, 3.0f , Color.GRAY);

        getPaint().setShader(null);
        super.onDraw(canvas);
        // Cleared so only the first pass casts a shadow.
        getPaint().clearShadowLayer();

        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(5);
        // A white-to-white gradient draws a solid white outline.
        getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP));
        super.onDraw(canvas);


        getPaint().setStyle(Paint.Style.FILL);

        // Built once on the first draw, spanning the width at that moment, then reused; its five
        // stops sit at even quarters.
        if (fillGradient == null) {
            fillGradient = new LinearGradient(0, 0, getWidth(), 0, new int[]{
                    Color.parseColor("#BD7DE5"),
                    Color.parseColor("#D580BA"),
                    Color.parseColor("#F47892"),
                    Color.parseColor("#FD8459"),
                    Color.parseColor("#F09445"),
            },new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f}, Shader.TileMode.CLAMP);

        }
        getPaint().setShader(fillGradient);
        super.onDraw(canvas);
    }

}
